// Stand-in for the keyboard visibility library (KeyboardVisibilityEvent): watches the activity's
// root view and tells the listener when the soft keyboard opens or closes, from the height the
// keyboard takes off the visible window frame.
package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityEvent {

    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean open = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                // A keyboard takes far more than the status and navigation bars do.
                boolean isOpen = height > 0 && height - visible.height() > height / 4;
                if (isOpen != open) {
                    open = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        });
    }
}
