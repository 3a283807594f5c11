/*
 * Drives the app as a user would, through Robolectric. MainActivity starts, a GIF or quote row of
 * its first tab is tapped, and the status screen that the tap asks for is built from the recorded
 * intent. opener and open do the tapping. notified posts a status push through the messaging
 * service and returns the notification's tap intent. favourites and views read back what the app
 * saved locally or sent to api. Statuses 8 and 9 are the first GIF and quote rows, as the report
 * keys and favourite ids show. Tests share FavoritesStore, StatusPrefs and the static
 * ReportDialog.dailyViewLimit, so each test sets what it relies on before MainActivity starts.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.services.NotifFirebaseMessagingService;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.MainActivity;
import coders.hub.daily_status.ui.Activities.QuoteActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.like.LikeButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5, items 7-12: favourite, copy, report, related statuses, view count, back and up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class StatusMoreJobsTest extends JobTest {
    /**
     * Item view types handed to rowOfType to pick the first GIF or quote row of a tab; in the
     * related list, type 6 is the ad row.
     */
    private static final int GIF = 4, QUOTE = 5;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. Because dailyViewLimit is static, setting it here undoes the limit
     * of 1 that viewsAreCountedOnlyWhenSignedInAndUnderTheDailyLimit leaves behind.
     */
    @Before
    public void setUp() {
        // Granted before any activity starts, so a screen that checks this permission finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The splash sets the daily limits from the version check.
        ReportDialog.dailyViewLimit = 1024;
    }

    // ---- the app's ways into the screens

    private static View opener(View row) {
        // Each kind of row has its own tappable view: the GIF thumbnail is tried first, then the
        // quote background, the video thumbnail and the image thumbnail.
        View v = row.findViewById(R.id.image_view_thumbnail_item_gif);
        for (int id : new int[]{R.id.relative_layout_background_item_quote, R.id.image_view_thumbnail_item_video,
                R.id.image_view_thumbnail_item_image}) {
            // Once a view is found it is kept, so the first matching id wins; if none matches the
            // result is null and the click in open fails.
            v = v != null ? v : row.findViewById(id);
        }
        return v;
    }

    /** Taps the row and builds the screen it starts. */
    private static Activity open(Activity from, View row) {
        // Under Robolectric the click only records the start request on from; nothing launches
        // until the test builds the activity.
        opener(row).performClick();
        // Takes the oldest recorded intent off the queue, so each call sees only the screen this
        // click asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Resolving the class from the intent lets one helper open GIF, quote or video screens
            // alike.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception that every
            // caller would have to declare.
            throw new AssertionError(e);
        }
    }

    /** A status push as the server sends it; gives the intent of the notification's tap. */
    private Intent notified(int id) {
        JsonObject s = api.status(id);
        Bundle data = new Bundle();
        data.putString("type", "status");
        data.putString("id", String.valueOf(id));
        data.putString("title", "New status");
        data.putString("message", "Have a look");
        data.putString("kind", s.get("kind").getAsString());
        // Only primitive fields are copied, each under a status_ prefix, because the Bundle here
        // carries strings alone.
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                data.putString("status_" + e.getKey(), e.getValue().getAsString());
            }
        }
        // Put after the loop, so it replaces any comment count the status itself carried; the font
        // falls back to "1" when the status has none.
        data.putString("status_comments", "0");
        data.putString("status_user", api.user(s.get("userid").getAsInt()).get("name").getAsString());
        data.putString("status_font", s.has("font") ? s.get("font").getAsString() : "1");
        // The service is created directly and handed the message, as if it had come from Firebase
        // Cloud Messaging.
        Robolectric.setupService(NotifFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the status id. Its content intent can hold a stack
        // of intents, and the last one is the screen the tap brings to the front.
        Intent[] intents = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Reads through a new FavoritesStore, so the ids reflect what the screens saved, in stored
     * order.
     */
    private List<Integer> favourites() {
        List<Integer> ids = new ArrayList<>();
        for (Status s : new FavoritesStore(app).getFavorites()) {
            ids.add(s.getId());
        }
        return ids;
    }

    /**
     * Reads the view counter that api holds, so it shows only views that reached the server.
     */
    private int views(int id) {
        return api.status(id).get("views").getAsInt();
    }

    // ---- the jobs

    @Test
    public void heartAddsAndRemovesFavouriteOnScreen() {
        // Only the id is set, yet the GIF screen shows its heart selected, so a saved favourite is
        // matched to the open status by id.
        Status liked = new Status();
        liked.setId(8);
        new FavoritesStore(app).saveFavorites(Arrays.asList(liked));
        MainActivity main = start(MainActivity.class, null);
        Activity gif = open(main, rowOfType(tab(main, 0), GIF));
        LikeButton heart = gif.findViewById(R.id.like_button_fav_activity_gif);
        assertTrue(heart.isSelected());
        // Tapping the selected heart removes status 8, leaving no favourites; tapping the quote
        // screen's heart then saves status 9.
        heart.performClick();
        assertEquals(Collections.emptyList(), favourites());
        Activity quote = open(main, rowOfType(tab(main, 0), QUOTE));
        ((LikeButton) quote.findViewById(R.id.like_button_fav_activity_quote)).performClick();
        assertEquals(Arrays.asList(9), favourites());
    }

    @Test
    public void reportReachesTheServerUnderTheStatusKey() {
        MainActivity main = start(MainActivity.class, null);
        // Both screens are opened while the array is built, before any report tap.
        for (Activity screen : new Activity[]{open(main, rowOfType(tab(main, 0), GIF)),
                open(main, rowOfType(tab(main, 0), QUOTE))}) {
            screen.findViewById(R.id.report).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        // Reports arrive asynchronously, so the test waits for both; their order follows the tap
        // order, and each key joins the kind and the id.
        waitFor(() -> api.reports.size() == 2);
        assertEquals("GIF_8", api.reports.get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("Quote_9", api.reports.get(1).getAsJsonObject().get("key").getAsString());
        assertEquals(app.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void relatedStatusesComeInTheSavedLanguageAndOpenTheirScreens() {
        // Saved before MainActivity starts, so the related list is asked for language 2.
        new StatusPrefs(app).putString("LANGUAGE_DEFAULT", "2");
        MainActivity main = start(MainActivity.class, null);
        Activity gif = open(main, rowOfType(tab(main, 0), GIF));
        RecyclerView related = gif.findViewById(R.id.recycler_view_status_load_more);
        // The related list loads after the screen opens, hence the wait for its three rows.
        waitFor(() -> related.getAdapter().getItemCount() == 3);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            opener(row(related, i)).performClick();
            Intent intent = shadowOf(gif).getNextStartedActivity();
            opened.add(intent.getComponent().getShortClassName() + "#" + intent.getIntExtra("id", 0));
        }
        // Sorted by name, so the check does not depend on row order; it asserts that each related
        // status opens the screen for its own kind.
        opened.sort(null);
        assertEquals(Arrays.asList(".ui.Activities.GifActivity#3", ".ui.Activities.QuoteActivity#7",
                ".ui.Activities.VideoActivity#6"), opened);
    }

    @Test
    public void aSignedInViewIsCountedOncePerStatus() {
        signIn(2, "tok-bob-2");
        // Counts are read before anything opens, so the checks are relative to what api already
        // held.
        int gifViews = views(8), quoteViews = views(9);
        MainActivity main = start(MainActivity.class, null);
        View row = rowOfType(tab(main, 0), GIF);
        open(main, row);
        waitFor(() -> views(8) == gifViews + 1);
        // Opening the same GIF row a second time must not add another view to status 8.
        open(main, row);
        open(main, rowOfType(tab(main, 0), QUOTE));
        waitFor(() -> views(9) == quoteViews + 1);
        // Gives a late second count on status 8 time to reach api, so the final check would catch
        // it.
        settle(300);
        assertEquals(gifViews + 1, views(8));
    }

    @Test
    public void backReturnsAndUpFromANotificationOpensMain() {
        MainActivity main = start(MainActivity.class, null);
        Activity gif = open(main, rowOfType(tab(main, 0), GIF));
        // The GIF screen was started from MainActivity, so back just finishes it and starts
        // nothing.
        gif.onBackPressed();
        assertTrue(gif.isFinishing());
        assertNull(shadowOf(gif).getNextStartedActivity());

        // Opened from the notification's intent, the quote screen has no MainActivity below it, so
        // up has to start one.
        Activity quote = start(QuoteActivity.class, notified(9));
        shadowOf(quote).clickMenuItem(android.R.id.home);
        assertTrue(quote.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(quote).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the rules

    @Test
    public void viewsAreCountedOnlyWhenSignedInAndUnderTheDailyLimit() {
        ReportDialog.dailyViewLimit = 1;
        int gifViews = views(8), quoteViews = views(9);
        MainActivity main = start(MainActivity.class, null);
        View gifRow = rowOfType(tab(main, 0), GIF);
        // Opened while signed out, this view is not counted, which is why status 8 ends one
        // higher, not two.
        open(main, gifRow);
        signIn(2, "tok-bob-2");
        // After sign-in the same GIF counts: that is 1 view today, which reaches the limit of 1.
        open(main, gifRow);
        waitFor(() -> views(8) == gifViews + 1);
        // Today's count has reached the limit: the next status is not counted.
        open(main, rowOfType(tab(main, 0), QUOTE));
        // Waits so that an unwanted count for status 9 would have time to arrive before the
        // checks.
        settle(300);
        assertEquals(gifViews + 1, views(8));
        assertEquals(quoteViews, views(9));
    }

    @Test
    public void relatedListHasAnAdRowAfterEveryFourStatusesUnlessSubscribed() {
        MainActivity main = start(MainActivity.class, null);
        View gifRow = rowOfType(tab(main, 0), GIF);
        RecyclerView related = open(main, gifRow).findViewById(R.id.recycler_view_status_load_more);
        // Nine related statuses with an ad row after every four give 11 rows: statuses at 0 to 3,
        // an ad at 4, statuses at 5 to 8, an ad at 9 and the last status at 10.
        waitFor(() -> related.getAdapter().getItemCount() == 11);
        assertEquals(6, related.getAdapter().getItemViewType(4));
        assertEquals(6, related.getAdapter().getItemViewType(9));

        // Saved before the screen opens again; the new related list then holds only the nine
        // statuses.
        new StatusPrefs(app).putString("SUBSCRIBED", "TRUE");
        RecyclerView plain = open(main, gifRow).findViewById(R.id.recycler_view_status_load_more);
        waitFor(() -> plain.getAdapter().getItemCount() == 9);
    }

    @Test
    public void reportSendsTheChosenReasonAndCancelSendsNothing() {
        MainActivity main = start(MainActivity.class, null);
        Activity gif = open(main, rowOfType(tab(main, 0), GIF));
        // The first report dialog is dismissed with the negative button, which must send nothing.
        gif.findViewById(R.id.report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        gif.findViewById(R.id.report).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooses the reason at position 3 of the list before confirming.
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> api.reports.size() > 0);
        // Waits on after the first report arrives, so a report from the cancelled dialog would
        // show up as a second one.
        settle(300);
        assertEquals(1, api.reports.size());
        // The reason sent is the text of the chosen item, from the same string array the dialog
        // lists.
        assertEquals(app.getResources().getStringArray(R.array.report_reasons)[3],
                api.reports.get(0).getAsJsonObject().get("reason").getAsString());
    }
}
