/*
 * Stand-in for the LikeButton widget library's listener (the library is not served by any
 * registry here). Written from the app's callers.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
