/*
 * Slide-to-confirm control: a SlideSeekBar drags a thumb across the view while a background image
 * shrinks behind it and the shimmer text fades. The view listens to the bar through
 * SeekBarListener, and when a drag ends at progress 100 it stops the shimmer and tells the
 * SlideCompleteListener. initShimmer must be called before a slide can complete, because
 * notifyComplete cancels the shimmer it creates; reset restores the start state.
 */
package com.elverix.nihongo.widget.slideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.elverix.nihongo.R;
import com.elverix.nihongo.widget.slideview.seekbar.BaseSeekBar;
import com.elverix.nihongo.widget.slideview.seekbar.SeekBarListener;
import com.elverix.nihongo.widget.slideview.seekbar.SlideSeekBar;


/**
 * Slide to unlock view
 */
public class SlideView extends RelativeLayout implements SeekBarListener {
    protected ImageView imageBack;
    protected ShimmerTextView shimmerText;
    protected SlideCompleteListener completeListener;

    private SlideSeekBar seekBar;

    /**
     * When true, the text fades out as the thumb moves; it defaults to true.
     */
    protected boolean fadeText;

    /**
     * Set only by initShimmer.
     */
    protected Shimmer shimmer;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    @Override
    public void onSeekStart(BaseSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(BaseSeekBar seekBar, boolean byUser, int progress) {
        if (fadeText) {
            // Fades over the first half of the slide, e.g. progress 25 gives alpha 0.5, and the
            // text reaches 0 at progress 50.
            shimmerText.setAlpha(1 - progress / 50f);
        }
        // The background width shrinks from the full view width at 0 to the thumb width at 100,
        // e.g. view 500, thumb 100, progress 25 gives 100 + 75*400/100 = 400.
        int progressPX = (int) this.seekBar.getThumbWidth() + (int) ((100 - progress) * (getWidth() - this.seekBar.getThumbWidth())) / 100;
        ViewGroup.LayoutParams params = imageBack.getLayoutParams();
        params.width = progressPX;
        imageBack.requestLayout();
    }

    @Override
    public void onSeekEnd(BaseSeekBar seekBar) {
        // SlideSeekBar calls this before it snaps an unfinished slide back to 0, so a full slide
        // is still seen here as 100.
        if(seekBar.getProgress() == 100) {
            notifyComplete();
        }
    }

    /**
     * Views are inflated and looked up before the attributes are read, because setText and the
     * text size act on shimmerText.
     */
    void initAttributes(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.sv_slide_view, this);
        imageBack = findViewById(R.id.sv_image_back);
        shimmerText = findViewById(R.id.sv_text);
        seekBar = findViewById(R.id.mySlideSeekBar);
        seekBar.setOnCustomSeekBarListener(this);

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SlideView, defStyle, defStyle);
        final float defaultSize = DimensionUtils.spToPx(16, getContext());
        try {
            //fade text should be the default behaviour
            fadeText = typedArray.getBoolean(R.styleable.SlideView_sv_animateSlideText, true);

            typedArray.getBoolean(R.styleable.SlideView_sv_reverseSlide, false);
            typedArray.getColor(R.styleable.SlideView_sv_strokeColor, ContextCompat.getColor(getContext(), R.color.sv_stroke_color_default));

            final String textValue = typedArray.getString(R.styleable.SlideView_sv_slideText);
            final ColorStateList textColor = typedArray.getColorStateList(R.styleable.SlideView_sv_slideTextColor);

            final float textSizeValue = typedArray.getDimension(R.styleable.SlideView_sv_slideTextSize, defaultSize);
            shimmerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);

            setText(textValue);
            // Without a color attribute, the text keeps the colors from the layout.
            setTextColor(textColor == null ? shimmerText.getTextColors() : textColor);

        } finally {
            typedArray.recycle();
        }
    }

    public void reset() {
        // setProgress does not notify the listener, so the alpha and background width are restored
        // here directly, with the same formula at progress 0, giving the full view width.
        seekBar.setProgress(0);
        shimmerText.setAlpha(1);
        int progressPX = (int) seekBar.getThumbWidth() + (int) ((100 - 0) * (getWidth() - seekBar.getThumbWidth())) / 100;
        ViewGroup.LayoutParams params = imageBack.getLayoutParams();
        params.width = progressPX;
        imageBack.requestLayout();
    }

    public void notifyComplete() {
        // Needs initShimmer to have run, since shimmer is otherwise null.
        shimmer.cancel();

        if (completeListener != null) {
            completeListener.onSlideComplete(SlideView.this);
        }
    }

    /**
     * Starts a 1500 ms shimmer on the text after a 300 ms delay; the shimmer runs until a
     * completed slide cancels it.
     */
    public void initShimmer() {
        shimmer = new Shimmer();
        shimmer.setDuration(1500);
        shimmer.setStartDelay(300);
        shimmer.start(shimmerText);
    }

    public TextView getTextView() {
        return shimmerText;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Android passes touches to a view's OnTouchListener only while that view is enabled, so
        // disabling the children stops the seek bar from reacting.
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void setSlideCompleteListener(SlideCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setText(CharSequence text) {
        shimmerText.setText(text);
    }

    public void setTextColor(int color) {
        shimmerText.setTextColor(color);
    }

    public void setTextSize(int size) {
        shimmerText.setTextSize(size);
    }

    public void setTextColor(ColorStateList list) {
        shimmerText.setTextColor(list);
    }

    public interface SlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }
}
