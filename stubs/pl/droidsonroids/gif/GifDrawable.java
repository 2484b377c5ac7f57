/*
 * Stand-in for the GIF drawable of an animated-GIF library. The served library decodes in native
 * Android code, which does not load on the JVM (its static init fails). This one decodes the file
 * with BitmapFactory and draws that image still: a GIF shows its first frame.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The image of a GIF file, scaled to the drawable's bounds.
 */
public class GifDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @throws IOException when the file is missing, unreadable or not an image.
     */
    public GifDrawable(String filePath) throws IOException {
        if (filePath == null || !new File(filePath).canRead()) {
            throw new FileNotFoundException("Cannot read " + filePath);
        }
        bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent here, whereas the library's GifDrawable reports opaque for a GIF
        // without transparency drawn at full alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
