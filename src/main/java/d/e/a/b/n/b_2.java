package d.e.a.b.n;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import d.e.a.b.j.e_2;
import d.e.a.b.j.h_2;

// Image target without a view: it only carries the requested size and scale type.
public class b_2 implements a {
    protected final String a;
    protected final e_2 b;
    protected final h_2 c;

    /**
     * Size and scale type are required; the uri may be null or empty, which only changes what
     * getId returns.
     */
    public b_2(String uri, e_2 size, h_2 scaleType) {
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
    public h_2 d() {
        return this.c;
    }

    @Override
    public int getHeight() {
        return this.b.a();
    }

    @Override
    public int getId() {
        // Targets with the same non-empty uri share an id; with a null or empty uri the object's
        // identity hash is used instead.
        return (TextUtils.isEmpty(this.a)) ? super.hashCode() : this.a.hashCode();
    }

    @Override
    public int getWidth() {
        return this.b.b();
    }

    @Override
    public boolean a(Drawable drawable) {
        return true;
    }

    @Override
    public View b() {
        return null;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean e(Bitmap bitmap) {
        return true;
    }
}
