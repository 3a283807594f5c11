/*
 * Gives each Robolectric job test a freshly started ApiServer and the static helpers the tests use
 * to drive screens. The waiting helpers sleep in 20 ms steps and then idle the main looper, so
 * callbacks posted from network threads get to run between checks. The lookups for lists, rows and
 * tabs are built on waitFor. signIn writes the preference keys the app reads for a session. start
 * and next build activities through Robolectric's full lifecycle, next taking the intent the
 * previous screen started.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.MainActivity;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.ApiServer;

/** Base of the job tests: the API stand-in runs, reseeded, for each test. */
public abstract class JobTest {
    /**
     * Reassigned before every test, so subclasses read and change its fields (follows, statuses,
     * categories and so on) without one test seeing another's edits.
     */
    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start();
    }

    /** Runs the main looper until the condition holds, while answers arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 15 seconds from the call; the condition is checked before any pause, so
        // a condition that already holds returns without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only exit from the loop other than
                // the condition holding.
                fail("timed out");
            }
            pause(20);
        }
    }

    /** Runs the main looper for a while, for work that shows nothing to wait on. */
    public static void settle(long millis) {
        // Bounded by time, not by a condition; settle(100) runs about five 20 ms pauses, and a
        // zero or negative duration runs none.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            pause(20);
        }
    }

    private static void pause(long millis) {
        try {
            // Sleeping first gives the worker threads time to post their results before the looper
            // is drained.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapped in an unchecked exception so that waitFor and settle need no throws clause.
            throw new RuntimeException(e);
        }
        // idle runs every task already queued on the main looper, which is where UI callbacks and
        // view updates take place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as LoginActivity leaves it. */
    public static void signIn(int id, String token) {
        // Every value is stored as a string, which is why the numeric id goes through
        // String.valueOf.
        StatusPrefs prefs = new StatusPrefs(RuntimeEnvironment.getApplication());
        prefs.putString("LOGGED", "TRUE");
        prefs.putString("ID_USER", String.valueOf(id));
        prefs.putString("TOKEN_USER", token);
    }

    /** Drags the list down; returns once the layout has taken the gesture and called its listener. */
    public static void pullDown(SwipeRefreshLayout v) throws Exception {
        // All events share t as their down time and are stamped t plus the y offset, so they read
        // as one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Moves go from y 20 to 980 in 40-pixel steps, 25 moves in all, before the final ACTION_UP
        // at 1000.
        for (int y = 20; y <= 1000; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        // Fails the test if the drag was not long enough for the layout to begin refreshing.
        assertTrue(v.isRefreshing());
        // The layout calls its listener when its spinner animation ends, which runs only as a
        // screen draws frames; Robolectric draws none, so the call is made here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reading the private mListener field depends on the support library's internal field
        // name, and the cast and call need a listener to have been set on the layout.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that from asked for last, which must be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // one; if nothing was started it returns null and the following line throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /** The list of MainActivity's tab, after selecting it as a user does. */
    public static RecyclerView tab(MainActivity main, int index) {
        // page selects the tab; list then waits until the adapter has at least one item.
        return list(page(main, index));
    }

    public static View page(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab_layout_main);
        tabs.getTabAt(index).select();
        // The pause lets the selected tab's fragment be attached before the fragment manager is
        // searched.
        settle(100);
        // Tab index 0 to 3 maps to home, followed, favorites and downloads; any other index throws
        // ArrayIndexOutOfBoundsException.
        String type = new String[]{"home", "followed", "favorites", "downloads"}[index];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their "type" argument, so a fragment with no arguments
            // bundle makes this throw.
            if (type.equals(f.getArguments().getString("type"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.recycler_view_video_list);
        // An empty list never meets this condition and the test fails after the 15 second timeout.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** The row at pos, scrolled into view. */
    public static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        // scrollToPosition only requests the scroll, so the helper waits until a view holder has
        // been bound at that position.
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The first row of the given view type, scrolled into view. */
    public static View rowOfType(RecyclerView list, int type) {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Positions are scanned in adapter order, so the first row of the type wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown under the view, joined with "|". */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // isShown excludes views that are hidden themselves or sit under a hidden parent.
        if (v instanceof TextView && v.isShown()) {
            // Each text is followed by a bar, so two shown labels "a" and "b" give "a|b|".
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first recursion, a parent's own text before its children's texts.
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
