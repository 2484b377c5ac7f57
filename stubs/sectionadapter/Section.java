/*
 * Stand-in for the section class of a sectioned RecyclerView adapter library, which is not served.
 * The class and method names are the ones the app's code calls and overrides.
 */
package sectionadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedAdapter: an optional header row followed by getContentItemsTotal()
 * item rows.
 */
public abstract class Section {
    private final SectionParameters parameters;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    /** Binds the header row; does nothing unless overridden. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Binds item row position (0-based within the section). */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Number of item rows. */
    public abstract int getContentItemsTotal();

    /** Holder for an inflated header row; a plain holder unless overridden. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Holder for an inflated item row. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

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
