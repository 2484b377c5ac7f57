/*
 * Supplies one list section of category cards under a header that holds a native ad. The section
 * parameters name the item and header layouts, and getHeaderViewHolder and getItemViewHolder wrap
 * each view they are given in the matching holder, which the bind methods then cast back. Binding
 * an item sets its localized label, an icon chosen by position from a fixed table, and a click
 * handler that reports that position to the listener. Binding the header reloads the ad only when
 * enough time has passed since the last load, tracked in lastAdRefresh across all binds.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.elverix.nihongo.R;
import com.elverix.nihongo.model.LocalizedLabel;

import java.util.Date;
import java.util.List;

import sectionadapter.Section;
import sectionadapter.SectionParameters;
import smarttools.bananaone.ui.widget.medium.NativeAdsLayout;

public class CategoryAdapter extends Section {
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public RoundedImageView image;
        public CardView cardView;

        public CategoryViewHolder(View iv) {
            super(iv);
            this.label = iv.findViewById(R.id.grid_text);
            this.image = iv.findViewById(R.id.grid_image);
            this.cardView = iv.findViewById(R.id.myCardviewRoot);
        }
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdsLayout adView;

        public NativeAdViewHolder(View iv) {
            super(iv);
            this.adView = iv.findViewById(R.id.myNativeAdsLayout);
        }
    }

    private List<LocalizedLabel> categories;
    private Context context;
    private OnCategoryClickListener listener;
    /**
     * Time in milliseconds of the last ad load; starting at 0 makes the first header bind always
     * load, since the current time minus 0 is far above 10000.
     */
    private long lastAdRefresh = 0L;
    /**
     * Icons are picked by item position, not by label, so the category list must have at most 18
     * entries in matching order, or binding position 18 onward throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] categoryIcons = {
            R.drawable.ic_greetings,
            R.drawable.ic_conversation,
            R.drawable.ic_number,
            R.drawable.ic_calendar,
            R.drawable.ic_map,
            R.drawable.ic_trans,
            R.drawable.ic_house,
            R.drawable.ic_eat,
            R.drawable.ic_shop,
            R.drawable.ic_color,
            R.drawable.ic_cities,
            R.drawable.ic_countries,
            R.drawable.ic_tourist,
            R.drawable.ic_family,
            R.drawable.ic_dating,
            R.drawable.ic_emergency,
            R.drawable.ic_feeling,
            R.drawable.ic_tongue
    };
    public interface OnCategoryClickListener {
        void onItemClick(int position);
    }

    public CategoryAdapter(Context context, List<LocalizedLabel> list, OnCategoryClickListener listener) {
        // One layout is given for category items and one for the header; the header one is wrapped
        // as a NativeAdViewHolder by getHeaderViewHolder().
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_category)
                .headerResourceId(R.layout.item_category_header)
                .build()
        );
        this.categories = list;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
        // The holder must be one created by getHeaderViewHolder(), or this cast throws
        // ClassCastException.
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        long currentTime = new Date().getTime();
        // Reload the ad at most once every 10 seconds
        if (currentTime - lastAdRefresh >= 10000) {
            // Example: a load at time 100000 stores 100000 here; a bind at 105000 gives 5000,
            // below 10000, so the ad view is left as it was until a bind at 110000 or later.
            lastAdRefresh = currentTime;
            adHolder.adView.setVisibility(View.VISIBLE);
            adHolder.adView.loadAd(R.drawable.bg_japanese_holder_large);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewholder;
        LocalizedLabel localizedLabel = this.categories.get(position);
        categoryViewHolder.label.setText(localizedLabel.getLocalizedText(this.context));
        categoryViewHolder.image.setImageResource(this.categoryIcons[position]);
        // The click reports the position captured at this bind, and the listener is checked on
        // each click, so a null listener just ignores taps.
        categoryViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryAdapter.this.listener != null) {
                    CategoryAdapter.this.listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero items, so no item is ever bound from it.
        return this.categories != null ? this.categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new NativeAdViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CategoryViewHolder(view);
    }
}
