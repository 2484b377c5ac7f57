/*
 * Stand-in for the button of a like-button library, which is not served. It has no animation:
 * it shows Android's own filled or empty star, a tap toggles it and reports to its OnLikeListener.
 */
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A two-state like button.
 */
public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showState();
    }

    /**
     * Shows the state without reporting it; null counts as not liked.
     */
    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        showState();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.onLikeListener = listener;
    }

    /**
     * A tap toggles the state and reports the new one, then runs any click listener.
     */
    @Override
    public boolean performClick() {
        liked = !liked;
        showState();
        if (onLikeListener != null) {
            if (liked) {
                onLikeListener.liked(this);
            } else {
                onLikeListener.unLiked(this);
            }
        }
        return super.performClick();
    }

    private void showState() {
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        setSelected(liked);
    }
}
