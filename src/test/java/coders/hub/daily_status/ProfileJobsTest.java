/*
 * Covers the profile, following, profile editing, image upload and saved-media screens of the app.
 * Each test seeds or breaks ApiServer data, starts an activity through Robolectric and drives it
 * with clicks. It waits for asynchronous results with waitFor or waitToast, then checks screen
 * text, started intents and the server's recorded state. Upload tests write real files to external
 * storage and register a content provider under the "media" authority that answers the image
 * picker's query. ReportDialog.uploadIntervalHours is static state shared by every test, so it is
 * set inside tests and put back to 0 after each one.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.EditActivity;
import coders.hub.daily_status.ui.Activities.LoginActivity;
import coders.hub.daily_status.ui.Activities.MainActivity;
import coders.hub.daily_status.ui.Activities.MediaActivity;
import coders.hub.daily_status.ui.Activities.UploadImageActivity;
import coders.hub.daily_status.ui.Activities.UserActivity;
import coders.hub.daily_status.ui.Activities.WebviewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: profiles, following, editing, image upload and saved WhatsApp media. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // ---- helpers

    /** The profile as GifActivity, the adapters and the notification open it. */
    private UserActivity profile(int id, String from) {
        // Name and image are read from the server's user record; the image extra is an absolute
        // URL made from baseUrl plus the stored relative path.
        JsonObject u = api.user(id);
        Intent i = new Intent(app, UserActivity.class).putExtra("id", id)
                .putExtra("name", u.get("name").getAsString()).putExtra("image", api.baseUrl() + u.get("image").getAsString());
        // The "from" extra is only set when a caller passes one; the notification case passes
        // "notification".
        if (from != null) {
            i.putExtra("from", from);
        }
        return start(UserActivity.class, i);
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and an id missing from the
        // layout throws.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static TextView withText(View v, String text) {
        // The match is exact on the whole text, and the first match in depth-first order is
        // returned.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so a later toast with other text keeps the wait going
        // until it times out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void addFollowers(int user, int count) {
        for (int i = 0; i < count; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("user", user);
            // Follower ids run from 100 upward, for example 100 to 1599 for a count of 1500.
            f.addProperty("follower", 100 + i);
            api.follows.add(f);
        }
    }

    // ---- jobs

    @Test
    public void profileShowsUserAndStatsAndRetriesAfterFailedLoad() {
        // User 3 shows 0 followers in followTogglesButtonAndCount, so after this call the expected
        // total is 1500.
        addFollowers(3, 1500);
        // The list is kept so the same records can be put back before the retry.
        JsonArray follows = api.follows;
        api.follows = null; // the stand-in fails the first load
        UserActivity p = profile(3, null);
        // The wait ends when the no-connection message appears in the snackbar.
        waitFor(() -> withText(p.getWindow().getDecorView(), app.getString(R.string.no_connexion)) != null);
        api.follows = follows;
        // Clicking the snackbar's action retries the load, which now succeeds with the restored
        // follows.
        p.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The verified badge becomes visible only after a load succeeds, so it marks when the
        // profile has filled in.
        waitFor(() -> shown(p, R.id.image_view_status_verified));
        assertEquals("Carol", text(p, R.id.text_view_profile_user_activity));
        assertEquals("3", text(p, R.id.text_view_status_count_activity_user));
        // 1500 followers are shortened to one decimal place: 1500 becomes "1.5k".
        assertEquals("1.5k", text(p, R.id.text_view_followers_count_user_activity));
        assertEquals("1", text(p, R.id.text_view_following_count_activity_user));
        assertEquals("TOTAL EARNING: $0.00", text(p, R.id.total_earning));
        assertTrue(shown(p, R.id.image_view_activity_user_email) && shown(p, R.id.image_view_activity_user_twitter));
        // The icons for links the user has not set stay hidden.
        assertFalse(shown(p, R.id.image_view_activity_user_facebook) || shown(p, R.id.image_view_activity_user_instagram));
        p.findViewById(R.id.image_view_activity_user_twitter).performClick();
        // Clicking a link icon starts an activity whose data is the link stored for the user.
        assertEquals("https://twitter.example/carol", shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void profilePageListsTheUsersStatuses() {
        UserActivity p = profile(2, null);
        RecyclerView list = p.findViewById(R.id.recycler_view_video_list);
        // Waiting on a title in the list confirms its statuses arrived; the second check shows
        // that another status title does not appear on user 2's page.
        waitFor(() -> withText(list, "Forest walk") != null);
        assertNull(withText(list, "Morning run"));
    }

    @Test
    public void followersAndFollowingsOpenListsOrToast() {
        UserActivity p = profile(3, null);
        p.findViewById(R.id.linear_layout_followers).performClick();
        // User 3 has no followers in the seeded data, so a toast is shown instead of a dialog.
        waitToast("No followers found!");
        p.findViewById(R.id.linear_layout_following).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.user_rows) != null);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.user_rows);
        // The dialog's list is filled asynchronously; one row means user 3 follows exactly one
        // user.
        waitFor(() -> rows.getChildCount() == 1);
        assertNotNull(withText(rows, "Alice"));
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(p).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping a row opens that user's profile, keyed by the "id" extra.
        assertEquals(1, opened.getIntExtra("id", 0));
    }

    @Test
    public void followTogglesButtonAndCount() {
        signIn(1, "tok-alice-1");
        UserActivity p = profile(3, null);
        View follow = p.findViewById(R.id.button_follow_user_activity);
        // The button is enabled with the label "Follow" only once the follow state has been
        // checked against the server.
        waitFor(() -> follow.isEnabled() && "Follow".equals(text(p, R.id.button_follow_user_activity)));
        assertEquals("0", text(p, R.id.text_view_followers_count_user_activity));
        follow.performClick();
        waitFor(() -> follow.isEnabled() && "UnFollow".equals(text(p, R.id.button_follow_user_activity)));
        // The count goes up by one on screen and the server records user 1 as a follower of user
        // 3.
        assertEquals("1", text(p, R.id.text_view_followers_count_user_activity));
        assertTrue(api.followers(3).contains(1));
    }

    @Test
    public void ownProfileEditsAndShowsTheChange() {
        signIn(1, "tok-alice-1");
        StatusPrefs prefs = new StatusPrefs(app);
        // The main screen's profile menu item reads the name and image from these preferences.
        prefs.putString("NAME_USER", "Alice");
        prefs.putString("IMAGE_USER", api.baseUrl() + "/media/avatar_red.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        UserActivity p = next(main, UserActivity.class);
        assertTrue(shown(p, R.id.button_edit_user_activity));
        // On the signed-in user's own profile the edit button replaces the follow button.
        assertFalse(shown(p, R.id.button_follow_user_activity));
        p.findViewById(R.id.button_edit_user_activity).performClick();
        EditActivity edit = next(p, EditActivity.class);
        // The form is filled from the server, so the test waits until the stored email is shown.
        waitFor(() -> "alice@mail.example".equals(text(edit, R.id.edit_text_email_edit_activity)));
        ((TextView) edit.findViewById(R.id.edit_text_name_edit_activity)).setText("Alicia");
        ((TextView) edit.findViewById(R.id.edit_text_twitter_edit_activity)).setText("https://twitter.example/alicia");
        edit.findViewById(R.id.button_save_edit_activity).performClick();
        // A successful save finishes the edit screen; the server then holds the new name.
        waitFor(edit::isFinishing);
        assertEquals("Alicia", api.user(1).get("name").getAsString());
        // peekNextStartedActivity leaves the intent queued, so next below can still consume it and
        // start the profile again.
        assertTrue((shadowOf(edit).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        UserActivity again = next(edit, UserActivity.class);
        assertEquals("Alicia", text(again, R.id.text_view_profile_user_activity));
        // The link icon appears once the link entered in the form comes back with the profile.
        waitFor(() -> shown(again, R.id.image_view_activity_user_twitter));
    }

    @After
    public void resetLimit() {
        // Resetting after each test keeps a changed limit from carrying into later tests in the
        // same JVM.
        ReportDialog.uploadIntervalHours = 0;
    }

    private UploadImageActivity uploadScreen() {
        // Storage permission is granted before the screen starts, so it can read the picked file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadImageActivity up = start(UploadImageActivity.class, new Intent(app, UploadImageActivity.class));
        RecyclerView langs = up.findViewById(R.id.recycle_view_selected_language);
        // The form is ready once the language adapter is set and the languages section is shown.
        waitFor(() -> langs.getAdapter() != null && shown(up, R.id.linear_layout_langauges));
        return up;
    }

    /** Picks as the picker answers: a MediaStore row whose _data column is the file's path. */
    private void pick(UploadImageActivity up, File file) {
        pick(up, proj -> {
            // MatrixCursor takes its columns from the projection the app passes, and addRow needs
            // one value per column, so a projection of more than one column makes this throw.
            MatrixCursor c = new MatrixCursor(proj);
            c.addRow(new Object[]{file.getAbsolutePath()});
            return c;
        });
    }

    /** Picks with the provider answering the projection as given. */
    private void pick(UploadImageActivity up, Function<String[], Cursor> answer) {
        // The "media" authority is the one MediaStore URIs use, so the activity's query of the
        // picked URI reaches this provider; each call registers a fresh one.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] proj, String s, String[] a, String o) {
                // The provider ignores the URI and selection and answers only from the projection.
                return answer.apply(proj);
            }
            @Override public String getType(Uri u) { return "image/png"; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        up.findViewById(R.id.linear_layout_select).performClick();
        // The select button must start the picker for a result, with ACTION_PICK on the external
        // images URI.
        Intent picker = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // The returned URI names an item under the images table; the provider answers every such
        // query the same way.
        shadowOf(up).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    private static File file(String name, int size) throws Exception {
        // Files go under Robolectric's external storage directory, with missing parent folders
        // created first.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Every byte is 7, so a copy or upload can be compared byte for byte with the source.
        Arrays.fill(data, (byte) 7);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void uploadImageReachesTheServer() throws Exception {
        // A 24-hour interval is set, and no earlier upload time is stored in this test.
        ReportDialog.uploadIntervalHours = 24;
        signIn(2, "tok-bob-2");
        UploadImageActivity up = uploadScreen();
        // 3000 bytes is well under the 5 MiB limit checked in
        // uploadChecksRunInOrderThenSizeThenCooldown.
        File image = file("DCIM/sunset.png", 3000);
        pick(up, image);
        // Only the file name, not the whole path, is shown.
        assertEquals("sunset.png", text(up, R.id.file_name));
        ((TextView) up.findViewById(R.id.edit_text_upload_title)).setText("sunset walk");
        ((TextView) up.findViewById(R.id.edit_text_upload_description)).setText("orange sky");
        row(up.findViewById(R.id.recycle_view_selected_category), 1).performClick(); // Nature
        row(up.findViewById(R.id.recycle_view_selected_language), 1).performClick(); // Hindi (the first entry is left out)
        up.findViewById(R.id.fab_upload).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing when the click returns, before the upload
        // completes.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitToast(app.getString(R.string.image_upload_success));
        assertTrue(up.isFinishing());
        // The dialog's progress reaches 100 once the upload is done.
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        // The newest status on the server is the one this upload created.
        JsonObject s = api.statuses.get(api.statuses.size() - 1).getAsJsonObject();
        // The server receives the title and description with their first letter capitalised:
        // "sunset walk" becomes "Sunset walk".
        assertEquals("Sunset walk", s.get("title").getAsString());
        assertEquals("Orange sky", s.get("description").getAsString());
        assertEquals(2, s.get("userid").getAsInt());
        // Tapping row 1 in each list sends id 2 for both categories and languages.
        assertEquals("[2]", s.get("categories").toString());
        assertEquals("[2]", s.get("languages").toString());
        // The server stores the file as "upload_" plus the new status id plus ".png", and its
        // bytes must equal the picked file's.
        assertArrayEquals(Files.readAllBytes(image.toPath()), api.uploads.get("upload_" + s.get("id").getAsInt() + ".png"));
    }

    /** A pick that gives no file path (none in the column, no column, no row, no cursor) keeps the earlier one. */
    @Test
    public void pickWithoutAPathKeepsTheEarlierImage() throws Exception {
        UploadImageActivity up = uploadScreen();
        pick(up, file("DCIM/sunset.png", 3000));
        // The four answers give a row whose value is null, a cursor without the projected column,
        // a cursor with no rows, and no cursor at all.
        List<Function<String[], Cursor>> answers = Arrays.asList(
                proj -> { MatrixCursor c = new MatrixCursor(proj); c.addRow(new Object[]{null}); return c; },
                proj -> { MatrixCursor c = new MatrixCursor(new String[]{"_display_name"}); c.addRow(new Object[]{"x.png"}); return c; },
                MatrixCursor::new,
                proj -> null);
        for (Function<String[], Cursor> answer : answers) {
            // Clearing the toasts means the check below sees only the toast from this pick.
            ShadowToast.reset();
            pick(up, answer);
            assertEquals(app.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
            assertEquals("sunset.png", text(up, R.id.file_name));
        }
    }

    /** The upload form filled in, once its lists have loaded or failed. */
    private UploadImageActivity filledAfterFailedLoad(File image) {
        UploadImageActivity up = start(UploadImageActivity.class, new Intent(app, UploadImageActivity.class));
        // The screen shows the no-connection message when either list fails to load; the storage
        // permission is granted by the calling test.
        waitFor(() -> withText(up.getWindow().getDecorView(), app.getString(R.string.no_connexion)) != null);
        pick(up, image);
        ((TextView) up.findViewById(R.id.edit_text_upload_title)).setText("sunset walk");
        ((TextView) up.findViewById(R.id.edit_text_upload_description)).setText("orange sky");
        return up;
    }

    /** A list that did not load counts as nothing chosen from it. */
    @Test
    public void uploadWithAListNotLoadedAsksForIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = file("DCIM/sunset.png", 3000);
        api.languages = null; // categories load, languages fail
        UploadImageActivity up = filledAfterFailedLoad(image);
        // The categories loaded, so one is chosen; the language list stayed empty, so no language
        // can be chosen.
        row(up.findViewById(R.id.recycle_view_selected_category), 1).performClick();
        up.findViewById(R.id.fab_upload).performClick();
        assertEquals(app.getString(R.string.select_correct_language), ShadowToast.getTextOfLatestToast());
        api.categories = null; // neither loads
        UploadImageActivity none = filledAfterFailedLoad(image);
        none.findViewById(R.id.fab_upload).performClick();
        // With both lists failed, the category check comes first, so its message is shown rather
        // than the language one.
        assertEquals(app.getString(R.string.select_category), ShadowToast.getTextOfLatestToast());
    }

    private static void clickLink(TextView tv, String phrase) {
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span is clicked only if it starts where the phrase first appears; a phrase not in
            // the text gives -1 and clicks nothing.
            if (text.getSpanStart(span) == text.toString().indexOf(phrase)) {
                span.onClick(tv);
            }
        }
    }

    @Test
    public void uploadLinksOpenWebviewOrTellOffline() {
        UploadImageActivity up = uploadScreen();
        TextView terms = up.findViewById(R.id.upload_terms);
        String[][] links = {{app.getString(R.string.policy_privacy), app.getString(R.string.policy_privacy_url)},
                {app.getString(R.string.upload_guide), app.getString(R.string.upload_guide_url)}};
        for (String[] link : links) {
            clickLink(terms, link[0]);
            Intent i = shadowOf(up).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
            // Each link opens the web view screen with its URL passed in the "url" extra.
            assertEquals(link[1], i.getStringExtra("url"));
        }
        shadowOf(up).clickMenuItem(R.id.info_web);
        assertEquals(app.getString(R.string.upload_guide_url), shadowOf(up).getNextStartedActivity().getStringExtra("url"));
        // Setting the active network to null makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickLink(terms, links[0][0]);
        assertEquals(app.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(up).clickMenuItem(R.id.info_web);
        assertEquals(app.getString(R.string.error_net), ShadowToast.getTextOfLatestToast());
        // While offline, neither the link nor the menu item starts any activity.
        assertNull(shadowOf(up).getNextStartedActivity());
    }

    @Test
    public void savedMediaListsPlaysSavesAndShares() throws Exception {
        File video = file("WhatsApp/Media/.Statuses/clip.mp4", 500);
        File image = file("WhatsApp/Media/.Statuses/photo.jpg", 400);
        // The text file is not listed, since the wait below expects exactly two rows.
        file("WhatsApp/Media/.Statuses/notes.txt", 10);
        // The image is made 60 seconds older than the video, and the list puts the video first.
        image.setLastModified(video.lastModified() - 60000);
        MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
        RecyclerView list = media.findViewById(R.id.recycler_view_media);
        waitFor(() -> list.getChildCount() == 2);
        View videoRow = list.findViewHolderForAdapterPosition(0).itemView;
        View imageRow = list.findViewHolderForAdapterPosition(1).itemView;
        // Video and image rows use different layouts, told apart here by the root view id.
        assertEquals(R.id.cardViewVideoMedia, videoRow.getId());
        assertEquals(R.id.cardViewImageMedia, imageRow.getId());

        videoRow.findViewById(R.id.imageViewImageMedia).performClick();
        // Clicking a video's thumbnail starts an activity with the video's file URI.
        assertEquals(Uri.fromFile(video), shadowOf(media).getNextStartedActivity().getData());

        imageRow.findViewById(R.id.linear_layout_download_image).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Daily Status/photo.jpg");
        // Saving copies the file into the "Daily Status" folder with the same name and bytes, then
        // shows a toast.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.save_successful_message), ShadowToast.getTextOfLatestToast());

        videoRow.findViewById(R.id.linear_layout_whatsapp_video).performClick();
        Intent wa = shadowOf(media).getNextStartedActivity();
        // Sharing a video targets one app's package, with the MIME type of the file.
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("video/mp4", wa.getType());
        Uri stream = wa.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("coders.hub.daily_status.provider", stream.getAuthority());
        // The stream is served through the app's file provider and points at a copy under "Daily
        // Status", not at the source folder.
        assertTrue(stream.getPath().endsWith("/Daily Status/clip.mp4"));

        imageRow.findViewById(R.id.linear_layout_share_image).performClick();
        Intent share = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image share sets no package, so the system lets the user choose the app.
        assertNull(share.getPackage());
        assertEquals("image/jpeg", share.getType());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Daily Status/photo.jpg"));
    }

    // ---- rules

    @Test
    public void uploadChecksRunInOrderThenSizeThenCooldown() throws Exception {
        ReportDialog.uploadIntervalHours = 24;
        signIn(2, "tok-bob-2");
        JsonObject extra = new JsonObject();
        extra.addProperty("id", 5);
        extra.addProperty("title", "Travel");
        extra.addProperty("image", "/media/ocean.png");
        // One more category is added to the list the screen loads, for the five category taps
        // below.
        api.categories.add(extra);
        UploadImageActivity up = uploadScreen();
        TextView title = up.findViewById(R.id.edit_text_upload_title);
        TextView desc = up.findViewById(R.id.edit_text_upload_description);
        View fab = up.findViewById(R.id.fab_upload);
        fab.performClick();
        // With no image picked, the image error comes before any field check.
        assertEquals(app.getString(R.string.image_upload_error), ShadowToast.getTextOfLatestToast());
        // The file is one byte over 5 MiB (5,242,881 bytes); the size check only runs after the
        // category and language checks pass.
        pick(up, file("DCIM/big.png", 5 * 1024 * 1024 + 1));
        // Each row gives a title, a description and the name of the string resource expected as
        // the toast, looked up by name below.
        String[][] steps = {{"", "", "edit_text_upload_title_error0"}, {"ab", "", "edit_text_upload_title_error"},
                {"ab?????", "", "edit_text_upload_title_error1"}, {"abc", "", "edit_text_upload_desc_error"},
                {"abc", "d", "select_category"}};
        for (String[] step : steps) {
            title.setText(step[0]);
            desc.setText(step[1]);
            fab.performClick();
            assertEquals(app.getString(app.getResources().getIdentifier(step[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        RecyclerView cats = up.findViewById(R.id.recycle_view_selected_category);
        for (int i = 0; i < 5; i++) {
            row(cats, i).performClick();
        }
        fab.performClick();
        // Five categories are rejected as too many.
        assertEquals(app.getString(R.string.select_category_max), ShadowToast.getTextOfLatestToast());
        // With four selected the category check passes, and the language check is reached next.
        row(cats, 4).performClick(); // a second tap deselects
        fab.performClick();
        assertEquals(app.getString(R.string.select_correct_language), ShadowToast.getTextOfLatestToast());
        row(up.findViewById(R.id.recycle_view_selected_language), 0).performClick();
        fab.performClick();
        // Once every field passes, the oversized file is rejected with this message.
        assertEquals("Maximum file size is allowed 5MB", ShadowToast.getTextOfLatestToast());
        // A file of exactly 5 MiB (5,242,880 bytes) passes the size check.
        pick(up, file("DCIM/small.png", 5 * 1024 * 1024));
        // The last upload is stored as 2 hours and 30 seconds ago; with a 24-hour interval 21 h 59
        // min 30 s remain, shown as "21:59" with the seconds dropped.
        new StatusPrefs(app).putLong("HOUR_TIME", System.currentTimeMillis() - 2 * 3600000L - 30000);
        fab.performClick();
        assertEquals("You can post new status after 24 hours only. Time left 21:59", ShadowToast.getTextOfLatestToast());
        int count = api.statuses.size();
        // With a 2-hour interval the 2 hours 30 seconds already passed are enough, so the upload
        // goes ahead.
        ReportDialog.uploadIntervalHours = 2;
        fab.performClick();
        waitToast(app.getString(R.string.image_upload_success));
        assertEquals(count + 1, api.statuses.size());
    }

    @Test
    public void followCountKeepsItsArithmeticWhenShortened() {
        // User 1 already follows user 2, so the 1499 added give 1500, shown as "1.5k".
        addFollowers(2, 1499); // with Alice: 1500
        signIn(1, "tok-alice-1");
        UserActivity p = profile(2, null);
        View follow = p.findViewById(R.id.button_follow_user_activity);
        // The button starts as "UnFollow" because user 1 is among user 2's followers.
        waitFor(() -> follow.isEnabled() && "UnFollow".equals(text(p, R.id.button_follow_user_activity)));
        assertEquals("1.5k", text(p, R.id.text_view_followers_count_user_activity));
        follow.performClick();
        waitFor(() -> follow.isEnabled() && "Follow".equals(text(p, R.id.button_follow_user_activity)));
        // Unfollowing leaves 1499, shown as "1.4k": the decimal is cut off, not rounded.
        assertEquals("1.4k", text(p, R.id.text_view_followers_count_user_activity));
        assertFalse(api.followers(2).contains(1));
    }

    @Test
    public void signedOutFollowAsksToSignInAndNotificationProfileGoesBackHome() {
        int follows = api.follows.size();
        UserActivity p = profile(2, "notification");
        waitFor(() -> "Follow".equals(text(p, R.id.button_follow_user_activity)));
        p.findViewById(R.id.button_follow_user_activity).performClick();
        // Signed out, the follow button opens the login screen and the server's follow list does
        // not grow.
        assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(follows, api.follows.size());
        p.onBackPressed();
        // A profile opened from a notification goes back to the main screen and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void countsAreShortenedWithMetricSuffixes() {
        // Values below 1000 are shown unchanged.
        assertEquals("999", UserActivity.formatCount(999));
        assertEquals("1.5k", UserActivity.formatCount(1500));
        // A whole thousand has no ".0": 2000 becomes "2k".
        assertEquals("2k", UserActivity.formatCount(2000));
        // 12345 becomes "12k" with no decimal part shown.
        assertEquals("12k", UserActivity.formatCount(12345));
        // The sign is kept in front of the shortened value.
        assertEquals("-1.5k", UserActivity.formatCount(-1500));
        // Long.MAX_VALUE, about 9.22 times 10 to the 18th, takes the "E" suffix and one decimal
        // place.
        assertEquals("9.2E", UserActivity.formatCount(Long.MAX_VALUE));
    }
}
