/*
 * Tests the status screens reached from the home feed: showing gif, quote, image and video
 * statuses, following the author, reacting, commenting, sharing and downloading, plus the
 * share-count and reaction-switch rules. Each test reaches a screen by finding the feed row that
 * shows a given text and tapping one of its views; MainActivity is made once and kept in the main
 * field for later rows. Results are checked on screen and against the api object's stored
 * statuses, comments and followers, and files land under the Daily Status folder of external
 * storage. setUp runs before every test because the ReportDialog limits and FileProvider's root
 * cache are statics that outlast one test.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.DownloadStore;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.ImageActivity;
import coders.hub.daily_status.ui.Activities.LoginActivity;
import coders.hub.daily_status.ui.Activities.MainActivity;
import coders.hub.daily_status.ui.Activities.QuoteActivity;
import coders.hub.daily_status.ui.Activities.UserActivity;
import coders.hub.daily_status.ui.Activities.VideoActivity;
import com.google.gson.JsonObject;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers fix the screen size for every test, so layout and the rows it produces stay the
 * same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StatusJobsTest extends JobTest {
    /**
     * Created lazily by row on first use and reused, so all taps in one test start from the same
     * home feed.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Without write permission a status screen starts the permission gate instead of opening,
        // as StartJobsTest shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As SplashActivity sets them from the stand-in's version answer (limits "1#50#10#0").
        ReportDialog.dailyViewLimit = 50;
        ReportDialog.dailyShareLimit = 10;
        // FileProvider keeps its roots in a static cache, made from the first test's external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible opens the private static field; clearing the map makes FileProvider build
        // its roots again from this test's storage folder on next use.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The app's download folder (the external storage folder is new for each test). */
    private static String dir() {
        // Saved files are named title_id.extension under this folder, for example "Spinning
        // light_3.gif" for status 3.
        return Environment.getExternalStorageDirectory() + "/Daily Status/";
    }

    /** The view of the home feed's row that shows text, scrolled into view. */
    private View row(String text, int viewId) {
        // Only the first call creates MainActivity; later calls search the same feed.
        if (main == null) {
            main = start(MainActivity.class, null);
        }
        RecyclerView list = tab(main, 0);
        // Every adapter position is asked for in turn, and the first row that has the view and
        // whose collected text contains the given text wins, so the titles used must be unique in
        // the feed.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            View v = row(list, p);
            if (v.findViewById(viewId) != null && texts(v).contains(text)) {
                return v.findViewById(viewId);
            }
        }
        // Running off the end fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row's view and starts the screen it asks for. */
    private <T extends Activity> T open(Class<T> type, String title, int viewId) {
        // The click starts the status screen from main, so next is asked about main, not about the
        // row.
        row(title, viewId).performClick();
        return next(main, type);
    }

    private GifActivity gif() {
        return open(GifActivity.class, "Spinning light", R.id.image_view_thumbnail_item_gif);
    }

    private QuoteActivity quote(String text) {
        return open(QuoteActivity.class, text, R.id.relative_layout_background_item_quote);
    }

    /** Taps a button and lets its press animation end (the share and download buttons act then). */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // If the press animation ran longer than 300 ms of looper time, the button's action would
        // not yet have run when the caller checks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Draws the screen once, as the device does, so view animations start. */
    private static void draw(Activity a) {
        View d = a.getWindow().getDecorView();
        // Draws into an offscreen bitmap the size of the decor view, which must already be laid
        // out since createBitmap rejects a zero width or height; settle(50) then lets the started
        // animations run.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        settle(50);
    }

    private static Intent started(Activity a) {
        // peek leaves the intent queued so the wait can repeat; only once one exists is it taken
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void waitToast(int text) {
        // The expected text comes from resources, so the check follows the string wherever its
        // wording changes.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int count(int status, String field) {
        // Reads a numeric field, such as a reaction name or downloads, from the api's stored copy
        // of the status with that id.
        return api.status(status).get(field).getAsInt();
    }

    /** Picasso sets its own drawable once an image has arrived (placeholders are plain ones). */
    private static boolean loaded(ImageView v) {
        // Matched by simple class name, so no Picasso type has to be referenced here.
        return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    // ---- 1. see a status

    @Test
    public void gifStatusShowsItsDetailsAndPlaysTheGif() {
        // gif() opens status 3, whose total of 14 reactions also appears in the reaction test
        // below.
        GifActivity a = gif();
        assertEquals("Spinning light", text(a, R.id.text_view_activity_gif_title));
        assertEquals("Red, blue, red, blue.", text(a, R.id.text_view_activity_gif_description));
        assertEquals("Carol", text(a, R.id.text_view_activity_gif_name_user));
        assertEquals("0 Comments", text(a, R.id.text_view_comment_box_count));
        assertEquals("14", text(a, R.id.text_view_reaction_count));
        assertEquals("6", text(a, R.id.text_view_haha_activity_gif));
        // The thumbnail layout goes away once the gif is ready, and by then the gif view must hold
        // a drawable; the author's avatar arrives separately through Picasso.
        waitFor(() -> a.findViewById(R.id.relative_layout_activity_gif_thumbnail).getVisibility() == View.GONE);
        assertNotNull(((ImageView) a.findViewById(R.id.gif_view_image_view_activity_gif)).getDrawable());
        waitFor(() -> loaded(a.findViewById(R.id.circle_image_view_activity_gif_user)));
    }

    @Test
    public void quoteShowsItsDecodedTextInItsFontAndColour() {
        QuoteActivity a = quote("Every day is a new beginning.");
        assertEquals("Every day is a new beginning.", text(a, R.id.text_view_quote_status_activity_quote));
        // Robolectric's legacy typeface shadow records the asset path the Typeface was made from,
        // so its family name is the font file path.
        ShadowLegacyTypeface font = Shadow.extract(((TextView) a.findViewById(R.id.text_view_quote_status_activity_quote)).getTypeface());
        assertEquals("fonts/serif.ttf", font.getFontDescription().getFamilyName());
        // The card background is a GradientDrawable whose colour, 0xFFE8833A here, comes from the
        // status data.
        GradientDrawable card = (GradientDrawable) a.findViewById(R.id.relative_layout_quote_activity_quote).getBackground();
        assertEquals(0xFFE8833A, card.getColor().getDefaultColor());
        assertEquals("Alice", text(a, R.id.text_view_activity_quote_name_user));
        assertEquals("20", text(a, R.id.text_view_reaction_count));
        assertEquals("1 Comments", text(a, R.id.text_view_comment_box_count));
        waitFor(() -> loaded(a.findViewById(R.id.circle_image_view_activity_quote_user)));
    }

    @Test
    public void imageAndVideoStatusesShowTheirPicture() {
        ImageActivity image = open(ImageActivity.class, "Sunrise over the hills", R.id.image_view_thumbnail_item_image);
        assertEquals("Sunrise over the hills", text(image, R.id.text_view_activity_gif_title));
        ImageView picture = image.findViewById(R.id.image_view_activity_gif_original);
        // The picture counts only when Picasso's drawable is in place at 96 px wide, which tells
        // the full image from a smaller placeholder; unlike a gif, the image screen keeps its
        // thumbnail layout visible.
        waitFor(() -> loaded(picture) && picture.getDrawable().getIntrinsicWidth() == 96);
        assertEquals(View.VISIBLE, image.findViewById(R.id.relative_layout_activity_gif_thumbnail).getVisibility());
        VideoActivity video = open(VideoActivity.class, "Morning run", R.id.image_view_thumbnail_item_video);
        assertEquals("Morning run", text(video, R.id.text_view_activity_gif_title));
        View player = video.findViewById(R.id.video_view_activity_video);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The player's collected text starts with a play sign and the full clip address, showing
        // the screen joined the api's base URL and the clip path.
        assertTrue(texts(player).startsWith("\u25B6 " + api.baseUrl() + "/media/clip.mp4"));
    }

    // ---- 2. the author

    @Test
    public void authorBadgeAndFollowStateComeFromTheStandInAndFollowToggles() {
        // Signed in as user 2, who already follows user 1, the author of "Blink", so the button
        // must read UnFollow; each tap flips both the label and api.followers(1).
        signIn(2, "tok-bob-2");
        GifActivity a = open(GifActivity.class, "Blink", R.id.image_view_thumbnail_item_gif);
        Button follow = a.findViewById(R.id.button_follow_user_activity);
        // Waiting for the verified badge waits for the author's details to load.
        waitFor(() -> a.findViewById(R.id.image_view_status_verified).getVisibility() == View.VISIBLE);
        assertEquals("UnFollow", follow.getText().toString());
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("Follow"));
        assertFalse(api.followers(1).contains(2));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("UnFollow"));
        assertTrue(api.followers(1).contains(2));
        // Tapping the author header starts UserActivity with the author's id, name and avatar URL
        // built on the base URL.
        a.findViewById(R.id.relative_layout_dialog_top).performClick();
        Intent user = shadowOf(a).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(1, user.getIntExtra("id", 0));
        assertEquals("Alice", user.getStringExtra("name"));
        assertEquals(api.baseUrl() + "/media/avatar_red.png", user.getStringExtra("image"));
    }

    @Test
    public void signedOutFollowOpensLogin() {
        // Signed out, the follow button still shows, but tapping it opens LoginActivity and leaves
        // user 2's single follower unchanged.
        QuoteActivity a = quote("Smile, it costs nothing.");
        Button follow = a.findViewById(R.id.button_follow_user_activity);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, api.followers(2).size());
    }

    // ---- 3. react

    private static final int[] REACT = {R.id.like_button_like_activity_gif, R.id.like_button_love_activity_gif,
            R.id.like_button_woow_activity_gif, R.id.like_button_angry_activity_gif, R.id.like_button_sad_activity_gif,
            R.id.like_button_haha_activity_gif};
    /**
     * Kept in the same order as REACT and stubs.ApiServer.REACTIONS, so index i ties a reaction
     * button, its count view and its field in the stored status.
     */
    private static final int[] COUNT = {R.id.text_view_like_activity_gif, R.id.text_view_love_activity_gif,
            R.id.text_view_woow_activity_gif, R.id.text_view_angry_activity_gif, R.id.text_view_sad_activity_gif,
            R.id.text_view_haha_activity_gif};

    private static boolean highlighted(Activity a, int id) {
        // A reaction counts as highlighted when its count text is drawn in the resolved white
        // colour.
        return ((TextView) a.findViewById(id)).getCurrentTextColor() == a.getResources().getColor(R.color.white);
    }

    @Test
    public void eachReactionReplacesTheEarlierOneAndIsRemembered() {
        GifActivity a = gif();
        // Counts are taken before any tap so every step can be checked against its starting value.
        String[] names = stubs.ApiServer.REACTIONS;
        int[] before = new int[6];
        for (int i = 0; i < 6; i++) {
            before[i] = count(3, names[i]);
        }
        StatusPrefs prefs = new StatusPrefs(a);
        for (int i = 0; i < 6; i++) {
            // An effectively final copy of i for the lambda below.
            int now = i;
            // The reaction button opens the picker card, and the chosen button then sends the
            // reaction.
            a.findViewById(R.id.like_button_reaction_activity_gif).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_reactions).getVisibility());
            a.findViewById(REACT[i]).performClick();
            // Waits until the new count is one up and, past the first pass, the previous
            // reaction's count is back at its start; for love, love shows before+1 while like
            // shows before.
            waitFor(() -> text(a, COUNT[now]).equals("" + (before[now] + 1))
                    && (now == 0 || text(a, COUNT[now - 1]).equals("" + before[now - 1])));
            assertEquals(before[i] + 1, count(3, names[i]));
            // Only reaction i is highlighted and one up on the api; the other five stay at their
            // starting counts.
            for (int j = 0; j < 6; j++) {
                assertEquals(j == i, highlighted(a, COUNT[j]));
                assertEquals(j == i ? before[j] + 1 : before[j], count(3, names[j]));
            }
            assertEquals(names[i], prefs.getString("reaction_3"));
            // The total stays 15 on every pass: this user's one reaction is added to the status's
            // 14, and each switch takes one away as it adds one.
            assertEquals("15", text(a, R.id.text_view_reaction_count));
        }
        // Reopening from the same intent shows that the last reaction, haha, is remembered through
        // reaction_3 and highlighted again.
        GifActivity again = start(GifActivity.class, a.getIntent());
        assertTrue(highlighted(again, COUNT[5]));
        // Tapping the highlighted reaction withdraws it: its count returns to the start, the
        // highlight goes and the stored value becomes "none".
        again.findViewById(REACT[5]).performClick();
        // The count shown came from the extras already; the answer has arrived once the loader hides.
        waitFor(() -> again.findViewById(R.id.linear_layout_reactions_loading).getVisibility() == View.GONE);
        assertEquals("" + before[5], text(again, COUNT[5]));
        assertEquals(before[5], count(3, "haha"));
        assertFalse(highlighted(again, COUNT[5]));
        assertEquals("none", prefs.getString("reaction_3"));
    }

    // ---- 4. comments

    @Test
    public void commentsListShowsHiddenAndVerifiedAndAPostedCommentJoinsIt() {
        // A disabled comment by user 2 on status 2 is added so the list must show it as hidden;
        // its content is Base64 like every stored comment.
        JsonObject hidden = new JsonObject();
        hidden.addProperty("id", 9);
        hidden.addProperty("status", 2);
        hidden.addProperty("user", 2);
        hidden.addProperty("content", "cnVkZQ==");
        hidden.addProperty("created", "2024-05-02 10:00");
        hidden.addProperty("enabled", false);
        api.comments.add(hidden);
        // Signed in as user 3 so the posted comment is stored with that user's id.
        signIn(3, "tok-carol-3");
        ImageActivity a = open(ImageActivity.class, "Sunrise over the hills", R.id.image_view_thumbnail_item_image);
        // The comment button reveals the panel; draw is needed so its show animation runs and it
        // becomes visible.
        a.findViewById(R.id.like_botton_comment_activity_gif).performClick();
        draw(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_layout_wallpaper_comments).getVisibility());
        RecyclerView list = a.findViewById(R.id.recycle_view_comment);
        // Status 2 has two stored comments plus the hidden one, so three rows are expected, and
        // the wait also needs the third row bound.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("3 Comments", text(a, R.id.text_view_comment_box_count));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The collected row text separates view texts with '|', so "Alice|" pins the name as a
        // text of its own.
        assertTrue(texts(first).contains("Alice|") && texts(first).contains("Beautiful colours!"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.image_view_comment_item_verified).getVisibility());
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        // The disabled comment shows the comment_hidden string and no verified badge.
        assertTrue(texts(third).contains(a.getString(R.string.comment_hidden)));
        assertEquals(View.GONE, third.findViewById(R.id.image_view_comment_item_verified).getVisibility());

        // Longer than one Base64 line: the app's Base64 breaks its lines.
        String comment = "Ridge at dawn \u2600, the light spilling over every field and roof below";
        ((EditText) a.findViewById(R.id.edit_text_comment_add)).setText(comment);
        a.findViewById(R.id.image_button_comment_add).performClick();
        // Posting adds a fourth row with the author, "Just now" and the full text, and raises the
        // count to 4.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("4 Comments", text(a, R.id.text_view_comment_box_count));
        assertTrue(texts(list.findViewHolderForAdapterPosition(3).itemView).contains("Carol|Just now|" + comment + "|"));
        JsonObject stored = api.comments.get(api.comments.size() - 1).getAsJsonObject();
        assertEquals(3, stored.get("user").getAsInt());
        // Flag 0 is Base64.DEFAULT; the stored content must decode as UTF-8 back to the exact
        // text, the non-ASCII sun sign included.
        assertEquals(comment, new String(Base64.decode(stored.get("content").getAsString(), 0), StandardCharsets.UTF_8));
        // The input is cleared only after the post succeeds.
        assertEquals("", text(a, R.id.edit_text_comment_add));
    }

    @Test
    public void blankCommentCannotBeSentAndSignedOutPostingOpensLogin() {
        QuoteActivity a = quote("Every day is a new beginning.");
        EditText input = a.findViewById(R.id.edit_text_comment_add);
        View send = a.findViewById(R.id.image_button_comment_add);
        // Whitespace alone keeps send disabled; any non-blank text enables it.
        input.setText("   ");
        assertFalse(send.isEnabled());
        input.setText("Hello");
        assertTrue(send.isEnabled());
        // Signed out, sending opens LoginActivity, keeps the typed text and stores nothing, so the
        // api still holds its three comments.
        send.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Hello", input.getText().toString());
        assertEquals(3, api.comments.size());
    }

    // ---- 5. share

    @Test
    public void shareDownloadsTheGifAndOffersItToOtherApps() {
        // Signed in so that the share also counts as a download on the api.
        signIn(1, "tok-alice-1");
        GifActivity a = gif();
        tap(a, R.id.like_botton_share_activity_gif);
        // The chooser wraps an ACTION_SEND of type image/gif with a content URI for the saved
        // file; by then progress reads 100 % with its layout hidden, and downloads for status 3
        // goes from 7 to 8.
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        File file = new File(dir() + "Spinning light_3.gif");
        assertTrue(file.length() > 0);
        assertEquals(a.getString(R.string.downloading) + " 100 %", text(a, R.id.text_view_progress_activity_gif));
        assertEquals(View.GONE, a.findViewById(R.id.relative_layout_progress_activity_gif).getVisibility());
        waitFor(() -> count(3, "downloads") == 8);
    }

    @Test
    public void quoteIsSharedAsItsText() {
        QuoteActivity a = quote("Smile, it costs nothing.");
        tap(a, R.id.like_botton_share_activity_quote);
        // A quote shares no file: the text is the quote, a blank line and the
        // download_more_from_link string.
        Intent send = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Smile, it costs nothing.\n\n" + a.getString(R.string.download_more_from_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsAppButtonOffersTheDownloadToWhatsAppOnlyOrSaysItIsMissing() throws Exception {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is how the missing app shows up; the image is saved even so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row("Sunrise over the hills", R.id.image_view_whatsapp_item_image).performClick();
        waitToast(R.string.whatsapp_not_installed);
        assertTrue(new File(dir() + "Sunrise over the hills_2.png").exists());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        row("Sunrise over the hills", R.id.image_view_whatsapp_item_image).performClick();
        // Unlike the status screen's share, this is a direct send limited to that package, not a
        // chooser, with the PNG as its stream.
        Intent send = started(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/png", send.getType());
        assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedDownloadSaysSoAndOffersNothing() {
        // Pointing status 3's original at a path the api does not serve makes the download fail.
        api.status(3).addProperty("original", "/media/missing.gif");
        GifActivity a = gif();
        tap(a, R.id.like_botton_share_activity_gif);
        waitToast(R.string.download_failed);
        // Nothing is offered after a failed download.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // The network drops halfway: no half file is kept, and the next share downloads it whole.
    @Test
    public void brokenOffFeedDownloadKeepsNoFileAndTheNextShareIsWhole() {
        // api.cut makes the transfer of a file with that name break off partway.
        api.cut.add("sunrise.png");
        row("Sunrise over the hills", R.id.image_view_share_item_image).performClick();
        waitToast(R.string.download_failed);
        File file = new File(dir() + "Sunrise over the hills_2.png");
        // The partial file is deleted, so a later share cannot take it for a finished download.
        assertFalse(file.exists());
        api.cut.clear();
        row("Sunrise over the hills", R.id.image_view_share_item_image).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(main).getAction());
        // With the cut lifted, the next share downloads the whole file, 216 bytes, instead of
        // reusing a partial one.
        assertEquals(216, file.length());
    }

    // The same on the status screen.
    @Test
    public void shareAfterAnInterruptedDownloadFetchesTheWholeFile() {
        api.cut.add("spin.gif");
        GifActivity a = gif();
        tap(a, R.id.like_botton_share_activity_gif);
        waitToast(R.string.download_failed);
        File file = new File(dir() + "Spinning light_3.gif");
        assertFalse(file.exists());
        api.cut.clear();
        tap(a, R.id.like_botton_share_activity_gif);
        started(a);
        // 115 bytes is the whole gif; the share starts only once the complete file is on disk.
        assertEquals(115, file.length());
    }

    // ---- 6. download

    @Test
    public void downloadSavesTheFileAndListsIt() {
        // Downloading saves title_id.mp4 and records the status in DownloadStore with its local
        // path; a plain download starts no activity.
        VideoActivity a = open(VideoActivity.class, "Morning run", R.id.image_view_thumbnail_item_video);
        tap(a, R.id.like_button_download_activity_gif);
        waitToast(R.string.gifs_downloaded);
        String path = dir() + "Morning run_1.mp4";
        assertTrue(new File(path).length() > 0);
        // The first stored download must be this one, with id 1 and the saved path.
        Status saved = new DownloadStore(a).getDownloads().get(0);
        assertEquals(1, (int) saved.getId());
        assertEquals(path, saved.getLocal());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ---- rules

    /** A share counts once per status, only signed in, and only while today's shares are under the limit. */
    @Test
    public void shareCountsOncePerStatusWhileUnderTheDailyLimit() {
        // Signed out, the share still offers the file but leaves downloads at 7.
        GifActivity a = gif();
        tap(a, R.id.like_botton_share_activity_gif);
        started(a);
        settle(300);
        assertEquals(7, count(3, "downloads"));

        // Today's share counter uses the same dd-MM-yyyy key as the splash's day counters.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + "_share";
        StatusPrefs prefs = new StatusPrefs(a);
        // Signed in, the first share raises today's counter to 1 and downloads to 8; sharing the
        // same status again changes neither.
        signIn(1, "tok-alice-1");
        tap(a, R.id.like_botton_share_activity_gif);
        started(a);
        waitFor(() -> prefs.getInt(today) == 1);
        tap(a, R.id.like_botton_share_activity_gif);
        started(a);
        settle(300);
        assertEquals(8, count(3, "downloads"));
        assertEquals(1, prefs.getInt(today));
        // Setting today's counter to the daily share limit, 10 from setUp, stops further counting:
        // status 7 stays at 1 download after its share.
        prefs.putInt(today, ReportDialog.dailyShareLimit);
        QuoteActivity q = quote("Smile, it costs nothing.");
        tap(q, R.id.like_botton_share_activity_quote);
        started(q);
        settle(300);
        assertEquals(1, count(7, "downloads"));
    }

    /** On the quote screen too, a new reaction first withdraws the earlier one. */
    @Test
    public void quoteReactionSwitchWithdrawsTheEarlierOne() {
        QuoteActivity a = quote("Every day is a new beginning.");
        a.findViewById(R.id.like_button_like_activity_quote).performClick();
        // Like goes from 14 to 15; choosing love then takes like back to 14 and raises love to 7,
        // so the total is the quote's 20 plus one, 21.
        waitFor(() -> text(a, R.id.text_view_like_activity_quote).equals("15"));
        a.findViewById(R.id.like_button_love_activity_quote).performClick();
        waitFor(() -> text(a, R.id.text_view_love_activity_quote).equals("7")
                && text(a, R.id.text_view_like_activity_quote).equals("14"));
        assertEquals(14, count(4, "like"));
        assertEquals(7, count(4, "love"));
        assertTrue(highlighted(a, R.id.text_view_love_activity_quote));
        assertFalse(highlighted(a, R.id.text_view_like_activity_quote));
        assertEquals("21", text(a, R.id.text_view_reaction_count));
        // The stored reaction for status 4 is the latest one chosen.
        assertEquals("love", new StatusPrefs(a).getString("reaction_4"));
    }
}
