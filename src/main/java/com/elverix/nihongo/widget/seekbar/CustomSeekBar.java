/*
 * An AppCompatSeekBar that keeps the framework constructors and adds one way to replace its thumb
 * with a drawable rendered at a fixed square size.
 */
package com.elverix.nihongo.widget.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The seek bar inside DynamicSeekBarView, with a thumb that can be set at a given size.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the drawable resource, drawn into a sizePx by sizePx square, as the thumb. Does nothing
     * when the resource cannot be loaded or sizePx is not positive.
     */
    public void setThumbDrawable(int resId, int sizePx) {
        // AppCompatResources also loads vector drawables; a null result or a non-positive size
        // leaves the current thumb in place.
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
        if (drawable == null || sizePx <= 0) {
            return;
        }
        // The drawable is rasterised into a fresh ARGB_8888 bitmap, so sizePx 48 gives a 48 by 48
        // image and the thumb takes its size from the bitmap, not from the drawable.
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, sizePx, sizePx);
        drawable.draw(canvas);
        setThumb(new BitmapDrawable(getResources(), bitmap));
    }
}
