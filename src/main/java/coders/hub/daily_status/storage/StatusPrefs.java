/*
 * Wraps one private preferences file with typed get and put pairs that callers address by their
 * own key strings, such as LOGGED, ID_USER and TOKEN_USER. Each getter supplies a fixed default,
 * so callers never see null. Each setter commits its change on its own with apply.
 */
package coders.hub.daily_status.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and small state, in one SharedPreferences file. An unset key reads as "",
 * 0 or false.
 */
public class StatusPrefs {
    private static final String PREFS_NAME = "status_prefs";
    private final SharedPreferences preferences;

    public StatusPrefs(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // The "" default lets callers call equals on the result without a null check, as
        // EarningActivity does with LOGGED.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // Each put opens its own editor, so several keys written in a row are applied one at a
        // time rather than as a batch.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * After removal, the getters return their defaults again.
     */
    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
