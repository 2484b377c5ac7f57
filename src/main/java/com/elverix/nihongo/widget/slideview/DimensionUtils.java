/*
 * Converts a scaled-pixel size to pixels using the context's display metrics, which include the
 * user's font scale.
 */
package com.elverix.nihongo.widget.slideview;

import android.content.Context;
import android.util.TypedValue;

class DimensionUtils {

    static float spToPx(int sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
