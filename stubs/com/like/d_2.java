/*
 * Stand-in for the like listener of a like-button library, which is not served. The names are the
 * ones the app's code implements: a() on like, b() on unlike.
 */
package com.like;

/**
 * Hears a LikeButton being tapped.
 */
public interface d_2 {
    /** The button was tapped into the liked state. */
    void a(LikeButton likeButton);

    /** The button was tapped into the unliked state. */
    void b(LikeButton likeButton);
}
