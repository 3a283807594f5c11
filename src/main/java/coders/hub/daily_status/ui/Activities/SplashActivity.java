/*
 * Shows a splash screen, then asks the server whether a newer app version exists and moves on to
 * the main screen or to an update dialog. onCreate schedules the check 300 ms later and, in the
 * meantime, deletes the previous day's view and share counters from StatusPrefs. checkForUpdate
 * sends the installed version code to checkVersion. On a 200 or 202 reply it copies four numbers
 * from the '#'-separated value into static fields of ReportDialog before leaving. A 202 naming a
 * higher version first shows an update dialog that cannot be cancelled. A non-success reply, a
 * network failure, any other code or an unreadable version code leads straight to MainActivity,
 * unless the splash has already been destroyed.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.NameValue;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.StatusPrefs;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch Activity (spash screen)
 * <p>
 */
public class SplashActivity extends AppCompatActivity {

    private StatusPrefs prefs;
    private ProgressBar progressBar;
    /**
     * -1 means the version code was not read. checkForUpdate then skips the server call and opens
     * the main screen directly.
     */
    private int versionCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        prefs = new StatusPrefs(getApplicationContext());

        progressBar = (ProgressBar) findViewById(R.id.intro_progress);

        // The task runs on the timer's own thread, so the check is posted back to the UI thread,
        // where it changes views and starts activities. The timer is cancelled by its one task, so
        // its thread ends.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkForUpdate();
                    }
                });
            }

        };

        // The delay lets the splash layout show before the check starts. removeYesterdayKeys below
        // runs at once on the UI thread, so it finishes before the check begins.
        timer.schedule(task, 300);
        removeYesterdayKeys();

    }

    /**
     * Starts MainActivity with the enter and exit animations, then finishes the splash so that
     * Back from the main screen does not return here. overridePendingTransition has to come right
     * after startActivity to apply to that transition.
     */
    private void openMainActivity(StatusPrefs prefs) {

        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.enter, R.anim.exit);

        finish();
    }


    /**
     * Removes only the two counter keys dated yesterday, named from the date formatted as
     * dd-MM-yyyy plus "_view" or "_share". Older keys are not removed here.
     */
    private void removeYesterdayKeys(){
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries into the larger fields, so on the first day of a month this gives
        // the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formatDate = dateFormat.format(cal.getTime());

        StatusPrefs statusPrefs = new StatusPrefs(this);
        statusPrefs.removeKey(formatDate+"_view");
        statusPrefs.removeKey(formatDate+"_share");

    }

    /**
     * Every path of a splash not yet destroyed ends in openMainActivity except the "update now"
     * button. That button leaves the splash open beneath the store.
     */
    private void checkForUpdate() {
        
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If NameNotFoundException is caught, versionCode keeps its -1, and the else branch at
            // the end opens the main screen.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode != -1) {
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            retrofit2.Call<ApiResponse> call = service.checkVersion(versionCode);
            call.enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A splash destroyed meanwhile (back, or a rotation that starts a new check)
                    // neither shows the dialog nor opens the main screen.
                    if (isDestroyed()) return;
                    // The bar is hidden only when a response arrives. On failure the splash is
                    // finished anyway.
                    progressBar.setVisibility(View.GONE);
                    if (response.isSuccessful()) {

                        // the value is '#'-separated; the first part is the latest version code
                        if(response.body().getCode().equals(200)) {
                            
                            // The value must hold at least five '#'-separated integers, or parsing
                            // throws inside this callback. For example, "12#18#14#8#2" gives
                            // uploadIntervalHours 18, dailyViewLimit 14, dailyShareLimit 8 and selectedIndex 2. Part 0
                            // is not read under code 200.
                            NameValue value = response.body().getValues().get(0);
                            ReportDialog.uploadIntervalHours = Integer.parseInt(value.getValue().split("#")[1]);
                            ReportDialog.dailyViewLimit = Integer.parseInt(value.getValue().split("#")[2]);
                            ReportDialog.dailyShareLimit = Integer.parseInt(value.getValue().split("#")[3]);
                            ReportDialog.selectedIndex = Integer.parseInt(value.getValue().split("#")[4]);
                            openMainActivity(prefs);
                            
                        } else if (response.body().getCode().equals(202)) {
                            
                            NameValue value = response.body().getValues().get(0);
                            // Part 0 is compared with the installed code. For example, installed
                            // 12 and part 0 of 14 shows the dialog, while 12 or lower goes
                            // straight to the main screen.
                            int newCode = Integer.parseInt(value.getValue().split("#")[0]);
                            ReportDialog.uploadIntervalHours = Integer.parseInt(value.getValue().split("#")[1]);
                            ReportDialog.dailyViewLimit = Integer.parseInt(value.getValue().split("#")[2]);
                            ReportDialog.dailyShareLimit = Integer.parseInt(value.getValue().split("#")[3]);
                            ReportDialog.selectedIndex = Integer.parseInt(value.getValue().split("#")[4]);

                            if (newCode > versionCode) {
                                // The dialog title comes from the name of the first NameValue, and
                                // its body from the response message.
                                String title = response.body().getValues().get(0).getName();
                                String msg = response.body().getMessage();

                                // Inflated with no parent, since the AlertDialog supplies the
                                // container through setView.
                                View customLayout = getLayoutInflater().inflate(R.layout.update_message, null);
                                TextView titleView = (TextView) customLayout.findViewById(R.id.update_text_view_title);
                                TextView messageView = (TextView) customLayout.findViewById(R.id.update_text_view_updates);
                                titleView.setText(title);
                                messageView.setText(msg);

                                // Because the dialog is not cancellable, Back and outside taps
                                // cannot dismiss it. Only the two buttons close it.
                                new android.support.v7.app.AlertDialog.Builder(SplashActivity.this)
                                        .setTitle("New Update")
                                        .setView(customLayout)
                                        .setPositiveButton(SplashActivity.this.getResources().getString(R.string.update_now), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                final String appPackageName = getApplication().getPackageName();
                                                try {
                                                    // The market: URI opens the store app. If no
                                                    // activity handles it, ActivityNotFoundException
                                                    // triggers the fallback to the web page of the same
                                                    // listing.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                            }
                                        })
                                        .setNegativeButton(SplashActivity.this.getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Skip continues to the main screen exactly as if no
                                                // update had been offered.
                                                openMainActivity(prefs);
                                            }
                                        })
                                        .setCancelable(false)
                                        .setIcon(R.drawable.ic_update)
                                        .show();
                            } else {
                                openMainActivity(prefs);
                            }
                        } else {
                            openMainActivity(prefs);
                        }
                    } else {
                        openMainActivity(prefs);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                    // The progress bar is left visible here, because openMainActivity finishes the
                    // splash anyway.
                    if (!isDestroyed()) openMainActivity(prefs);
                }
            });
        } else {
            openMainActivity(prefs);
        }
    }
}
