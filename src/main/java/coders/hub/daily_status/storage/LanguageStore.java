/*
 * Writes the language list, with each entry's selected flag, as JSON to the "languages"
 * preferences file. Only saving is done here; this class has no read method.
 */
package coders.hub.daily_status.storage;

import android.content.Context;
import android.content.SharedPreferences;

import coders.hub.daily_status.model.Language;

import com.google.gson.Gson;

import java.util.List;

/**
 * The language list with the user's choice marked (selected), kept as JSON in SharedPreferences.
 */
public class LanguageStore {
    private static final String PREFS_NAME = "languages";
    private static final String KEY_LIST = "list";
    private final SharedPreferences preferences;

    public LanguageStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveLanguages(List<Language> languages) {
        // Overwrites any earlier list in one step.
        preferences.edit().putString(KEY_LIST, new Gson().toJson(languages)).apply();
    }
}
