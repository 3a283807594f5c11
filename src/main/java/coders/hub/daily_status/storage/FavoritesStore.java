/*
 * Keeps the favourite statuses as one JSON array under "list" in the "favorites" preferences file.
 * Reading decodes the whole array and saving overwrites it, so adding or removing one favourite
 * means rewriting the complete list.
 */
package coders.hub.daily_status.storage;

import android.content.Context;
import android.content.SharedPreferences;

import coders.hub.daily_status.model.Status;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses the user marked as favourite,
 * kept as JSON in SharedPreferences. Nothing saved yet reads as an empty list.
 */
public class FavoritesStore {
    private static final String PREFS_NAME = "favorites";
    private static final String KEY_LIST = "list";
    private final SharedPreferences preferences;

    public FavoritesStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public List<Status> getFavorites() {
        String json = preferences.getString(KEY_LIST, null);
        if (json == null) return new ArrayList<>();
        // Without the anonymous TypeToken subclass, Gson could not know the list holds Status
        // objects.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Status>>() {}.getType());
    }

    public void saveFavorites(List<Status> items) {
        // The whole list is serialized on every save, so the cost grows with the number of
        // favourites.
        preferences.edit().putString(KEY_LIST, new Gson().toJson(items)).apply();
    }
}
