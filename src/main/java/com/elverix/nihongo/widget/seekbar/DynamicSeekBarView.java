/*
 * Wraps a SeekBar with an info bubble, made of a text and an arrow, that follows the thumb and
 * shows the progress number. init inflates the layout, applies the styled attributes and registers
 * this view as the SeekBar's listener. Each progress change then goes through setInfoPosition,
 * which moves the arrow to the thumb and clamps the text inside the bar, before the change is
 * forwarded to the optional external listener. Positioning needs measured widths, so the first
 * placement is posted to run after a delay.
 */
package com.elverix.nihongo.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.elverix.nihongo.R;


public class DynamicSeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private CustomSeekBar seekBar;
    private TextView infoText;
    private View arrow;
    private LinearLayout infoLayout;
    /**
     * Optional external listener; it stays null until setSeekBarChangeListener is called, and
     * every forward checks it first.
     */
    private SeekBar.OnSeekBarChangeListener changeListener;

    /**
     * Resolves a color resource id through the view's resources with no theme.
     */
    private int getColor(int color) {
        return ResourcesCompat.getColor(getResources(), color, null);
    }

    /**
     * Maps progress linearly onto the padded track and multiplies before dividing so integer
     * division does not lose the fraction, e.g. width 300, paddings 20 each, progress 50 of 100
     * gives 260*50/100+20 = 150.
     */
    private int getThumbX(SeekBar mSeekBar) {
        return (mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight())
                * mSeekBar.getProgress() / mSeekBar.getMax()
                + mSeekBar.getPaddingLeft();
    }

    private int roundProgress(int progress) {
        return Math.round(progress / 1) * 1;
    }

    /**
     * Centers the text over the thumb but keeps it inside the bar, e.g. with bar width 300 and
     * text width 60: thumb at 150 gives 120; thumb at 280 hits the right edge (310 >= 300) and
     * gives 240; thumb at 40 with left padding 20 hits the left side (10 <= 20) and gives the
     * bar's own x.
     */
    private int computeInfoX(SeekBar mSeekBar, View infoText) {
        int thumbX = getThumbX(mSeekBar);
        int width = mSeekBar.getWidth();
        if (thumbX + infoText.getWidth() / 2 >= width) {
            return width - infoText.getWidth();
        } else if (thumbX - infoText.getWidth() / 2 <= mSeekBar.getPaddingLeft()) {
            return (int) mSeekBar.getX();
        } else {
            return thumbX - infoText.getWidth() / 2;
        }
    }

    public DynamicSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and added only at the end of init, after every attribute has
        // been applied.
        View view = inflater.inflate(R.layout.dynamic_seek_bar_view, this, false);
        seekBar = view.findViewById(R.id.seekBar);
        arrow = view.findViewById(R.id.arrow);
        infoText = view.findViewById(R.id.tvInfo);
        infoLayout = view.findViewById(R.id.llInfo);

        // This view positions and relabels the info bubble, then passes each change on to the
        // listener given through setSeekBarChangeListener.
        seekBar.setOnSeekBarChangeListener(this);
        // Starting label; when attributes are present it is replaced below by the custom text or
        // the attribute progress.
        infoText.setText("" + seekBar.getProgress());

        // Without attributes none of the styling below runs, and the bubble keeps the visibility
        // given in the layout.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicSeekBarView, 0, 0);

            final int thumbSize = typedArray.getDimensionPixelSize(R.styleable.DynamicSeekBarView_dsb_thumbSize,
                    getResources().getDimensionPixelSize(R.dimen.default_thumb_size));

            int thumbDrawable = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_thumbDrawable, 0);
            int progressDrawable = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_progressDrawable, 0);
            // Colors are read as resource ids, so only a reference to a color resource takes
            // effect, and 0 means the attribute was not set.
            int progressColor = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_progressColor, 0);
            int backgroundColor = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_progressBackgroundColor, 0);

            int infoWidth = typedArray.getDimensionPixelSize(R.styleable.DynamicSeekBarView_dsb_infoWidth, 0);
            int infoSize = typedArray.getDimensionPixelSize(R.styleable.DynamicSeekBarView_dsb_infoTextSize, 0);
            int infoColor = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_infoTextColor, 0);
            // Read as a plain integer and used directly as the corner radius in pixels.
            int infoCornerRadius = typedArray.getInt(R.styleable.DynamicSeekBarView_dsb_infoCornerRadius, 0);
            int infoBackground = typedArray.getResourceId(R.styleable.DynamicSeekBarView_dsb_infoBackgroundColor, 0);

            int max = typedArray.getInt(R.styleable.DynamicSeekBarView_dsb_max, 100);
            final int progress = typedArray.getInt(R.styleable.DynamicSeekBarView_dsb_progress, 0);

            final boolean hideInfo = typedArray.getBoolean(R.styleable.DynamicSeekBarView_dsb_hideInfo, false);
            final String infoString = typedArray.getString(R.styleable.DynamicSeekBarView_dsb_infoText);

            if (thumbDrawable != 0) {
                seekBar.setThumbDrawable(thumbDrawable, thumbSize);
            }

            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            if (progressDrawable != 0) {
                seekBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
            } else {
                // This branch requires the bar's current progress drawable to be a LayerDrawable
                // with progress and background layers; each layer is tinted only when its color is
                // given.
                LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
                if (progressColor != 0) {
                    Drawable progressShape = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                    progressShape.setColorFilter(getColor(progressColor), mode);
                    layerDrawable.setDrawableByLayerId(android.R.id.progress, progressShape);
                }

                if (backgroundColor != 0) {
                    Drawable backgroundShape = layerDrawable.findDrawableByLayerId(android.R.id.background);
                    backgroundShape.setColorFilter(getColor(backgroundColor), mode);
                    layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundShape);
                }
            }

            // Max is set before progress because the bar clamps progress to its current max, e.g.
            // progress 150 with max 200 would become 100 against the default max of 100.
            seekBar.setMax(max);
            seekBar.setProgress(progress);

            if (!hideInfo) {
                infoLayout.setVisibility(View.VISIBLE);

                if (infoWidth != 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoText.getLayoutParams();
                    params.width = infoWidth;
                    infoText.setLayoutParams(params);
                }

                if (infoSize != 0) {
                    infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
                }

                if (infoColor != 0) {
                    infoText.setTextColor(getColor(infoColor));
                }

                // The arrow gets the same tint as the text background so the two look like one
                // bubble; without a background attribute both fall back to colorAccent.
                if (infoBackground != 0) {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    if (infoCornerRadius != 0) {
                        shape.setCornerRadius(infoCornerRadius);
                    }
                    shape.setColor(getColor(infoBackground));
                    infoText.setBackground(shape);

                    arrow.getBackground().setColorFilter(getColor(infoBackground), mode);
                } else {
                    GradientDrawable shape = new GradientDrawable();
                    shape.setShape(GradientDrawable.RECTANGLE);
                    if (infoCornerRadius != 0) {
                        shape.setCornerRadius(infoCornerRadius);
                    }
                    shape.setColor(getColor(R.color.colorAccent));
                    infoText.setBackground(shape);

                    arrow.getBackground().setColorFilter(getColor(R.color.colorAccent), mode);
                }

                // Widths are still zero before layout, so placing the bubble is deferred by 500 ms
                // to use measured sizes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInfoPosition(progress);
                    }
                }, 500);

                // A custom text is shown only until the first progress change, which writes the
                // number again.
                if (!TextUtils.isEmpty(infoString)) {
                    infoText.setText(infoString);
                } else {
                    infoText.setText("" + progress);
                }
            } else {
                infoLayout.setVisibility(View.GONE);
            }
            typedArray.recycle();
        }

        addView(view);
    }

    private void setInfoPosition(int progress) {
        seekBar.setProgress(roundProgress(progress));

        int thumbX = getThumbX(seekBar);
        // Centers the arrow horizontally on the thumb; unlike the text, it is not clamped to the
        // bar's edges.
        arrow.setX(thumbX - arrow.getWidth() / 2);

        infoText.setX(computeInfoX(seekBar, infoText));
    }

    /**
     * The text is set after the move, and is replaced again by the number on the next progress
     * change.
     */
    public void setInfo(String info, int progress) {
        // The move comes first because setting the progress can trigger onProgressChanged, which
        // writes the number; setting the text afterwards keeps the given info visible.
        setInfoPosition(progress);
        infoText.setText(info);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bubble is updated before the external listener runs, so the listener sees the label
        // already moved.
        setInfoPosition(progress);
        infoText.setText("" + progress);
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    public void setMax(int max){
        seekBar.setMax(max);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setSeekEnable(boolean enable) {
        seekBar.setEnabled(enable);
    }
}
