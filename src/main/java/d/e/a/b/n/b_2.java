package d.e.a.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

// Image target without a view: it only carries the requested size and scale type.
public class b_2 implements ImageAware {
    protected final String a;
    protected final ImageSize b;
    protected final ViewScaleType c;

    /**
     * Size and scale type are required; the uri may be null or empty, which only changes what
     * getId returns.
     */
    public b_2(String uri, ImageSize size, ViewScaleType scaleType) {
        if (size == null) {
            throw new IllegalArgumentException("imageSize must not be null");
        } else if (scaleType == null) {
            throw new IllegalArgumentException("scaleType must not be null");
        } else {
            this.a = uri;
            this.b = size;
            this.c = scaleType;
        }
    }

    @Override
    public ViewScaleType getScaleType() {
        return this.c;
    }

    @Override
    public int getHeight() {
        return this.b.getHeight();
    }

    @Override
    public int getId() {
        // Targets with the same non-empty uri share an id; with a null or empty uri the object's
        // identity hash is used instead.
        return (TextUtils.isEmpty(this.a)) ? super.hashCode() : this.a.hashCode();
    }

    @Override
    public int getWidth() {
        return this.b.getWidth();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        return true;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        return true;
    }
}
