/*
 * Adds nothing to TagGroup beyond one constructor.
 */
package com.elverix.nihongo.widget.taggroup;

import android.content.Context;
import android.util.AttributeSet;

import me.gujun.android.taggroup.TagGroup;

/**
 * Letter keyboard: a TagGroup whose child i is the key for tag i of setTags. Callers put their own
 * click listener on each key and disable a key once it is used.
 */
public class CustomTagGroup extends TagGroup {

    /**
     * The only constructor takes attributes, so this view is made from layout XML, not from a
     * context alone.
     */
    public CustomTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
