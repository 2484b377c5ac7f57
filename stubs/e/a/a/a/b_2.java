/*
 * Stand-in for the section parameters of a sectioned RecyclerView adapter library, which is not
 * served. The class and method names are the ones the app's code calls: b_2.a() gives a builder,
 * o(itemLayout) and n(headerLayout) set the layouts, m() builds.
 */
package e.a.a.a;

/**
 * Layouts of a section: one for its items and, optionally, one for its header.
 */
public class b_2 {
    /** Item layout resource. */
    final int itemLayout;
    /** Header layout resource, 0 for a section without header. */
    final int headerLayout;

    private b_2(Builder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private int itemLayout;
        private int headerLayout;

        private Builder() {
        }

        /** Item layout resource. */
        public Builder o(int itemLayout) {
            this.itemLayout = itemLayout;
            return this;
        }

        /** Header layout resource. */
        public Builder n(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        /** Builds; an item layout is required. */
        public b_2 m() {
            if (itemLayout == 0) {
                throw new IllegalStateException("A section needs an item layout");
            }
            return new b_2(this);
        }
    }
}
