/*
 * Draws a square thumb bitmap that the user drags along the view, and maps the touch position to
 * progress from 0 to 100. init decodes the bitmap and listens for touches, and ensureThumbSize
 * sizes the thumb from the view height once the view has a size. onTouch reports start, changes
 * and end to the listener, and snaps an unfinished slide back to 0 on release.
 */
package com.elverix.nihongo.widget.slideview.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elverix.nihongo.R;

public class SlideSeekBar extends BaseSeekBar implements View.OnTouchListener {
    // drawable of the knob
    private Bitmap thumb;

    /**
     * Equal to the view height, because the thumb is scaled to a square of that side.
     */
    private float thumbWidth;
    /**
     * Distance the thumb's left edge can travel: view width minus thumb width.
     */
    private float trackLength;

    public SlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recycles the source bitmap unless it comes back unscaled, so the caller must use only the
     * returned one.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (newbmp != bitmap) {
            bitmap.recycle();
        }
        return newbmp;

    }

    // decode the thumb, record the view size after layout and listen for touches
    @Override
    protected void init() {
        resources = getResources();
        thumb = BitmapFactory.decodeResource(resources, R.drawable.ic_arrow_right_circle_white);

        // Runs once and removes itself, recording the laid-out size.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = getWidth();
                height = getHeight();
            }
        });

        setOnTouchListener(this);
    }

    /**
     * Sizes the thumb only while width or height is still zero, e.g. a 500 by 100 view gives thumb
     * width 100, track 400 and a 100 by 100 bitmap.
     */
    protected void ensureThumbSize() {
        if (width == 0 || height == 0) {
            width = (float) getWidth();
            height = (float) getHeight();
            thumbWidth = height;
            trackLength = width - height;
            thumb = scaleBitmap(thumb, (int) height, (int) height);
        }
    }
    // update the progress on the screen and call the interface
    protected void updateProgress(float touchX) {

        // Measures progress from the thumb's center and clamps it at the ends, e.g. width 500 and
        // thumb 100: touch 250 gives (250-50)*100/400 = 50, touch 30 gives 0, and touch 460 gives
        // 100.
        if (touchX <= (width - thumbWidth / 2) && touchX >= (thumbWidth / 2)) {
            progress = ((touchX - (thumbWidth / 2)) * 100) / (trackLength);
        } else {
            if (touchX < (thumbWidth / 2)) {
                progress = 0;
            } else {
                if (touchX >= (width - thumbWidth / 2)) {
                    progress = 100;
                }
            }
        }

        if (listener != null) {
            listener.onProgressChanged(this, true, (int) progress);
        }

        postInvalidate();
    }

    @Override
    public float getProgress() {
        return progress;
    }

    public float getThumbWidth() {
        return thumbWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureThumbSize();
        // Places the thumb's left edge along the track, e.g. progress 50 on a 400 track draws it
        // at x 200.
        canvas.drawBitmap(thumb, progress * (trackLength) / 100, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ensureThumbSize();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onSeekStart(this);
                }

                // A touch-down jumps the thumb straight to the finger.
                updateProgress(event.getX());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                updateProgress(event.getX());
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (listener != null) {
                    listener.onSeekEnd(this);
                }
                // The end is reported before this reset, so the listener can still see a full
                // slide; anything short of exactly 100 returns to 0 and is reported as a change.
                if (progress != 100) {
                    progress = 0;
                }
                if (listener != null) {
                    listener.onProgressChanged(this, true, (int) progress);
                }
                postInvalidate();
                break;
            }

            // Any other action also reports the end of a seek, but leaves progress as it is.
            default: {
                if (listener != null) {
                    listener.onSeekEnd(this);
                }
                postInvalidate();
            }


        }
        // Consumes every event so the view keeps receiving the moves and the release of the
        // gesture.
        return true;
    }

    @Override
    public void setProgress(float newProgress) {
        // Redraws without notifying the listener, so callers must update anything that depends on
        // progress themselves.
        this.progress = newProgress;
        postInvalidate();
    }
}
