/*
 * Returns one shared Retrofit, built on the first call and returned unchanged on every later call.
 */
package coders.hub.daily_status.network;

import android.os.Handler;
import android.os.Looper;

import coders.hub.daily_status.App;
import coders.hub.daily_status.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app, on the base URL of the string resource api_url, with JSON bodies
 * read by Gson. Answers are handed to the callbacks on the main thread.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // The first call needs App.onCreate to have run, because the base URL is read through
        // App.getInstance().
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.api_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
