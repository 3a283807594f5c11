/*
 * Exercises the survey feature against a SurveyServer started fresh for each test. SurveyActivity
 * loads and lists the surveys and, on a tap, starts MphActivity with the survey's survey_url.
 * MphActivity either loads that URL in its main WebView or, started without one, lists the surveys
 * itself. The page reports back through a JavaScript object named Android, and its result reaches
 * the callback given to SurveySdk.openSurvey. The tests that start MphActivity directly build the
 * SDK with SurveySdkBuilder first. They fire WebView callbacks, broadcasts and activity results by
 * hand and read the outcome from Robolectric shadows.
 */
package com.obrirex.surveysdk;

import static coders.hub.daily_status.JobTest.text;
import static coders.hub.daily_status.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import coders.hub.daily_status.R;
import coders.hub.daily_status.ui.Activities.SurveyActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.Hosts;
import stubs.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so a change such as emptying its surveys does not carry into the
        // next test.
        server = SurveyServer.start();
    }

    @Test
    public void surveyListShowsOneRowPerSurveyAndRefreshes() throws Exception {
        // setup() takes the activity through create, start and resume, which starts the list load.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // The load is asynchronous, so the test waits for an adapter and at least one laid-out
        // row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 1 is the second survey; its name, duration and payout method are bound to the payout
        // text views.
        View row = list.getChildAt(1);
        assertEquals("Travel", text(row, R.id.text_view_item_payout_name));
        assertEquals("Duration: 20 mins", text(row, R.id.text_view_item_payout_account));
        assertEquals("Paytm Cash", text(row, R.id.text_view_item_payout_method));

        // Pull to refresh loads again: with no surveys left, the empty image and the toast show.
        server.surveys = new JsonArray();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter,
        // so reflection fetches it; onRefresh then runs the same reload a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> activity.findViewById(R.id.imageView_empty).getVisibility() == View.VISIBLE);
        assertEquals("No survey available right now. Try Later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void surveyListThatCannotLoadShowsNoSurveys() {
        // With this route the list request does not reach the server, so the screen ends with the
        // empty image shown and the progress bar gone.
        Hosts.route("example", 1);
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.imageView_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void openingASurveyHandsItsResultToTheCaller() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        waitFor(() -> list.getChildCount() > 0);
        // Tapping the points view of the first row starts MphActivity with survey 101's URL.
        list.getChildAt(0).findViewById(R.id.text_view_item_payout_points).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MphActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://portal.survey-host.example/survey/101", started.getStringExtra("survey_url"));

        // A one-element array, because the lambda can only write through an effectively final
        // holder.
        final SurveyResponse[] result = new SurveyResponse[1];
        // openSurvey starts its screen from the application context, so the intent is read from
        // the application's shadow.
        SurveySdk.getInstance().openSurvey(0, r -> result[0] = r);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MphActivity> survey = Robolectric.buildActivity(MphActivity.class, intent).setup();
        WebView web = survey.get().findViewById(R.id.main_webview);
        assertEquals("https://portal.survey-host.example/survey/101", shadowOf(web).getLastLoadedUrl());

        // A completion without points reports nothing and leaves the survey open.
        bridge(web).complete("TX101", "", "complete");
        // Runs main-looper tasks due within the next 10 seconds, so whatever the bridge call posts
        // has run before the checks.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(result[0]);
        assertFalse(survey.get().isFinishing());

        bridge(web).complete("TX101", "25", "complete");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Points arrive as the string "25" and come back as the int 25, together with the
        // transaction id and the status.
        assertEquals("SurveyResponse{transactionID='TX101', status='complete', points=25}", result[0].toString());
        assertTrue(survey.get().isFinishing());

        // An end status hands that status with no points.
        SurveySdk.getInstance().openSurvey(1, r -> result[0] = r);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        survey = Robolectric.buildActivity(MphActivity.class, intent).setup();
        bridge(survey.get().findViewById(R.id.main_webview)).complete("TX102", "40", "quota_full");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("SurveyResponse{transactionID='null', status='quota_full', points=0}", result[0].toString());
    }

    private static MphActivity.JsBridge bridge(WebView web) {
        // The object registered under the name Android is the bridge the page calls; if it is not
        // registered, the test fails here rather than with a null pointer later.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge);
        return (MphActivity.JsBridge) bridge;
    }

    @Test
    public void surveyScreenWithoutUrlListsTheSurveysAndOpensTheTappedOne() {
        // The SDK is built with key KEY1 and the full-screen style before the screen is created.
        new SurveySdk.SurveySdkBuilder(RuntimeEnvironment.getApplication(), "KEY1")
                .setScreenStyle(ScreenStyle.FULL_SCREEN).build();
        // Started with no intent extras, so there is no survey_url and the screen lists the
        // surveys instead.
        MphActivity activity = Robolectric.buildActivity(MphActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.survey_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // Each row shows the survey's category and its length of interview, each after its label.
        assertEquals("Survey Category : Shopping", text(row, R.id.survey_category));
        assertEquals("Length of Interview : 15 Minutes", text(row, R.id.loi));
        assertEquals("Survey Category : Registration", text(list.getChildAt(3), R.id.survey_category));

        // Clicking the row at position 2 loads survey 103 in the same screen's WebView.
        list.performItemClick(list.getChildAt(2), 2, 2);
        WebView web = activity.findViewById(R.id.main_webview);
        assertEquals("https://portal.survey-host.example/survey/103", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds the SDK, then starts MphActivity on the given URL, for the tests that work with one
     * open survey.
     */
    private static MphActivity survey(String url) {
        new SurveySdk.SurveySdkBuilder(RuntimeEnvironment.getApplication(), "KEY1")
                .setScreenStyle(ScreenStyle.FULL_SCREEN).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MphActivity.class).putExtra("survey_url", url);
        return Robolectric.buildActivity(MphActivity.class, intent).setup().get();
    }

    @Test
    public void onlyTheSdksPagesGetTheDevice() {
        WebView web = survey("https://portal.survey-host.example/survey/101").findViewById(R.id.main_webview);
        final String[] answer = new String[1];
        // A camera request from another host; the answer, grant or deny, is recorded in answer.
        web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://panel.other-surveys.example/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answer[0] = "granted"; }
            public void deny() { answer[0] = "denied"; }
        });
        assertEquals("denied", answer[0]);

        final boolean[] located = new boolean[2];
        // Slot 0 records the answer for the portal host and slot 1 the answer for the other host;
        // location is allowed only for the portal.
        GeolocationPermissions.Callback callback = (origin, allow, retain) ->
                located[origin.contains("portal") ? 0 : 1] = allow;
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://portal.survey-host.example/", callback);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://panel.other-surveys.example/", callback);
        assertTrue(located[0]);
        assertFalse(located[1]);
    }

    @Test
    public void surveyPageStaysThroughNetworkChanges() {
        String page2 = "https://portal.survey-host.example/survey/101?page=2";
        WebView web = survey("https://portal.survey-host.example/survey/101").findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Reported as finished but never loaded through loadUrl, so page2 shows as the last loaded
        // URL only if the screen reloads it.
        client.onPageFinished(web, page2);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A connected wifi network, set so the screen finds itself online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        // Wifi turning on while online reloads nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // Runs the broadcast's receivers; the last loaded URL stays the first survey URL, so
        // nothing was reloaded.
        ShadowLooper.idleMainLooper();
        assertEquals("https://portal.survey-host.example/survey/101", shadowOf(web).getLastLoadedUrl());

        // Offline the offline page shows; back online the survey page comes back.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(MphActivity.NO_INTERNET, shadowOf(web).getLastLoadedUrl());
        // The offline page finishing does not replace the remembered page: back online, the screen
        // reloads page2, the last survey page that finished.
        client.onPageFinished(web, MphActivity.NO_INTERNET);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(page2, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pickerClosedWithoutAFileHandsThePageNone() {
        MphActivity activity = survey("https://portal.survey-host.example/survey/101");
        WebView web = activity.findViewById(R.id.main_webview);
        final Uri[][] files = new Uri[1][];
        // Null file-chooser params; the callback stores what the page would be handed.
        web.getWebChromeClient().onShowFileChooser(web, value -> files[0] = value, null);
        // The picker returns OK with no data intent, and the page is handed an empty array rather
        // than null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(0, files[0].length);
    }

    @Test
    public void unsubscribeLinkOpensOnceInTheSurveyView() {
        String unregister = "https://portal.survey-host.example/register/unregister";
        MphActivity activity = survey("https://portal.survey-host.example/survey/101");
        WebView strip = activity.findViewById(R.id.unsubscribe_webview);
        // The strip loads its own page when the screen opens; own keeps that URL for the check at
        // the end.
        String own = shadowOf(strip).getLastLoadedUrl();
        // Both callbacks are fired as a real navigation to the unregister page would fire them.
        shadowOf(strip).getWebViewClient().onPageStarted(strip, unregister, null);
        shadowOf(strip).getWebViewClient().onPageFinished(strip, unregister);
        // The unregister page is loaded in the main survey view, and the strip's last load is
        // still its own URL.
        assertEquals(unregister, shadowOf((WebView) activity.findViewById(R.id.main_webview)).getLastLoadedUrl());
        assertEquals(own, shadowOf(strip).getLastLoadedUrl());
    }

    @Test
    public void buildingWithoutApiKeyFails() {
        try {
            // An empty key is refused at build with this IllegalArgumentException; fail runs only
            // if build returns.
            new SurveySdk.SurveySdkBuilder(RuntimeEnvironment.getApplication(), "").build();
            fail("built without a key");
        } catch (IllegalArgumentException e) {
            assertEquals("Error : Api Key Not Provided !", e.getMessage());
        }
    }
}
