/*
 * Robolectric tests of the account screens and the push service, run against the api server object
 * inherited from JobTest; the tests read and replace its supports, withdrawals and devices lists.
 * Screens are started with Robolectric and driven through real views and clicks. They are checked
 * through view text, TextInputLayout errors, the latest toast and the next started intent.
 * Asynchronous work is awaited with waitFor on a condition. The push tests build
 * NotifFirebaseMessagingService directly and read the posted notification back from the shadow
 * NotificationManager by its id.
 */
package coders.hub.daily_status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;

import coders.hub.daily_status.services.NotifFirebaseMessagingService;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /**
     * Writes a file of the given number of zero bytes, creating the folder first, so the cache
     * size shown is predictable.
     */
    private static void fill(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * Pops the next activity intent the shadow recorded, or null when none was started.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    /** The text of the latest toast and its style: "+" success, "-" error. */
    private static String toast() {
        // The prefix is read from the text of the toast's own TextView, which starts with the
        // style symbol. The toast's plain text then follows "+", "-", or "?" for any other start.
        String shown = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        return (shown.startsWith("\u2714") ? "+" : shown.startsWith("\u2716") ? "-" : "?") + ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until the list has laid out at least one row, so callers can read getChildAt(0).
     */
    private static RecyclerView rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    // ---- 1. Settings

    @Test
    public void settingsShowAndStoreChoicesAndOpenPolicyAndContact() throws Exception {
        // 1024 bytes in the internal cache plus 512 in the external one make 1536 bytes, shown as
        // 1.5 KB.
        fill(app().getCacheDir(), "a.bin", 1024);
        fill(app().getExternalCacheDir(), "b.bin", 512);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(str(R.string.label_cache) + " 1.5 KB", text(settings, R.id.text_view_cache_value));
        assertEquals("1.0", text(settings, R.id.text_view_version));
        Switch notifications = settings.findViewById(R.id.switch_button_notification);
        assertTrue(notifications.isChecked());
        // Switching off stores "false" under "notifications", and a fresh settings screen reads it
        // back unchecked.
        notifications.performClick();
        assertEquals("false", new StatusPrefs(app()).getString("notifications"));
        assertFalse(((Switch) Robolectric.setupActivity(SettingsActivity.class)
                .findViewById(R.id.switch_button_notification)).isChecked());

        // After clearing, both cache folders count as empty, shown as "0 Byte".
        settings.findViewById(R.id.linear_layout_clea_cache).performClick();
        assertEquals(str(R.string.label_cache) + " 0 Byte", text(settings, R.id.text_view_cache_value));
        settings.findViewById(R.id.linearLayout_policy_privacy).performClick();
        assertEquals(PolicyActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.linearLayout_contact_us).performClick();
        assertEquals(SupportActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    // ---- 2. Privacy policy and web pages

    @Test
    public void policyShowsTextAndWebviewLoadsTheFaqUrl() {
        PolicyActivity policy = Robolectric.setupActivity(PolicyActivity.class);
        assertEquals(str(R.string.policy_text), text(policy, R.id.text_view_policy));

        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        // Opens the FAQ through the clickable span in the support screen's terms text.
        clickFaq(support);
        WebviewActivity web = start(WebviewActivity.class, next(support));
        // The WebView receives the faq_url resource unchanged.
        assertEquals(str(R.string.faq_url), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static void clickFaq(Activity support) {
        TextView terms = support.findViewById(R.id.upload_terms);
        Spanned spanned = (Spanned) terms.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Checks that the first span covers exactly the faq_tutorials text before clicking it.
        assertEquals(str(R.string.faq_tutorials), spanned.subSequence(spanned.getSpanStart(spans[0]),
                spanned.getSpanEnd(spans[0])).toString());
        spans[0].onClick(terms);
    }

    // ---- 3. Support

    @Test
    public void supportSendsTheSignedInUsersMessage() {
        // Signs in as user 1, whose id the app puts in front of the message.
        signIn(1, "tok-alice-1");
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        type(support, R.id.support_input_email, "alice@mail.example");
        type(support, R.id.support_input_name, "Alice");
        type(support, R.id.support_input_message, "  The app is great, thanks!  ");
        support.findViewById(R.id.support_button).performClick();
        // The screen finishes after a successful send, and waitFor waits for that.
        waitFor(support::isFinishing);
        JsonObject sent = api.supports.get(0).getAsJsonObject();
        assertEquals("alice@mail.example", sent.get("email").getAsString());
        assertEquals("Alice", sent.get("name").getAsString());
        // The message arrives trimmed, preceded by "User ID:- 1" and two line breaks.
        assertEquals("User ID:- 1<br><br>The app is great, thanks!", sent.get("message").getAsString());
        assertEquals("+" + str(R.string.message_sended), toast());
    }

    @Test
    public void supportRules() {
        SupportActivity support = Robolectric.setupActivity(SupportActivity.class);
        // as typed: each field shows its own error, and loses it once valid
        type(support, R.id.support_input_email, "alice@mail");
        // This address is refused, and the full address on the next line clears the error.
        assertEquals(str(R.string.error_mail_valide), error(support, R.id.support_input_layout_email));
        type(support, R.id.support_input_email, "alice@mail.example");
        assertNull(error(support, R.id.support_input_layout_email));
        // The name error shows for " Al ", which is two letters once trimmed.
        type(support, R.id.support_input_name, " Al ");
        assertEquals(str(R.string.error_short_value_name), error(support, R.id.support_input_layout_name));
        type(support, R.id.support_input_message, "Too short");
        assertEquals(str(R.string.error_short_value), error(support, R.id.support_input_layout_message));
        // on send: the first failing field (email, name, message) shows its error and nothing is sent
        type(support, R.id.support_input_name, "Alice");
        // With email and name valid, sending stops at the message, which still holds "Too short",
        // and the name field shows no error.
        support.findViewById(R.id.support_button).performClick();
        assertEquals(str(R.string.error_short_value), error(support, R.id.support_input_layout_message));
        assertNull(error(support, R.id.support_input_layout_name));
        // Gives any request time to be made; the empty supports list then proves none was.
        settle(300);
        assertEquals(0, api.supports.size());
        // a failing server (its message store broken) shows the error and keeps the form open
        api.supports = null;
        // The supports list was set to null just above, so the server's handler fails and the app
        // reports a connection error toast while the form stays open.
        type(support, R.id.support_input_message, "Hello, a question about points");
        support.findViewById(R.id.support_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("-" + str(R.string.no_connexion), toast());
        assertFalse(support.isFinishing());
        // the FAQ link offline shows the network error and opens nothing
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the FAQ span reports error_net and starts no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickFaq(support);
        assertEquals("-" + str(R.string.error_net), toast());
        assertNull(next(support));
    }

    // ---- 4. Withdrawal request

    @Test
    public void requestSendsTheChosenMethodAndDetails() {
        signIn(1, "tok-alice-1");
        RequestActivity request = Robolectric.setupActivity(RequestActivity.class);
        ((Spinner) request.findViewById(R.id.spinner_payments_methode)).setSelection(2);
        type(request, R.id.payments_details_input_input, " DE00 1234 5678 ");
        request.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Index 1, because the withdrawals list already holds one record for user 1, the one the
        // payouts test reads.
        JsonObject w = api.withdrawals.get(1).getAsJsonObject();
        assertEquals(1, w.get("user").getAsInt());
        // Position 2 of the method spinner is sent as "Bank transfer".
        assertEquals("Bank transfer", w.get("method").getAsString());
        // The account details are sent trimmed.
        assertEquals("DE00 1234 5678", w.get("account").getAsString());
        assertEquals("+Your request for $7.00 was sent", toast());
    }

    @Test
    public void requestRules() {
        signIn(2, "tok-bob-2");
        RequestActivity request = Robolectric.setupActivity(RequestActivity.class);
        // Four characters after trimming are refused before any request, while five reach the
        // server in the next step.
        type(request, R.id.payments_details_input_input, "  abcd ");
        request.findViewById(R.id.send_button).performClick();
        assertEquals("-" + str(R.string.error_short_value), toast());
        ShadowToast.reset();
        // a refusal (code other than 200) shows the server's message as an error
        type(request, R.id.payments_details_input_input, "abcde");
        request.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // User 2 is refused by the server for too few points; the toast shows the server's message
        // and no record is added.
        assertEquals("-You need at least 500 points; you have 100", toast());
        assertEquals(1, api.withdrawals.size());
        // a failing server (its withdrawal store broken) shows the error
        api.withdrawals = null;
        // As in the support test, the null store set above makes the server fail, giving the
        // no_connexion toast.
        ShadowToast.reset();
        request.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("-" + str(R.string.no_connexion), toast());
    }

    // ---- 5. Withdrawals

    @Test
    public void payoutsShowTheSignedInUsersWithdrawalsAndRefresh() throws Exception {
        signIn(1, "tok-alice-1");
        PayoutsActivity payouts = Robolectric.setupActivity(PayoutsActivity.class);
        RecyclerView list = rows(payouts, R.id.recycler_view_image_payout);
        View row = list.getChildAt(0);
        assertEquals("$5.00 - Paid", text(row, R.id.text_view_item_payout_name));
        assertEquals("alice@mail.example", text(row, R.id.text_view_item_payout_account));
        assertEquals("PayPal", text(row, R.id.text_view_item_payout_method));
        assertEquals("500", text(row, R.id.text_view_item_payout_points));

        // Copied so that changing "state" leaves the original record untouched; the list then
        // holds two records for user 1.
        JsonObject w = api.withdrawals.get(0).getAsJsonObject().deepCopy();
        w.addProperty("state", "Pending");
        api.withdrawals.add(w);
        // Pulling down refreshes the list, which then shows both records.
        pullDown(payouts.findViewById(R.id.swipe_refreshl_image_payout));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }


    @Test
    public void payoutsRules() {
        // not signed in: the server refuses, the error layout shows; retry after signing in loads the rows
        PayoutsActivity payouts = start(PayoutsActivity.class,
                new Intent(app(), PayoutsActivity.class).putExtra("from", "notification"));
        // Started with "from" = "notification", which changes where back and up lead.
        View errorLayout = payouts.findViewById(R.id.linear_layout_page_error);
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        signIn(1, "tok-alice-1");
        // Retry reloads with the new sign-in, so rows appear and the error layout hides.
        payouts.findViewById(R.id.button_try_again).performClick();
        rows(payouts, R.id.recycler_view_image_payout);
        assertEquals(View.GONE, errorLayout.getVisibility());
        // opened from a notification: back and up open MainActivity
        payouts.onBackPressed();
        // Opened from a notification, leaving starts MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), next(payouts).getComponent().getClassName());
        assertTrue(payouts.isFinishing());
        PayoutsActivity up = start(PayoutsActivity.class,
                new Intent(app(), PayoutsActivity.class).putExtra("from", "notification"));
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), next(up).getComponent().getClassName());
        // none: the empty image
        signIn(2, "tok-bob-2");
        // User 2 has no withdrawals, so the empty image shows; opened normally, back starts no
        // other screen.
        PayoutsActivity empty = Robolectric.setupActivity(PayoutsActivity.class);
        waitFor(() -> empty.findViewById(R.id.imageView_empty_payout).getVisibility() == View.VISIBLE);
        empty.onBackPressed();
        assertNull(next(empty));
    }

    // ---- 6. Earnings

    @Test
    public void earningsShowTheSignedInUsersRewards() {
        signIn(1, "tok-alice-1");
        EarningActivity earnings = Robolectric.setupActivity(EarningActivity.class);
        RecyclerView list = rows(earnings, R.id.recycler_view_earning);
        // User 1 has three reward rows, and the first is checked field by field.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Status of the week", text(row, R.id.text_view_label_transaction_item));
        assertEquals("300", text(row, R.id.text_view_points_transaction_item));
        assertEquals("$3.00", text(row, R.id.text_view_amount_transaction_item));
        assertEquals("2024-05-03", text(row, R.id.text_view_created_transaction_item));
    }

    // ---- 7. Push notifications

    /** Hands the service a push with the given data; returns the posted notification (or null). */
    private Notification push(String... data) {
        // Every push carries these defaults; the pairs passed in are added after them and
        // overwrite any default with the same key.
        Bundle bundle = new Bundle();
        bundle.putString("title", "Hello");
        bundle.putString("message", "Something new");
        bundle.putString("image", api.baseUrl() + "/media/sunrise.png");
        bundle.putString("icon", api.baseUrl() + "/media/avatar_red.png");
        // data holds key and value pairs, so its length must be even.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(NotifFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification back by the id passed in the push, and returns null when none was
        // posted. Every caller must pass "id", or parseInt fails.
        return shadowOf(nm).getNotification(Integer.parseInt(bundle.getString("id")));
    }

    /** The screen the notification's tap opens (the last intent of its stack). */
    private static Intent tap(Notification n) {
        // The pending intent may start a stack of screens, and the screen on top is the last one.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static String screen(Intent i) {
        // For a component short name ".ui.Activities.UserActivity", this leaves "UserActivity".
        return i.getComponent().getShortClassName().replace(".ui.Activities.", "");
    }

    @Test
    public void statusPushesOpenTheScreenOfTheirKind() {
        // The screens array runs parallel to kinds, so the unknown kind "other" opens
        // VideoActivity.
        String[] kinds = {"image", "video", "quote", "gif", "other"};
        String[] screens = {"ImageActivity", "VideoActivity", "QuoteActivity", "GifActivity", "VideoActivity"};
        for (int k = 0; k < kinds.length; k++) {
            // Each kind gets its own id from 10 to 14, so the notifications don't replace each
            // other and can each be read back.
            Notification n = push("type", "status", "id", String.valueOf(10 + k), "kind", kinds[k],
                    "status_title", "Sunrise", "status_description", "Morning", "status_review", "true",
                    "status_comment", "false", "status_comments", "3", "status_downloads", "4", "status_views", "5",
                    "status_user", "Alice", "status_userid", "1", "status_font", "2", "status_type", "image/png",
                    "status_extension", "png", "status_thumbnail", "/t.png", "status_original", "/o.png",
                    "status_color", "#ff0000", "status_userimage", "/u.png", "status_created", "2024-05-03",
                    "status_tags", "sun", "status_like", "6", "status_love", "7", "status_woow", "8",
                    "status_angry", "9", "status_sad", "10", "status_haha", "11");
            assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Something new", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Bundle x = tap(n).getExtras();
            assertEquals(screens[k], screen(tap(n)));
            assertEquals("notification", x.getString("from"));
            assertEquals(10 + k, x.getInt("id"));
            assertEquals(kinds[k], x.getString("kind"));
            assertEquals("Sunrise", x.getString("title"));
            assertTrue(x.getBoolean("review"));
            // Read with a default of true, so false proves that the value "false" was passed on.
            assertFalse(x.getBoolean("comment", true));
            assertEquals(1, x.getInt("userid"));
            assertEquals(2, x.getInt("font"));
            assertEquals(11, x.getInt("haha"));
            assertEquals("/o.png", x.getString("original"));
        }
    }

    @Test
    public void otherPushesOpenTheirScreensUnlessSwitchedOff() {
        // Category, user, link and payment pushes each open their own screen, with extras taken
        // from the push data.
        Notification n = push("type", "category", "id", "4", "title_category", "Nature", "status_category", "/c.png");
        assertEquals("CategoryActivity", screen(tap(n)));
        assertEquals(4, tap(n).getIntExtra("id", 0));
        assertEquals("Nature", tap(n).getStringExtra("title"));
        assertEquals("notification", tap(n).getStringExtra("from"));

        n = push("type", "user", "id", "2", "name_user", "Bob", "image_user", "/b.png");
        assertEquals("UserActivity", screen(tap(n)));
        assertEquals(2, tap(n).getIntExtra("id", 0));
        assertEquals("Bob", tap(n).getStringExtra("name"));
        assertEquals("/b.png", tap(n).getStringExtra("image"));

        // A link on the server's own address opens inside WebviewActivity.
        n = push("type", "link", "id", "20", "link", api.baseUrl() + "/news");
        assertEquals("WebviewActivity", screen(tap(n)));
        assertEquals(api.baseUrl() + "/news", tap(n).getStringExtra("url"));
        // These two outside links go to the system with ACTION_VIEW and no component.
        for (String link : new String[]{"https://www.youtube.com/watch?v=1", "https://play.google.com/store/apps"}) {
            n = push("type", "link", "id", "21", "link", link);
            assertEquals(Intent.ACTION_VIEW, tap(n).getAction());
            assertEquals(link, tap(n).getDataString());
            assertNull(tap(n).getComponent());
        }

        n = push("type", "payment", "id", "30");
        assertEquals("PayoutsActivity", screen(tap(n)));
        assertEquals("notification", tap(n).getStringExtra("from"));
        // The payment notification carries a big picture, taken from the default "image" address.
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));

        // With notifications switched off in settings, the push posts nothing.
        new StatusPrefs(app()).putString("notifications", "false");
        assertNull(push("type", "payment", "id", "31"));
    }

    // Such as a console notification while the app is in front.
    @Test
    public void pushWithoutTypeShowsNothing() {
        // The push has only an id and no "type", so nothing is posted.
        assertNull(push("id", "40"));
    }

    // ---- 8. Token

    @Test
    public void newTokenIsRegisteredAtTheServer() {
        // The token passed to onNewToken must reach the server's devices list.
        Robolectric.buildService(NotifFirebaseMessagingService.class).create().get().onNewToken("token-42");
        waitFor(() -> api.devices.contains(new JsonPrimitive("token-42")));
    }
}
