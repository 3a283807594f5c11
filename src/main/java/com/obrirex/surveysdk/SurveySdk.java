/*
 * Public entry point: a builder checks the API key and produces an instance that also becomes the
 * one getInstance returns. loadSurveys resolves the member id, saves it with the API key and asks
 * SurveyRepository for the list. openSurvey then launches an entry from that list by its index.
 */
package com.obrirex.surveysdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

public class SurveySdk {
    private static SurveySdk instance;
    private String apiKey;
    private String backgroundColor;
    private String deviceId;
    private ScreenStyle screenStyle;
    private HashMap<String, String> extras;
    private Context context;

    private SurveySdk(SurveySdkBuilder builder) {
        // A null or empty key is rejected before any field or the static instance is set, so a
        // failed build leaves the earlier instance in place.
        if (builder.apiKey == null || builder.apiKey.isEmpty()) {
            throw new IllegalArgumentException("Error : Api Key Not Provided !");
        }
        this.apiKey = builder.apiKey;
        this.context = builder.context;
        this.backgroundColor = builder.backgroundColor;
        this.deviceId = builder.deviceId;
        this.screenStyle = builder.screenStyle;
        this.extras = builder.extras;
        // Each build replaces the static instance, so getInstance returns the most recently built
        // SDK.
        instance = this;
    }

    static SurveySdk getInstance() {
        return instance;
    }

    /**
     * surveyId is an index into the list from the latest loadSurveys result. An index outside
     * that list throws IndexOutOfBoundsException.
     */
    public void openSurvey(int surveyId, ResultCallback<SurveyResponse> resultCallback) {
        SurveyRepository.launchSurvey(context, surveyId, resultCallback);
    }

    public void loadSurveys(ResultCallback<List<Survey>> resultCallback) {
        if (deviceId == null || deviceId.isEmpty()) {
            // Falls back to the Android ID and keeps it in deviceId for later calls and
            // getDeviceId.
            deviceId = DeviceUtils.getAndroidId(context);
        }
        SurveyPreferences pref = new SurveyPreferences(context,
                true);

        // The device id is saved as the member id and the API key as the app id, and the same id
        // is then sent as MEMBER_ID.
        pref.saveCredentials(deviceId, apiKey);
        SurveyRepository.fetchSurveyList(apiKey, deviceId, resultCallback);
    }

    String getBackgroundColor() {
        return backgroundColor;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getApiKey() {
        return apiKey;
    }

    HashMap<String, String> getExtras() {
        return extras;
    }

    ScreenStyle getScreenStyle() {
        return screenStyle;
    }

    /**
     * backgroundColor, deviceId and extras have no setters here, so they reach SurveySdk as null.
     */
    public static class SurveySdkBuilder {
        private String apiKey;
        private String backgroundColor;
        private String deviceId;
        private ScreenStyle screenStyle;
        private HashMap<String, String> extras;
        private Context context;

        public SurveySdkBuilder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public SurveySdkBuilder setScreenStyle(ScreenStyle screenStyle) {
            this.screenStyle = screenStyle;
            return this;
        }

        public SurveySdk build() {
            return new SurveySdk(this);
        }
    }
}
