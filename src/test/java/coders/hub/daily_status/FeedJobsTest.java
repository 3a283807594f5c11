/*
 * Robolectric tests that start the app's activities against the inherited api data and check what
 * the feed screens show and do. Each test builds a screen, reads rows out of its RecyclerViews,
 * clicks or long-presses views, and checks the rendered text, the intents that were started, and
 * what FavoritesStore and DownloadStore hold. Started intents queue up in the application shadow,
 * and next() takes them one at a time, so each click that opens a screen is followed by exactly
 * one next() in the same order. Tests that change api fields or the stores do so before the first
 * start() call, so the screen loads the changed data.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import coders.hub.daily_status.adapter.FeedAdapter;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.storage.DownloadStore;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.ui.Activities.*;

import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

/**
 * The fixed 360x800dp screen gives views real sizes and screen positions; release() aims its touch
 * at the middle of a peek button and needs those positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class FeedJobsTest extends JobTest {

    /**
     * Pops the oldest started activity intent that has not been read yet. Calling it twice for one
     * click reads the next click's intent, or null if there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Home feed order: slides, categories, then statuses 9..1 with an ad row after every 4.
    @Test
    public void homeFeedShowsSlidesCategoriesAndEveryKind() {
        // Status 1 is the last feed row (row 12), so 1500 downloads must show there as "1.5k".
        api.status(1).addProperty("downloads", 1500);
        MainActivity main = start(MainActivity.class, null);
        RecyclerView rv = tab(main, 0);
        // 13 rows = slide row + category strip + 9 statuses + 2 ad rows. Statuses 9, 8, 7, 6 fill
        // rows 2 to 5, an ad is row 6, statuses 5, 4, 3, 2 fill rows 7 to 10, an ad is row 11, and
        // status 1 is row 12.
        assertEquals(13, rv.getAdapter().getItemCount());
        assertTrue(texts(row(rv, 0)).contains("Nature"));
        RecyclerView strip = row(rv, 1).findViewById(R.id.recycler_view_item_categories);
        // 4 categories plus the show-all tile, which categoriesOpenTheirStatuses clicks at index
        // 4.
        assertEquals(5, strip.getAdapter().getItemCount());
        assertTrue(texts(strip).startsWith("Love|Nature|"));
        assertTrue(texts(row(rv, 3)).contains("Blink"));
        View quote = row(rv, 4);
        assertEquals("Smile, it costs nothing.", ((TextView) quote.findViewById(R.id.text_view_item_quote_status)).getText().toString());
        GradientDrawable bg = (GradientDrawable) quote.findViewById(R.id.relative_layout_background_item_quote).getBackground();
        // The quote card's color and its font file both come from the status data, so these checks
        // cover the quote binding, not just its text.
        assertEquals(0xFF2E6FD8, bg.getColor().getDefaultColor());
        Typeface font = ((TextView) quote.findViewById(R.id.text_view_item_quote_status)).getTypeface();
        assertEquals("fonts/sans.ttf", ((ShadowLegacyTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
        assertTrue(texts(row(rv, 5)).contains("Forest walk"));
        assertTrue(texts(row(rv, 7)).contains("Ocean calm"));
        View video = row(rv, 12);
        assertTrue(texts(video).contains("Morning run"));
        assertEquals("1.5k", ((TextView) video.findViewById(R.id.text_view_downloads_item_video)).getText().toString());
    }

    // Alice follows Bob: his strip entries, then his statuses.
    @Test
    public void followingFeedShowsFollowedUsersAndTheirStatuses() {
        signIn(1, "tok-alice-1");
        RecyclerView rv = tab(start(MainActivity.class, null), 1);
        // 5 rows: a count row, Bob's strip entry, then his 3 statuses.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("3 statuses|", texts(row(rv, 0)));
        assertEquals("Bob|", texts(row(rv, 1)));
        assertTrue(texts(row(rv, 2)).contains("Smile, it costs nothing."));
        assertTrue(texts(row(rv, 3)).contains("Forest walk"));
        assertTrue(texts(row(rv, 4)).contains("Sunrise over the hills"));
    }

    /** A status as the API gives it. */
    private Status status(int id) {
        // Runs the API's JSON for a status through Gson, so the stores receive the same shape of
        // Status the feed gets from the API.
        return new Gson().fromJson(api.status(id), Status.class);
    }

    @Test
    public void favoritesAndDownloadsListsShowAndDropTheirRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Favorites are saved as 2 then 4; row 1 shows status 4's text, so the list keeps the
        // saved order.
        new FavoritesStore(app).saveFavorites(Arrays.asList(status(2), status(4)));
        // A real file is written so the test can check that deleting the download also removes it
        // from disk. Only its existence matters, not the bytes.
        File file = new File(Environment.getExternalStorageDirectory(), "Daily Status/Ocean calm_5.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Status ocean = status(5);
        // Only status 5 gets a local path; status 7 is a download entry with no file.
        ocean.setLocal(file.getPath());
        new DownloadStore(app).saveDownloads(Arrays.asList(ocean, status(7)));
        MainActivity main = start(MainActivity.class, null);

        RecyclerView favs = tab(main, 2);
        assertEquals(2, favs.getAdapter().getItemCount());
        assertTrue(texts(row(favs, 1)).contains("Every day is a new beginning."));
        // Inside the favorites list the heart removes the row. Compare
        // heartTogglesFavoriteOutsideFavoritesList, where the row stays.
        row(favs, 0).findViewById(R.id.image_view_fav_item_image).performClick();
        // The row count is polled rather than read at once, so the check holds even if removal is
        // not applied on the same call.
        waitFor(() -> favs.getAdapter().getItemCount() == 1);
        assertEquals(1, new FavoritesStore(app).getFavorites().size());
        assertEquals(4, (int) new FavoritesStore(app).getFavorites().get(0).getId());

        RecyclerView downloads = tab(main, 3);
        assertEquals(2, downloads.getAdapter().getItemCount());
        View first = row(downloads, 0);
        assertTrue(texts(first).contains("Ocean calm"));
        // The downloads list hides the heart, so the delete icon is the only action on these rows.
        assertEquals(View.GONE, first.findViewById(R.id.image_view_fav_item_image).getVisibility());
        first.findViewById(R.id.image_view_delete_item_image).performClick();
        waitFor(() -> downloads.getAdapter().getItemCount() == 1);
        assertEquals(7, (int) new DownloadStore(app).getDownloads().get(0).getId());
        assertFalse(file.exists());
    }

    @Test
    public void categoriesOpenTheirStatuses() {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView strip = row(tab(main, 0), 1).findViewById(R.id.recycler_view_item_categories);
        // Strip index 1 is Nature, whose id is 2; the intent must carry both the id and the title.
        row(strip, 1).findViewById(R.id.card_view_category_status).performClick();
        Intent intent = next();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("Nature", intent.getStringExtra("title"));
        RecyclerView nature = list(start(CategoryActivity.class, intent).getWindow().getDecorView());
        // The Nature screen lists 3 statuses: Forest walk first and Sunrise over the hills last.
        assertEquals(3, nature.getAdapter().getItemCount());
        assertTrue(texts(row(nature, 0)).contains("Forest walk"));
        assertTrue(texts(row(nature, 2)).contains("Sunrise over the hills"));

        row(strip, 4).findViewById(R.id.relative_layout_show_all_categories_all).performClick();
        intent = next();
        assertEquals(AllCategoryActivity.class.getName(), intent.getComponent().getClassName());
        AllCategoryActivity all = start(AllCategoryActivity.class, intent);
        RecyclerView grid = all.findViewById(R.id.recycler_view_all_category);
        // The all-categories grid fills in later, so the test waits for its 4 items before
        // clicking.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // Both the image and the text of a grid cell open the category: cell 2 via its image
        // (Funny, id 3), cell 3 via its text (Motivation, id 4).
        row(grid, 2).findViewById(R.id.image_view_item_category).performClick();
        intent = next();
        assertEquals(3, intent.getIntExtra("id", 0));
        assertEquals("Funny", intent.getStringExtra("title"));
        row(grid, 3).findViewById(R.id.text_view_item_category).performClick();
        intent = next();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("id", 0));
        assertEquals("Motivation", intent.getStringExtra("title"));
    }

    // Home rows: 3 gif 8, 4 quote 7, 5 video 6, 7 image 5.
    @Test
    public void tappingARowOpensTheScreenOfItsKind() {
        RecyclerView rv = tab(start(MainActivity.class, null), 0);
        // Each case is {row index, view to click, expected screen, status id, text the screen must
        // show}, using the row positions listed above the test.
        Object[][] cases = {
                {3, R.id.image_view_thumbnail_item_gif, GifActivity.class, 8, "Blink"},
                {4, R.id.relative_layout_background_item_quote, QuoteActivity.class, 7, "Smile, it costs nothing."},
                {5, R.id.image_view_thumbnail_item_video, VideoActivity.class, 6, "Forest walk"},
                {7, R.id.image_view_thumbnail_item_image, ImageActivity.class, 5, "Ocean calm"}};
        for (Object[] c : cases) {
            row(rv, (int) c[0]).findViewById((int) c[1]).performClick();
            Intent intent = next();
            // asSubclass fails fast if a case lists a class that is not an Activity, before
            // start() is given it.
            Class<? extends Activity> screen = ((Class<?>) c[2]).asSubclass(Activity.class);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            JsonObject s = api.status((int) c[3]);
            assertEquals(s.get("id").getAsInt(), intent.getIntExtra("id", 0));
            assertEquals(s.get("title").getAsString(), intent.getStringExtra("title"));
            assertEquals(s.get("kind").getAsString(), intent.getStringExtra("kind"));
            assertEquals(s.get("userid").getAsInt(), intent.getIntExtra("userid", 0));
            // downloads and views default to -1, so a missing extra fails even when the API value
            // is 0.
            assertEquals(s.get("downloads").getAsInt(), intent.getIntExtra("downloads", -1));
            assertEquals(s.get("views").getAsInt(), intent.getIntExtra("views", -1));
            assertEquals(s.get("description").getAsString(), intent.getStringExtra("description"));
            assertEquals(s.get("comment").getAsBoolean(), intent.getBooleanExtra("comment", false));
            // Starting the screen with the captured intent checks that the extras are enough for
            // it to show the status title.
            assertTrue(texts(start(screen, intent).getWindow().getDecorView()).contains((String) c[4]));
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and coordinates matter
        // to the receiving view. The event is recycled after dispatch because obtain() takes it
        // from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Long-presses the view; the peek shows in the window. */
    private static View peek(Activity activity, View v) {
        // The short settle gives the peek time to appear before the caller reads the window's
        // views.
        v.performLongClick();
        settle(50);
        return activity.getWindow().getDecorView();
    }

    /** Slides from the pressed view onto the peek button and lifts the finger there. */
    private static void release(View pressed, View decor, int buttonId) {
        View button = decor.findViewById(buttonId);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // Aims at the centre of the button, using screen coordinates from getLocationOnScreen.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        // The move and the up go to the originally pressed view, not the button, the way a finger
        // that never lifts would send them. The longer pause after the move lets the hover over
        // the button register before the lift.
        touch(pressed, MotionEvent.ACTION_MOVE, x, y);
        settle(150);
        touch(pressed, MotionEvent.ACTION_UP, x, y);
        settle(50);
    }

    @Test
    public void longPressPeeksAndReleaseRunsTheButton() {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView rv = tab(main, 0);
        View image = row(rv, 7).findViewById(R.id.image_view_thumbnail_item_image);
        View decor = peek(main, image);
        assertEquals("Ocean calm", text(decor, R.id.text_view_view_dialog_title));
        assertEquals("Carol", text(decor, R.id.text_view_view_dialog_user));
        assertTrue(decor.findViewById(R.id.image_view_dialog_view_image).isShown());
        release(image, decor, R.id.like_button_fav_image_dialog);
        // The title view is gone once the peek closes, so null shows that releasing on a button
        // also dismisses the peek.
        assertNull(decor.findViewById(R.id.text_view_view_dialog_title));
        assertEquals(5, (int) new FavoritesStore(main).getFavorites().get(0).getId());

        View gif = row(rv, 3).findViewById(R.id.image_view_thumbnail_item_gif);
        decor = peek(main, gif);
        // The peek shows the gif view and hides the still image, so the layout switches views by
        // kind.
        assertTrue(decor.findViewById(R.id.gif_view_dialog_view_gif).isShown());
        assertFalse(decor.findViewById(R.id.image_view_dialog_view_image).isShown());
        // Lifting at (0, 0), away from any button, closes this peek without running an action, so
        // the next long press starts clean.
        touch(gif, MotionEvent.ACTION_UP, 0, 0);

        View video = row(rv, 5).findViewById(R.id.image_view_thumbnail_item_video);
        decor = peek(main, video);
        assertTrue(decor.findViewById(R.id.video_view_girrafe).isShown());
        assertEquals("Forest walk", text(decor, R.id.text_view_view_dialog_title));
        touch(video, MotionEvent.ACTION_UP, 0, 0);

        View quote = row(rv, 4).findViewById(R.id.relative_layout_background_item_quote);
        decor = peek(main, quote);
        assertEquals("Smile, it costs nothing.", text(decor, R.id.text_view_quote_status));
        release(quote, decor, R.id.like_button_copy_image_dialog);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Smile, it costs nothing.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.status_copied_success), ShadowToast.getTextOfLatestToast());
        // Each release closes the peek, so the quote is long-pressed again before every button.
        release(quote, peek(main, quote), R.id.like_button_share_image_dialog);
        // Share goes through a chooser; the actual send intent is its EXTRA_INTENT, and a plain
        // share sets no package.
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Smile, it costs nothing."));
        assertEquals(null, shared.getPackage());
        release(quote, peek(main, quote), R.id.like_button_whatsapp_image_dialog);
        shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The WhatsApp button sends the same kind of intent, with its package pinned to
        // "com.whatsapp".
        assertEquals("com.whatsapp", shared.getPackage());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        Object[][] items = {
                {R.id.action_upload, UploadImageActivity.class}, {R.id.action_surveys, SurveyActivity.class},
                {R.id.action_request, RequestActivity.class}, {R.id.action_payouts, PayoutsActivity.class},
                {R.id.action_settings_main, SettingsActivity.class}, {R.id.action_categories, AllCategoryActivity.class},
                {R.id.action_language, LanguageActivity.class}, {R.id.action_profile, LoginActivity.class},
                {R.id.action_earnings, EarningActivity.class}, {R.id.action_media, MediaActivity.class}};
        for (Object[] item : items) {
            // clickMenuItem returns true only when the activity handled the item, so an unhandled
            // id fails here before next() is read.
            assertTrue(shadowOf(main).clickMenuItem((int) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), next().getComponent().getClassName());
        }
        // Before sign-in the profile item opens LoginActivity; after signing in as user 2 it opens
        // that user's profile with id 2.
        signIn(2, "tok-bob-2");
        shadowOf(main).clickMenuItem(R.id.action_profile);
        Intent profile = next();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("id", 0));
    }

    // ---- rules

    @Test
    public void formatCountKeepsOneDecimalBelowTenUnits() {
        long[] counts = {999, 1000, 1500, 10500, -1500, Long.MIN_VALUE};
        // Counts under 1000 are shown as they are. 1500 becomes "1.5k". At ten units or more the
        // decimal is dropped: 10500 shows "10k", not "10.5k". The minus sign is kept, and
        // Long.MIN_VALUE, about -9.2 × 10^18, must show "-9.2E" even though negating it overflows
        // a long.
        String[] shown = {"999", "1k", "1.5k", "10k", "-1.5k", "-9.2E"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(shown[i], FeedAdapter.formatCount(counts[i]));
        }
    }

    @Test
    public void rowTypeComesFromKindElseFromThePlaceholder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Status> rows = new ArrayList<>();
        for (String kind : new String[]{"video", "image", "gif", "quote", "audio", null}) {
            // Every row but the last is marked with view type 6, so the kind alone must pick its
            // type.
            Status row = new Status().setViewType(6);
            row.setKind(kind);
            rows.add(row);
        }
        rows.add(new Status());
        // The PeekAndPop is built only because the adapter needs one; the throwaway RecyclerView
        // just fills the builder's parent view group.
        FeedAdapter adapter = new FeedAdapter(rows, new ArrayList<>(), activity,
                new PeekAndPop.Builder(activity).parentViewGroupToDisallowTouchEvents(new RecyclerView(activity)).peekLayout(R.layout.dialog_view).build());
        // video→2, image→3, gif→4, quote→5; "audio" and null stay at the placeholder 6, and a
        // plain Status with nothing set gives 0.
        int[] types = {2, 3, 4, 5, 6, 6, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
    }

    // No slides and no categories: the statuses alone, with an ad row after every 4.
    @Test
    public void homeFeedLeavesOutWhatItLacks() {
        api.slides = new JsonArray();
        api.categories = new JsonArray();
        RecyclerView rv = tab(start(MainActivity.class, null), 0);
        // 11 rows = 9 statuses + 2 ad rows, and status 9 comes first.
        assertEquals(11, rv.getAdapter().getItemCount());
        assertTrue(texts(row(rv, 0)).contains("Dream big, start small."));
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() {
        // The list is kept aside so the same statuses can be restored before the retry.
        JsonArray statuses = api.statuses;
        api.statuses = null;
        View list = start(MainActivity.class, null).findViewById(R.id.view_pager_main);
        View error = list.findViewById(R.id.linear_layout_error_video_list);
        waitFor(error::isShown);
        api.statuses = statuses;
        list.findViewById(R.id.button_try_again_video_list).performClick();
        RecyclerView rv = list.findViewById(R.id.recycler_view_video_list);
        // After the retry the feed must reach the full 13 rows and hide the error view again.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        assertFalse(error.isShown());
    }

    @Test
    public void followingFeedIsEmptyWithoutSignIn() {
        // Page 1 is the following feed; with no user signed in it shows the empty image and no
        // rows.
        View empty = page(start(MainActivity.class, null), 1).findViewById(R.id.image_view_empty_video_list);
        waitFor(empty::isShown);
    }

    // Outside the favorites list the heart only toggles: the row stays.
    @Test
    public void heartTogglesFavoriteOutsideFavoritesList() {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView rv = tab(main, 0);
        View heart = row(rv, 7).findViewById(R.id.image_view_fav_item_image);
        heart.performClick();
        assertEquals(5, (int) new FavoritesStore(main).getFavorites().get(0).getId());
        // The heart's drawable is checked by its resource id, so the filled and outline icons are
        // told apart after each click.
        assertEquals(R.drawable.ic_favorite_black, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(new FavoritesStore(main).getFavorites().isEmpty());
        assertEquals(R.drawable.ic_favorite_border, shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId());
        // The row count stays at 13 after both toggles, so outside the favorites list the heart
        // never removes a row.
        assertEquals(13, rv.getAdapter().getItemCount());
    }
}
