/*
 * An image button drawn over a filled circle, with a lighter segment whose filled height shows
 * progressLevel out of maxLevel. Pressing swaps the fill to the lighter colour and animates the
 * animationProgress property through an ObjectAnimator. That animator finds the property by name,
 * so the getter and setter names must stay as they are.
 */
package com.elverix.nihongo.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elverix.nihongo.R;

public class CircleButton extends AppCompatImageView {
    private int centerX;
    private int centerY;
    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeWidth;
    private float animationProgress;
    private ObjectAnimator animator;
    private int radius;
    private int color = Color.DKGRAY;
    private int progressLevel = 0;
    private int maxLevel = 1;
    private int pressedColor;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Draws the filled chord between start angle sweep and sweep + (180 - 2*sweep). Angles run
     * clockwise from three o'clock, so the segment is symmetric about the bottom of the oval and
     * grows upward as progress rises.
     */
    private void drawProgressArc(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        Paint pathPaint = new Paint();
        pathPaint.setColor(pressedColor);

        RectF boundingBox = new RectF();

        pathPaint.setStyle(Paint.Style.FILL);
        boundingBox.set(0, 0, width, height);
        int sweep = getAngleProgress();
        canvas.drawArc(boundingBox, sweep, 180 - 2 * sweep, false, pathPaint);
    }

    /**
     * Adds amount to each RGB channel, capped at 255, and keeps alpha. For example, 0xFF404040
     * with 10 becomes 0xFF4A4A4A.
     */
    private int lightenColor(int color, int amount) {
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount)
        );
    }

    /**
     * Always animates from the full stroke width down to 0.
     */
    private void animateRelease() {
        animator.setFloatValues(strokeWidth, 0);
        animator.start();
    }

    /**
     * The paints must exist before setColor, which writes to both. setColor also replaces the
     * DKGRAY field default with black or with the cb_color attribute.
     */
    private void initView(Context c, AttributeSet attrs) {
        setFocusable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setClickable(true);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The ring width defaults to 4 dp and can be overridden by cb_pressedRingWidth.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int color = Color.BLACK;
        if (attrs != null) {
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            strokeWidth = (int) a.getDimension(R.styleable.CircleButton_cb_pressedRingWidth,
                    strokeWidth);
            a.recycle();
        }
        setColor(color);

        strokePaint.setStrokeWidth(strokeWidth);
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The start and end values are placeholders; animatePress and animateRelease set the real
        // range before each start.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        animator.setDuration(shortAnimationDuration);
    }

    /**
     * Starts from the current progress, so a press during a release continues from the point
     * already reached.
     */
    private void animatePress() {
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }

    /**
     * maxLevel must be nonzero. For level 3 of 4: 300/4 = 75, and 90 - 75*90/50 = 90 - 135 = -45,
     * giving a 270 degree arc. At 0% the angle is 90 with a zero sweep, and at 100% it is -90 with
     * a full 360 degree sweep.
     */
    private int getAngleProgress() {
        // percentage clamped to 0..100
        int progress = Math.max(0, Math.min(100 * progressLevel / maxLevel, 100));
        progress = 90 - progress * 90 / 50;
        return progress;
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        drawProgressArc(canvas);
        // super draws the image on top of the circle and segment.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        centerX = width / 2;
        centerY = height / 2;
        // The radius is half the shorter side, so the circle fits inside non-square views.
        radius = Math.min(width, height) / 2;
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    /**
     * The pressed colour is recomputed here, which overrides any earlier setPressedColor.
     */
    public void setColor(int color) {
        this.color = color;
        this.pressedColor = lightenColor(color, 10);
        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        strokePaint.setAlpha(75);
        invalidate();
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // fillPaint is null until initView runs, and this check guards the fill colour change for
        // calls made before then.
        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }
        if (pressed) {
            animatePress();
        } else {
            animateRelease();
        }
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setProgressLevel(int progressLevel) {
        this.progressLevel = progressLevel;
        invalidate();
    }
}
