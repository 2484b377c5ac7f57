/*
 * Abstract base for a custom-drawn seek bar that holds the listener, a float progress and the
 * cached view size. The constructor calls the subclass's init, which therefore runs before the
 * subclass constructor body.
 */
package com.elverix.nihongo.widget.slideview.seekbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseSeekBar extends View {
    public SeekBarListener listener;
    protected float progress = 0;
    protected float width;
    protected float height;
    protected Resources resources;


    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnCustomSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    protected abstract void init();

    public abstract float getProgress();

    protected abstract void setProgress(float newProgress);

}
