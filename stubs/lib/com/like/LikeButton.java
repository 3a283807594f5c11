// Stand-in for the like-button library's LikeButton: a tap toggles the liked state, tells the
// OnLikeListener, plays a short pulse and then tells the OnAnimationEndListener. It shows its
// android:src with state_selected while liked.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked = false;
    private OnLikeListener likeListener;
    private OnAnimationEndListener animationEndListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setSelected(liked);
        invalidate();
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            setLiked(!liked);
            if (likeListener != null) {
                if (liked) {
                    likeListener.liked(this);
                } else {
                    likeListener.unLiked(this);
                }
            }
            // A scale pulse only; the library also plays a circle and dots burst around the icon.
            animate().cancel();
            setScaleX(0.7f);
            setScaleY(0.7f);
            animate().scaleX(1f).scaleY(1f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd(LikeButton.this);
                    }
                }
            }).start();
        }
        return super.performClick();
    }
}
