// Stand-in for the "peek and pop" library (com.d.a.a.c_2): a long press on a registered view
// shows the peek layout over the screen; while the finger stays down it reports holding and
// leaving the peek layout's registered buttons, and lifting it closes the peek and reports the
// button it was released on.
package com.d.a.a;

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

public class c_2 {

    private static final long HOLD_DELAY = 100;

    private final Activity activity;
    private final ViewGroup parentViewGroup;
    private final FrameLayout overlay;
    private final View peekView;
    private final List<Integer> holdAndReleaseIds = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private d_2 generalActionListener;
    private e_2 holdAndReleaseListener;

    private boolean peeking = false;
    private View currentButton;
    private boolean holding = false;
    private int currentPosition;
    private View currentLongClickView;

    private c_2(a_2 builder) {
        activity = builder.activity;
        parentViewGroup = builder.parentViewGroup;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(170, 0, 0, 0));
        overlay.setClickable(true);
        peekView = LayoutInflater.from(activity).inflate(builder.peekLayout, overlay, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        overlay.addView(peekView, params);
    }

    /** Registers a button of the peek layout that reports hold, leave and release. */
    public void a(int viewId) {
        holdAndReleaseIds.add(viewId);
    }

    public void a(e_2 listener) {
        holdAndReleaseListener = listener;
    }

    public void a(d_2 listener) {
        generalActionListener = listener;
    }

    /** The peek view, inflated from the peek layout. */
    public View d() {
        return peekView;
    }

    /** Makes a long press on the view open the peek for the given position. */
    public void e(final View view, final int position) {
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
            generalActionListener.a(longClickView, position);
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
            holdAndReleaseListener.b(currentButton, currentPosition);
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
                    holdAndReleaseListener.a(currentButton, currentPosition);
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
            generalActionListener.b(currentLongClickView, currentPosition);
        }
        if (releasedOn != null && holdAndReleaseListener != null) {
            holdAndReleaseListener.c(releasedOn, currentPosition);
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

    public static class a_2 {
        private final Activity activity;
        private ViewGroup parentViewGroup;
        private int peekLayout;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        /** The scrolling parent that must not take the gesture away while peeking. */
        public a_2 a(ViewGroup parentViewGroup) {
            this.parentViewGroup = parentViewGroup;
            return this;
        }

        public a_2 a(int peekLayout) {
            this.peekLayout = peekLayout;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }

    /** Peek opened (a) and closed (b) for the long-pressed view and its position. */
    public interface d_2 {
        void a(View view, int position);

        void b(View view, int position);
    }

    /** Finger held on (a), left (b) or released on (c) a registered button. */
    public interface e_2 {
        void a(View view, int position);

        void b(View view, int position);

        void c(View view, int position);
    }
}
