// Stand-in for the like-button library's LikeButton: a tap toggles the liked state, tells the
// OnLikeListener, plays a short pulse and then tells the OnAnimationEndListener. It shows its
// android:src with state_selected while liked, or without a src a heart, filled red when liked.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked = false;
    private OnLikeListener likeListener;
    private OnAnimationEndListener animationEndListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();

        public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setSelected(liked);
        invalidate();
    }

    public boolean isLiked() {
        return liked;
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) * 0.8f;
        float left = getPaddingLeft() + (w - size) / 2;
        float top = getPaddingTop() + (h - size) / 2;
        heart.reset();
        heart.moveTo(left + size / 2, top + size);
        heart.cubicTo(left - size * 0.1f, top + size * 0.55f, left + size * 0.1f, top - size * 0.05f, left + size / 2, top + size * 0.28f);
        heart.cubicTo(left + size * 0.9f, top - size * 0.05f, left + size * 1.1f, top + size * 0.55f, left + size / 2, top + size);
        heart.close();
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(liked ? Color.parseColor("#E53935") : Color.GRAY);
        canvas.drawPath(heart, paint);
    }
}
