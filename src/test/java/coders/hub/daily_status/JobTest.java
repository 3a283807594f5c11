package coders.hub.daily_status;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import coders.hub.daily_status.storage.StatusPrefs;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import stubs.ApiServer;

/** Base of the job tests: the API stand-in runs, reseeded, for each test. */
public abstract class JobTest {
    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start();
    }

    /** Runs the main looper until the condition holds, while answers arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            pause(20);
        }
    }

    /** Runs the main looper for a while, for work that shows nothing to wait on. */
    public static void settle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            pause(20);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as LoginActivity leaves it. */
    public static void signIn(int id, String token) {
        StatusPrefs prefs = new StatusPrefs(RuntimeEnvironment.getApplication());
        prefs.putString("LOGGED", "TRUE");
        prefs.putString("ID_USER", String.valueOf(id));
        prefs.putString("TOKEN_USER", token);
    }

    /** Drags the list down; returns once the layout has taken the gesture and called its listener. */
    public static void pullDown(SwipeRefreshLayout v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 20; y <= 1000; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(v.isRefreshing());
        // The layout calls its listener when its spinner animation ends, which runs only as a
        // screen draws frames; Robolectric draws none, so the call is made here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }
}
