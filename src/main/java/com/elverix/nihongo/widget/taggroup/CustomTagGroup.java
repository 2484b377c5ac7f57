package com.elverix.nihongo.widget.taggroup;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.gujun.android.taggroup.TagGroup;

/**
 * Letter keyboard: a TagGroup whose child i is the key for tag i of setTags. Callers put their own
 * click listener on each key and disable a key once it is used.
 *
 * The group takes every touch itself and clicks the key under the finger on release, when that
 * key is enabled and is the one pressed. So a used key ignores taps, and a key re-enabled after
 * setClickable(false) can be tapped again; performClick on a key works as usual. Keys never see
 * the touch, so a used key's hidden letter stays hidden (a tag view resets its text colour on
 * every touch it gets).
 */
public class CustomTagGroup extends TagGroup {
    private final Rect hitRect = new Rect();
    /** The key under the finger when the touch went down, or null. */
    private View pressedTag;

    public CustomTagGroup(Context context) {
        super(context);
    }

    public CustomTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedTag = findTagAt(event.getX(), event.getY());
                if (pressedTag == null) {
                    return false;
                }
                // The pressed state drives the key background's pressed look.
                pressedTag.setPressed(pressedTag.isEnabled());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedTag != null && findTagAt(event.getX(), event.getY()) != pressedTag) {
                    pressedTag.setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                View released = findTagAt(event.getX(), event.getY());
                if (pressedTag != null) {
                    pressedTag.setPressed(false);
                    if (released == pressedTag && released.isEnabled()) {
                        released.performClick();
                    }
                }
                pressedTag = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pressedTag != null) {
                    pressedTag.setPressed(false);
                }
                pressedTag = null;
                return true;
            default:
                return true;
        }
    }

    private View findTagAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hitRect);
            if (hitRect.contains((int) x, (int) y)) {
                return child;
            }
        }
        return null;
    }
}
