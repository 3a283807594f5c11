/*
 * Wraps the private "sr_sdk" SharedPreferences store that holds the member id, app id, a gcm key
 * and an upload flag. Any instance can read, but each write method needs an instance built with
 * needEditor true and throws IllegalArgumentException otherwise. Writes are committed
 * asynchronously with apply().
 */
package com.obrirex.surveysdk;

import android.content.Context;
import android.content.SharedPreferences;

class SurveyPreferences {

    private final int mode = Context.MODE_PRIVATE;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    SurveyPreferences(Context context, boolean needEditor) {
        prefs = context.getSharedPreferences("sr_sdk", mode);
        if (needEditor) {
            this.editor = prefs.edit();
        }
    }

    String getMemberId() {
        return prefs.getString("memid", null);
    }

    void saveGcmKey(final String key) {
        if (editor == null)
            throw new IllegalArgumentException("Start Pref in Editable mode");
        if (key != null)
            editor.putString("gcm_key", key).apply();
    }

    void saveCredentials(final String memberId, final String appId) {
        if (editor == null)
            throw new IllegalArgumentException("Start Pref in Editable mode");
        // The app id is written only when memberId is non-null, while memid is written either way,
        // and the single apply() on the next line commits both pending puts.
        if (memberId != null)
            editor.putString("appid", appId);

        editor.putString("memid", memberId).apply();
    }

    void setKeyUploaded(boolean status) {
        if (editor == null)
            throw new IllegalArgumentException("Start Pref in Editable mode");
        editor.putBoolean("is_key_uploaded", status).apply();
    }

    String getAppId() {
        return prefs.getString("appid", null);
    }

    /**
     * Without an editor this silently does nothing rather than throwing like the write methods.
     */
    void clearPrefs() {
        if (null != editor)
            editor.clear().apply();
    }
}
