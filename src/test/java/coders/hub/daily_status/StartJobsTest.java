/*
 * Drives the launch, permission, language and sign-in screens through Robolectric against the api
 * object inherited from JobTest, whose version answer the tests set and whose request log they
 * read. The job tests follow whole flows and check the preferences, the ReportDialog statics and
 * the activity each screen starts. The rule tests push the edge cases: no newer version, a splash
 * destroyed early, offline or denied permission, the id-0 language entry and a wrong password. One
 * StatusPrefs on the Robolectric application is shared with the activities, so a value written
 * before a screen is built is what that screen reads. Private helpers at the end wrap looper
 * idling, menu clicks and row lookups.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.LanguageActivity;
import coders.hub.daily_status.ui.Activities.LoginActivity;
import coders.hub.daily_status.ui.Activities.MainActivity;
import coders.hub.daily_status.ui.Activities.PermissionActivity;
import coders.hub.daily_status.ui.Activities.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: launch, permission gate, languages and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends JobTest {

    /**
     * Built on the Robolectric application context, so it reads and writes the same preference
     * store the activities use; the assertions below depend on values the screens wrote showing up
     * here.
     */
    private final StatusPrefs prefs = new StatusPrefs(RuntimeEnvironment.getApplication());

    // ---- jobs

    @Test
    public void launchShowsUpdateAndSkipOpensMain() {
        // Counters are keyed by the day as dd-MM-yyyy plus a suffix; seeding yesterday's view and
        // share counts with 4 and 2 lets the test see the splash reset both to 0.
        String yesterday = dayBefore();
        prefs.putInt(yesterday + "_view", 4);
        prefs.putInt(yesterday + "_share", 2);
        // Latest 7 is newer than the app, so the splash must show the update dialog; the limits
        // string splits on '#' into upload interval hours, daily view limit, daily share limit and
        // selected index, so "3#40#6#2" gives 3, 40, 6 and 2 as asserted below.
        api.version.addProperty("latest", 7);
        api.version.addProperty("limits", "3#40#6#2");

        // setup() runs create, start and resume, so yesterday's counters must already be reset
        // when it returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(0, prefs.getInt(yesterday + "_view"));
        assertEquals(0, prefs.getInt(yesterday + "_share"));

        // The version answer arrives asynchronously, so the dialog is polled for rather than
        // expected at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        assertEquals("New Update", text(decor, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Version 1.1", text(decor, R.id.update_text_view_title));
        assertEquals("Faster feed and new quote fonts.", text(decor, R.id.update_text_view_updates));
        assertEquals(3, ReportDialog.uploadIntervalHours);
        assertEquals(40, ReportDialog.dailyViewLimit);
        assertEquals(6, ReportDialog.dailyShareLimit);
        assertEquals(2, ReportDialog.selectedIndex);
        // Nothing is started while the dialog waits for an answer, which shows the splash holds
        // off on MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The negative button skips the update; idling the main looper lets its handler start
        // MainActivity and finish the splash.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionGateOpensLanguagesOnceThenMain() {
        // A status opened from the home feed without the storage permission leads to the gate.
        MainActivity main = start(MainActivity.class, null);
        // rowOfType picks the row of view type 4 in the first tab; its thumbnail starts
        // GifActivity, which, without the storage permission, starts the permission gate and
        // finishes itself.
        rowOfType(tab(main, 0), 4).findViewById(R.id.image_view_thumbnail_item_gif).performClick();
        Activity status = next(main, GifActivity.class);
        Intent gate = shadowOf(status).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(status.isFinishing());

        // The gate is built twice from the same intent: only the first start goes on to the
        // language screen, so the language choice is offered just once.
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        assertEquals(LanguageActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        // The allow card requests the permissions with code 786; Robolectric never answers a
        // permission request by itself, so the test grants them in the shadow application and
        // calls onRequestPermissionsResult by hand.
        again.findViewById(R.id.card_view_allow_permission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        assertEquals(786, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Two results of 0, PERMISSION_GRANTED, lead on to MainActivity and close the gate; a
        // single -1 keeps it open, as permissionGateOfflineAndDenied shows.
        again.onRequestPermissionsResult(786, request.requestedPermissions, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void languagesAreChosenAndFeedsAskForThem() throws Exception {
        // A stored default of "2" must reach the first feed request as its language parameter.
        prefs.putString("LANGUAGE_DEFAULT", "2");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> api.requests.stream().anyMatch(r -> r.startsWith("/status/list?language=2&")));
        LanguageActivity screen = openFromMenu(main, R.id.action_language, LanguageActivity.class);
        RecyclerView list = screen.findViewById(R.id.selection_list);
        waitFor(() -> list.getChildCount() == 4);
        // The flags arrive from the stand-in (96 px) in place of the placeholder (48 px).
        // Picasso hands loaded images over in batches 200 ms apart (on the looper clock).
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return flagWidth(list, 3) == 96;
        });
        assertEquals("Spanish", text(row(list, 3), R.id.text_view_item_language));
        // Row 2 is checked because the stored default is "2"; row 1 is not yet.
        assertTrue(checked(list, 2));
        assertFalse(checked(list, 1));

        // Checking row 1 beside the already checked row 2 and confirming stores the ids joined by
        // a comma, "1,2", and closes the screen.
        row(list, 1).findViewById(R.id.relative_layout_item_question_choice_global).performClick();
        screen.findViewById(R.id.button_select_langauge).performClick();
        assertEquals("1,2", prefs.getString("LANGUAGE_DEFAULT"));
        assertTrue(screen.isFinishing());

        // Clearing the log makes the next wait match only a request sent after the change; a
        // pull-to-refresh on the feed must ask for language=1,2.
        api.requests.clear();
        pullDown(main.findViewById(R.id.swipe_refresh_layout_video_list));
        waitFor(() -> api.requests.stream().anyMatch(r -> r.startsWith("/status/list?language=1,2&")));
    }

    @Test
    public void signInActsAsTheUser() {
        // A correct sign-in stores LOGGED as "TRUE" with the user's id and token; the login screen
        // finishing marks that the answer was handled, so the preference checks follow the wait.
        MainActivity main = start(MainActivity.class, null);
        LoginActivity login = openFromMenu(main, R.id.action_profile, LoginActivity.class);
        type(login, R.id.edit_text_name_login, "Alice");
        type(login, R.id.edit_text_password_login, "alice123");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("TRUE", prefs.getString("LOGGED"));
        assertEquals("1", prefs.getString("ID_USER"));
        assertEquals("tok-alice-1", prefs.getString("TOKEN_USER"));
    }

    // ---- rules

    /** 200, 202 with a version not newer than the app's, and an error answer all go straight on. */
    @Test
    public void launchGoesStraightOnWithoutNewerVersion() {
        // The default version answer carries limits 1#50#10#0, so a plain launch sets 1, 50, 10
        // and 0.
        launch();
        assertEquals(1, ReportDialog.uploadIntervalHours);
        assertEquals(50, ReportDialog.dailyViewLimit);
        assertEquals(10, ReportDialog.dailyShareLimit);
        assertEquals(0, ReportDialog.selectedIndex);

        // Latest 0 is not newer than the app, so no dialog shows, yet the limits 2#30#4#1 are
        // still applied.
        api.version.addProperty("latest", 0);
        api.version.addProperty("limits", "2#30#4#1");
        launch();
        assertEquals(2, ReportDialog.uploadIntervalHours);
        assertEquals(30, ReportDialog.dailyViewLimit);
        assertEquals(4, ReportDialog.dailyShareLimit);
        assertEquals(1, ReportDialog.selectedIndex);

        // With latest removed the answer takes the error path; launch() alone checks it still goes
        // straight to MainActivity with no dialog.
        api.version.remove("latest");
        launch();
    }

    @Test
    public void updateButtonAsksForTheStorePage() {
        // The positive button must start an ACTION_VIEW intent for the store details page of the
        // app's own package.
        api.version.addProperty("latest", 7);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=coders.hub.daily_status", store.getDataString());
    }

    /** A splash closed before the version answer arrives does not open the main screen. */
    @Test
    public void splashClosedBeforeTheAnswerOpensNothing() {
        // The splash is destroyed before the version request is even seen; settle(500) gives the
        // answer time to arrive, and a dead screen must not start MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        waitFor(() -> api.requests.stream().anyMatch(r -> r.startsWith("/version/check")));
        settle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Offline the gate shows the network error and keeps the language screen for the first online start. */
    @Test
    public void permissionGateOfflineAndDenied() {
        // Robolectric's ConnectivityManager shadow reports whichever NetworkInfo is set, so a
        // DISCONNECTED wifi network makes the gate see no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Offline the gate shows the toast and starts nothing, the language screen included, so
        // the first online start below still gets it.
        PermissionActivity offline = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PermissionActivity online = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(LanguageActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());

        // One denied result (-1 for the second permission) leaves the gate open and starts
        // nothing.
        online.onRequestPermissionsResult(786, new String[]{"r", "w"}, new int[]{0, -1});
        assertNull(shadowOf(online).getNextStartedActivity());
        assertFalse(online.isFinishing());
    }

    /** The id-0 entry excludes the others, and unchecking the last choice falls back to it. */
    @Test
    public void allLanguagesEntryExcludesOthersAndIsTheFallback() {
        // Checking rows 1 and 3 and then row 0 clears 1 and 3, so the id-0 entry is never checked
        // together with a single language.
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.selection_list);
        waitFor(() -> list.getChildCount() == 4);
        click(list, 1);
        click(list, 3);
        click(list, 0);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1) || checked(list, 3));
        // Checking row 2 clears row 0; unchecking row 2 would leave nothing chosen, so row 0 comes
        // back and confirming stores "0".
        click(list, 2);
        assertFalse(checked(list, 0));
        click(list, 2);
        assertTrue(checked(list, 0));
        screen.findViewById(R.id.button_select_langauge).performClick();
        assertEquals("0", prefs.getString("LANGUAGE_DEFAULT"));
    }

    @Test
    public void wrongPasswordDoesNotSignIn() {
        // A known name with the wrong password gets the error toast, leaves LOGGED unset (read
        // back as "") and keeps the screen open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_name_login, "Alice");
        type(login, R.id.edit_text_password_login, "bob123");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("LOGGED"));
        assertFalse(login.isFinishing());
    }

    // ---- helpers

    private SplashActivity launch() {
        // Clearing the last dialog stops one left by an earlier launch in the same test from
        // failing the null check; the splash finishing marks that it went on, and it must have
        // gone to MainActivity without a dialog.
        ShadowDialog.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        return splash;
    }

    /**
     * Uses the same dd-MM-yyyy pattern as the day counters; Calendar.add rolls month and year, so
     * on the 1st of a month it gives the previous month's last day.
     */
    private static String dayBefore() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(cal.getTime());
    }

    /**
     * The shadow calls the activity's options-item handler for the item, then the screen class
     * goes to next, inherited from JobTest, whose result is returned.
     */
    private static <T extends Activity> T openFromMenu(Activity from, int item, Class<T> screen) {
        shadowOf(from).clickMenuItem(item);
        return next(from, screen);
    }

    /**
     * Reads the CheckedTextView of a row; only rows the RecyclerView has laid out can be asked.
     */
    private static boolean checked(RecyclerView list, int position) {
        return ((CheckedTextView) row(list, position).findViewById(R.id.checked_text_item)).isChecked();
    }

    /**
     * Idling after the tap lets the adapter's update land before the caller checks any row.
     */
    private static void click(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.relative_layout_item_question_choice_global).performClick();
        idle();
    }

    /**
     * Assumes the flag holds a BitmapDrawable, and gives the bitmap's width in pixels.
     */
    private static int flagWidth(RecyclerView list, int position) {
        ImageView flag = row(list, position).findViewById(R.id.image_view_iten_language);
        return ((BitmapDrawable) flag.getDrawable()).getBitmap().getWidth();
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
