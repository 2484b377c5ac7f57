/*
 * Stand-in for the like listener of a like-button library, which is not served. The names are the
 * ones the app's code implements: liked() on like, unLiked() on unlike.
 */
package com.like;

/**
 * Hears a LikeButton being tapped.
 */
public interface OnLikeListener {
    /** The button was tapped into the liked state. */
    void liked(LikeButton likeButton);

    /** The button was tapped into the unliked state. */
    void unLiked(LikeButton likeButton);
}
