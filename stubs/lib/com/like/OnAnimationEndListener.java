// Stand-in for the like-button library's listener: told when the animation of a tap has ended.
package com.like;

public interface OnAnimationEndListener {
    void onAnimationEnd(LikeButton likeButton);
}
