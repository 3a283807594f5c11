/*
 * Fetches the survey list from the server, parses it into Survey objects kept in one static list,
 * and launches a chosen survey from that list. fetchSurveyList posts the API key and member id
 * through HttpRequestTask. On success parseSurveys refills the shared list and hands it to the
 * caller, and on error the caller gets a new empty list. launchSurvey finds a survey by its index
 * in that list and keeps the result callback statically for getCallback to return.
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SurveyRepository {

    private static final String SURVEYS_URL = "https://surveys.service.example/survey_route/get_surveys";

    private static ResultCallback<SurveyResponse> callback;
    /**
     * Shared by all fetches: each parse clears and refills this same instance, which is also the
     * list object handed to callers.
     */
    private static ArrayList<Survey> surveys = new ArrayList<>();

    static ResultCallback<SurveyResponse> getCallback() {
        return callback;
    }

    static void launchSurvey(Context context, int surveyId, ResultCallback<SurveyResponse> callBack) {
        // The callback is stored before the list lookup, so it is replaced even when an
        // out-of-range index makes the lookup throw.
        SurveyRepository.callback = callBack;
        MphActivity.start(context, surveys.get(surveyId).surveyUrl, surveyId);
    }

    static void fetchSurveyList(String apiKey, String deviceId, final ResultCallback<List<Survey>> callback) {
        // Builds a form-encoded body such as KEY=abc&MEMBER_ID=123, with Uri.Builder
        // percent-encoding any reserved characters.
        final String postParams = new Uri.Builder()
                .appendQueryParameter("KEY", apiKey)
                .appendQueryParameter("MEMBER_ID", deviceId)
                .build().getEncodedQuery();
        HttpRequestTask task = new HttpRequestTask(SURVEYS_URL, HttpRequestTask.Method.POST, postParams, new HttpRequestTask.ResponseCallback() {
            @Override
            public void onSuccess(String apiResponse, int requestId) {
                parseSurveys(apiResponse, callback);
            }

            // Called on the worker thread when the request fails: the caller gets an empty list on
            // the main thread.
            @Override
            public void onError(String apiResponse, int requestId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new ArrayList<Survey>());
                    }
                });
            }
        }, 1);
        // onSuccess is reached from onPostExecute on the main thread, so parseSurveys and the
        // caller's result also run there.
        task.execute();
    }

    static ArrayList<Survey> getSurveys() {
        return surveys;
    }

    private static void parseSurveys(String apiResponse, ResultCallback<List<Survey>> callback) {
        // Clearing first means an empty or failed response leaves no entries from the previous
        // fetch.
        surveys.clear();
        try {
            JSONObject jsonObj = new JSONObject(apiResponse);
            if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                JSONArray surveysData = jsonObj.getJSONArray("data");
                for (int i = 0; i < surveysData.length(); i++) {
                    Survey survey = new Survey();
                    // The id equals the item's index in data, which is how launchSurvey finds it
                    // again.
                    survey.setSurveyId(i);
                    JSONObject item = (JSONObject) surveysData.get(i);
                    if (item.has("is_register")) {
                        // Registration items keep only url, and getString throws if url is absent,
                        // ending the whole loop through the catch.
                        survey.setRegister(true);
                        survey.setSurveyUrl(item.getString("url"));
                        surveys.add(survey);
                        continue;
                    }
                    if (item.has("url")) {
                        survey.setSurveyUrl(item.getString("url"));
                    }
                    if (item.has("routed_survey") && item.getInt("routed_survey") == 1) {
                        survey.setRoutedSurvey(true);
                    }

                    if (item.has("payload")) {
                        JSONObject payload = item.getJSONObject("payload");
                        if (payload.has("points")) {
                            survey.setPoints(payload.getInt("points"));
                        }
                        if (payload.has("research_category")) {
                            survey.setSurveyCategory(payload.getString("research_category"));
                        }
                        if (payload.has("estimated_loi")) {
                            // loi is read as an int and stored as its text, so 15 becomes "15".
                            survey.setLoi(String.valueOf(payload.getInt("estimated_loi")));
                        }
                        if (payload.has("transaction_id")) {
                            survey.setTransactionId(payload.getString("transaction_id"));
                        }
                    }

                    surveys.add(survey);
                }
            } else {
                Log.i("Response", "got response no data<<<>>>" + apiResponse);
            }
        } catch (final JSONException e) {
            // A parse failure keeps the items added before it, so the caller still receives a
            // partial list.
            Log.i("Response", "got response error<<<>>>" + e.getMessage());
            e.printStackTrace();
        }
        callback.onResult(surveys);
    }

}
