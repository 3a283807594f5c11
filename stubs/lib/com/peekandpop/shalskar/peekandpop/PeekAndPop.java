// Stand-in for the "peek and pop" library (PeekAndPop): a long press on a registered view
// shows the peek layout over the screen; while the finger stays down it reports holding and
// leaving the peek layout's registered buttons, and lifting it closes the peek and reports the
// button it was released on.
package com.peekandpop.shalskar.peekandpop;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PeekAndPop {

    private static final long HOLD_DELAY = 100;

    private final Activity activity;
    private final ViewGroup parentViewGroup;
    private final FrameLayout overlay;
    private final View peekView;
    private final List<Integer> holdAndReleaseIds = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeneralActionListener generalActionListener;
    private OnHoldAndReleaseListener holdAndReleaseListener;

    private boolean peeking = false;
    private View currentButton;
    private boolean holding = false;
    private int currentPosition;
    private View currentLongClickView;

    private PeekAndPop(Builder builder) {
        activity = builder.activity;
        parentViewGroup = builder.parentViewGroup;
        overlay = new FrameLayout(activity);
        // A plain dim overlay here; the library animates the peek view in and out and can blur the
        // screen behind it.
        overlay.setBackgroundColor(Color.argb(170, 0, 0, 0));
        overlay.setClickable(true);
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayout, overlay, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        overlay.addView(peekView, params);
    }

    /** Registers a button of the peek layout that reports hold, leave and release. */
    public void addHoldAndReleaseView(int viewId) {
        holdAndReleaseIds.add(viewId);
    }

    public void setOnHoldAndReleaseListener(OnHoldAndReleaseListener listener) {
        holdAndReleaseListener = listener;
    }

    public void setOnGeneralActionListener(OnGeneralActionListener listener) {
        generalActionListener = listener;
    }

    /** The peek view, inflated from the peek layout. */
    public View getPeekView() {
        return peekView;
    }

    /** Makes a long press on the view open the peek for the given position. */
    public void addLongClickView(final View view, final int position) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                peek(v, position);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!peeking || currentLongClickView != v) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        track(event.getRawX(), event.getRawY());
                        break;
                    case MotionEvent.ACTION_UP:
                        track(event.getRawX(), event.getRawY());
                        pop(currentButton);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pop(null);
                        break;
                }
                return true;
            }
        });
    }

    private void peek(View longClickView, int position) {
        peeking = true;
        currentLongClickView = longClickView;
        currentPosition = position;
        currentButton = null;
        holding = false;
        if (parentViewGroup != null) {
            parentViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        if (generalActionListener != null) {
            generalActionListener.onPeek(longClickView, position);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (overlay.getParent() == null) {
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void track(float rawX, float rawY) {
        View button = buttonAt(rawX, rawY);
        if (button == currentButton) {
            return;
        }
        handler.removeCallbacks(holdRunnable);
        if (currentButton != null && holding && holdAndReleaseListener != null) {
            holdAndReleaseListener.onLeave(currentButton, currentPosition);
        }
        holding = false;
        currentButton = button;
        if (button != null) {
            handler.postDelayed(holdRunnable, HOLD_DELAY);
        }
    }

    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            if (peeking && currentButton != null) {
                holding = true;
                if (holdAndReleaseListener != null) {
                    holdAndReleaseListener.onHold(currentButton, currentPosition);
                }
            }
        }
    };

    private void pop(View releasedOn) {
        handler.removeCallbacks(holdRunnable);
        peeking = false;
        currentLongClickView.setPressed(false);
        if (parentViewGroup != null) {
            parentViewGroup.requestDisallowInterceptTouchEvent(false);
        }
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (generalActionListener != null) {
            generalActionListener.onPop(currentLongClickView, currentPosition);
        }
        if (releasedOn != null && holdAndReleaseListener != null) {
            holdAndReleaseListener.onRelease(releasedOn, currentPosition);
        }
        currentButton = null;
        holding = false;
    }

    private View buttonAt(float rawX, float rawY) {
        int[] location = new int[2];
        for (int id : holdAndReleaseIds) {
            View button = peekView.findViewById(id);
            if (button == null || !button.isShown()) {
                continue;
            }
            button.getLocationOnScreen(location);
            if (rawX >= location[0] && rawX < location[0] + button.getWidth()
                    && rawY >= location[1] && rawY < location[1] + button.getHeight()) {
                return button;
            }
        }
        return null;
    }

    /**
     * Only these options here; the library's builder has more, such as background blur and fling
     * settings.
     */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parentViewGroup;
        private int peekLayout;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The scrolling parent that must not take the gesture away while peeking. */
        public Builder parentViewGroupToDisallowTouchEvents(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public Builder peekLayout(int peekLayout) {
            this.peekLayout = peekLayout;
            return this;
        }

        public PeekAndPop build() {
            return new PeekAndPop(this);
        }
    }

    /** Peek opened and closed for the long-pressed view and its position. */
    public interface OnGeneralActionListener {
        void onPeek(View view, int position);

        void onPop(View view, int position);
    }

    /** Finger held on, left or released on a registered button. */
    public interface OnHoldAndReleaseListener {
        void onHold(View view, int position);

        void onLeave(View view, int position);

        void onRelease(View view, int position);
    }
}
