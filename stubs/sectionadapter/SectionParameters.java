/*
 * Stand-in for the section parameters of a sectioned RecyclerView adapter library, which is not
 * served. The class and method names are the ones the app's code calls: builder() gives a builder,
 * itemResourceId and headerResourceId set the layouts, build() builds.
 */
package sectionadapter;

/**
 * Layouts of a section: one for its items and, optionally, one for its header.
 */
public class SectionParameters {
    /** Item layout resource. */
    final int itemLayout;
    /** Header layout resource, 0 for a section without header. */
    final int headerLayout;

    private SectionParameters(Builder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemLayout;
        private int headerLayout;

        private Builder() {
        }

        /** Item layout resource. */
        public Builder itemResourceId(int itemLayout) {
            this.itemLayout = itemLayout;
            return this;
        }

        /** Header layout resource. */
        public Builder headerResourceId(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        /** Builds; an item layout is required. */
        public SectionParameters build() {
            if (itemLayout == 0) {
                throw new IllegalStateException("A section needs an item layout");
            }
            return new SectionParameters(this);
        }
    }
}
