/*
 * Keeps the one Application object in a static field once onCreate runs, so static helpers can
 * reach a Context, and asks the system ConnectivityManager whether a network is usable.
 */
package coders.hub.daily_status;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application. Keeps the running instance for code that has no Context of its own
 * (ApiClient reads its base URL through it) and answers whether a network is available.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate(). Until this line has run, getInstance() returns null and
        // isNetworkAvailable() has no Context to use.
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so the result is false rather than
        // an exception.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
