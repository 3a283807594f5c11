/*
 * Shows a single-choice list of report reasons and sends the chosen one for an item key through
 * the API, then toasts the outcome. showReportDialog opens with the shared selectedIndex checked
 * and keeps the user's pick in a local holder. Confirming passes the pick to sendReport, which
 * enqueues an asynchronous call and shows a success or error toast. Of the static fields, only
 * selectedIndex is read in this class; the limit fields are only stored here.
 */
package coders.hub.daily_status.report;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The report dialog: the user picks a reason, and the report is sent to the API under the key of
 * the reported item (e.g. "GIF_42").
 * <p>
 * It also holds the limits the server sends at start (SplashActivity): uploadIntervalHours, the
 * hours between two uploads; dailyViewLimit, the views and dailyShareLimit, the shares counted per
 * day; and selectedIndex, the reason checked when the dialog opens.
 */
public class ReportDialog {
    public static int uploadIntervalHours;
    public static int dailyViewLimit;
    public static int dailyShareLimit;
    public static int selectedIndex;

    public static void showReportDialog(Activity activity, final String key) {
        // The application context is used for the toasts because the answer can arrive after the
        // activity has closed.
        final Context context = activity.getApplicationContext();
        final String[] reasons = activity.getResources().getStringArray(R.array.report_reasons);
        // A one-element array lets the anonymous listeners update the choice, since captured
        // locals must stay final; it starts at selectedIndex, so confirming without a tap sends
        // the preselected reason.
        final int[] checked = {selectedIndex};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.report_title)
                .setSingleChoiceItems(reasons, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row in reasons.
                        checked[0] = which;
                    }
                })
                .setPositiveButton(R.string.report_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A server index outside the list checks no reason; the report then goes without one.
                        String reason = (checked[0] >= 0 && checked[0] < reasons.length) ? reasons[checked[0]] : "";
                        sendReport(context, key, reason);
                    }
                })
                .setNegativeButton(R.string.report_cancel, null)
                .show();
    }

    private static void sendReport(final Context context, String key, String reason) {
        // Builds a service from the shared Retrofit instance for each report.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The call runs asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread, which the toasts need.
        service.addReport(key, reason).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only the HTTP status is checked; the ApiResponse body is not inspected.
                if (response.isSuccessful()) {
                    Toasty.success(context, context.getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Toasty.error(context, context.getString(R.string.report_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Reached when there is no answer at all, such as a network error, or when the
                // response cannot be read.
                Toasty.error(context, context.getString(R.string.report_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
