package com.obrirex.surveysdk;

import static coders.hub.daily_status.JobTest.text;
import static coders.hub.daily_status.JobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {
    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start();
    }

    @Test
    public void surveyListShowsOneRowPerSurveyAndRefreshes() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Travel", text(row, R.id.text_view_item_payout_name));
        assertEquals("Duration: 20 mins", text(row, R.id.text_view_item_payout_account));
        assertEquals("Paytm Cash", text(row, R.id.text_view_item_payout_method));

        // Pull to refresh loads again: with no surveys left, the empty image and the toast show.
        server.surveys = new JsonArray();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> activity.findViewById(R.id.imageView_empty).getVisibility() == View.VISIBLE);
        assertEquals("No survey available right now. Try Later!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingASurveyHandsItsResultToTheCaller() throws Exception {
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.text_view_item_payout_points).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MphActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://portal.survey-host.example/survey/101", started.getStringExtra("survey_url"));

        final SurveyResponse[] result = new SurveyResponse[1];
        SurveySdk.getInstance().openSurvey(0, r -> result[0] = r);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MphActivity> survey = Robolectric.buildActivity(MphActivity.class, intent).setup();
        WebView web = survey.get().findViewById(R.id.main_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://portal.survey-host.example/survey/101?"));

        bridge(web).complete("TX101", "25", "complete");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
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
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        assertNotNull(bridge);
        return (MphActivity.JsBridge) bridge;
    }

    @Test
    public void surveyScreenWithoutUrlListsTheSurveysAndOpensTheTappedOne() {
        new SurveySdk.SurveySdkBuilder(RuntimeEnvironment.getApplication(), "KEY1")
                .setScreenStyle(ScreenStyle.FULL_SCREEN).build();
        MphActivity activity = Robolectric.buildActivity(MphActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.survey_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Survey Category : Shopping", text(row, R.id.survey_category));
        assertEquals("Length of Interview : 15 Minutes", text(row, R.id.loi));
        assertEquals("Survey Category : Registration", text(list.getChildAt(3), R.id.survey_category));

        list.performItemClick(list.getChildAt(2), 2, 2);
        WebView web = activity.findViewById(R.id.main_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://portal.survey-host.example/survey/103?"));
    }

    @Test
    public void buildingWithoutApiKeyFails() {
        try {
            new SurveySdk.SurveySdkBuilder(RuntimeEnvironment.getApplication(), "").build();
            fail("built without a key");
        } catch (IllegalArgumentException e) {
            assertEquals("Error : Api Key Not Provided !", e.getMessage());
        }
    }
}
