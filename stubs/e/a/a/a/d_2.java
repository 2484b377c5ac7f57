/*
 * Stand-in for the section class of a sectioned RecyclerView adapter library, which is not served.
 * The class and method names are the ones the app's code calls and overrides.
 */
package e.a.a.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a sectionadapter.SectionedAdapter: an optional header row followed by a() item
 * rows.
 */
public abstract class d_2 {
    private final b_2 parameters;

    public d_2(b_2 parameters) {
        this.parameters = parameters;
    }

    /** Binds the header row; does nothing unless overridden. */
    public void I(RecyclerView.ViewHolder holder) {
    }

    /** Binds item row position (0-based within the section). */
    public abstract void J(RecyclerView.ViewHolder holder, int position);

    /** Number of item rows. */
    public abstract int a();

    /** Holder for an inflated header row; a plain holder unless overridden. */
    public RecyclerView.ViewHolder m(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Holder for an inflated item row. */
    public abstract RecyclerView.ViewHolder p(View view);

    public boolean hasHeader() {
        return parameters.headerLayout != 0;
    }

    public int getHeaderLayout() {
        return parameters.headerLayout;
    }

    public int getItemLayout() {
        return parameters.itemLayout;
    }
}
