/*
 * Shows a single-choice list of titles and saves the tapped row index to preferences, either as
 * the language or as the notification setting, picked by a flag given at construction. The
 * constructor reads the stored index into selectedPosition so the saved choice is marked from the
 * start. Each bind shows a flag icon only in language mode and the mark only on selectedPosition;
 * a tap writes the preference, moves selectedPosition and redraws every row.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.nihongo.R;
import com.elverix.nihongo.utils.PrefsHelper;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView flagIcon;
        public ImageView selectedIcon;
        public LinearLayout container;

        public ChoiceViewHolder(View iv) {
            super(iv);
            this.title = iv.findViewById(R.id.myTextViewTitle);
            this.flagIcon = iv.findViewById(R.id.myImageViewIcon);
            this.selectedIcon = iv.findViewById(R.id.myViewSelected);
            this.container = iv.findViewById(R.id.root);
        }
    }

    private boolean languageMode = false;
    /**
     * -1 means no row is marked; the constructor always replaces it with the stored index, and a
     * stored value outside 0 to titles.length - 1 leaves every row unmarked.
     */
    private int selectedPosition = -1;
    private int[] flagIcons;
    private String[] titles;
    private PrefsHelper settings;

    public ChoiceAdapter(Context context, String[] arr, boolean isLanguage) {
        // Flags are looked up by position in language mode, so titles must then have at most three
        // entries, in this order.
        this.flagIcons = new int[]{R.drawable.ic_english, R.drawable.ic_vietnam, R.drawable.ic_china};
        this.languageMode = isLanguage;
        this.titles = arr;
        this.settings = PrefsHelper.getInstance(context);
        if (isLanguage) {
            this.selectedPosition = this.settings.getLanguage();
        } else {
            this.selectedPosition = this.settings.getNotificationSetting();
        }
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder viewholder, final int position) {
        viewholder.title.setText(this.titles[position]);
        if (this.languageMode) {
            viewholder.flagIcon.setImageResource(this.flagIcons[position]);
            viewholder.flagIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up the same way in
            // both modes.
            viewholder.flagIcon.setVisibility(View.INVISIBLE);
        }

        if (this.selectedPosition == position) {
            viewholder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewholder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        viewholder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped index is saved as is, so the stored setting is simply the row
                // position in titles.
                if (ChoiceAdapter.this.languageMode) {
                    ChoiceAdapter.this.settings.setLanguage(position);
                } else {
                    ChoiceAdapter.this.settings.setNotificationSetting(position);
                }
                ChoiceAdapter.this.selectedPosition = position;
                // A full refresh is needed because the row that held the mark before must also be
                // rebound to hide it.
                ChoiceAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.titles.length;
    }
}
