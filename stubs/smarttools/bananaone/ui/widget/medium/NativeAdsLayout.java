/*
 * Stand-in for the maker's native-ad slot (its ad library is not served and no ad network is
 * used). The slot shows only the placeholder image the caller gives it.
 */
package smarttools.bananaone.ui.widget.medium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An ad slot that shows a placeholder image.
 */
public class NativeAdsLayout extends FrameLayout {
    private ImageView placeholder;

    public NativeAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the drawable placeholderRes across the slot's width, keeping its aspect ratio.
     */
    public void loadAd(int placeholderRes) {
        if (placeholder == null) {
            placeholder = new ImageView(getContext());
            placeholder.setAdjustViewBounds(true);
            placeholder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        placeholder.setImageResource(placeholderRes);
    }
}
