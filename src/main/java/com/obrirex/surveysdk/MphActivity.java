/*
 * Shows surveys inside this activity's WebViews and reports each outcome to the callback held by
 * SurveyRepository. onCreate reads the SurveySdk configuration and sizes the window for its
 * ScreenStyle. It then either opens the survey URL passed by start() or loads the survey list and
 * opens the item picked from it. The main WebView shows the survey, while a second WebView loads
 * the unsubscribe page and hands portal account pages on to the main one. Outcomes arrive from
 * page script through JsBridge.complete or from HttpRequestTask replies through onSuccess, and
 * each one ends the activity; currentUrl is shared by these paths and by the network receiver.
 */
package com.obrirex.surveysdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MphActivity extends AppCompatActivity implements HttpRequestTask.ResponseCallback {

    public class ChromeClient extends WebChromeClient{
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { callback.invoke(origin, isSdkPage(origin), false);}

        // Only the SDK's own pages get the device resources they ask for.
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (isSdkPage(request.getOrigin().toString())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Only one chooser answer can be pending. An older one is answered with null so its
            // page is not left waiting, and then the new one is kept for onActivityResult.
            if (MphActivity.this.filePathCallback != null) {
                MphActivity.this.filePathCallback.onReceiveValue(null);
            }
            MphActivity.this.filePathCallback = filePathCallback;

            // Any content type may be picked. Request code 1 is the code onActivityResult matches
            // to answer the WebView.
            Intent selectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            selectionIntent.setType("*/*");
            MphActivity.this.startActivityForResult(selectionIntent, 1);

            // Returning true tells the WebView that this method took over the chooser, so the
            // stored callback must later be answered exactly once.
            return true;
        }

    }

    //we re receiving network broadcast when network  connection changed
    public class NetworkReceiver extends BroadcastReceiver {

        /**
         * Runs on every connectivity or Wi-Fi state broadcast. While no network is connected, each
         * broadcast loads the offline page again. The offline flag makes the restore branch run
         * only on the first broadcast that finds a network after an offline one.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            //here, check that the network connection is real and can be use
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The device counts as offline only when neither Wi-Fi nor mobile is connected. A null
            // NetworkInfo, which is returned for a network type the device lacks, counts as not
            // connected.
            if((wifi == null || !wifi.isConnected()) && (mobileNetwork == null || !mobileNetwork.isConnected())){
                offline = true;
                // NO_INTERNET is an asset page, so mainClient.onPageFinished does not store it and
                // currentUrl still names the page to restore.
                mainWebView.loadUrl(NO_INTERNET);
            } else if (offline) {
                // Back online: the page that the offline page replaced loads again.
                offline = false;
                if (currentUrl != null) {
                    mainWebView.loadUrl(currentUrl);
                }
            }
        }
    }


    /**
     * Exposed to page script as the global object Android (see setupWebViews). Its one method is
     * how a survey page reports its outcome.
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context)
        {
            this.context = context;
        }

        // Called on the bridge's thread: the page is read on the UI thread, and only the SDK's own
        // pages report a result.
        @JavascriptInterface
        public void complete(final String transactionId, final String points, final String status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isSdkPage(mainWebView.getUrl())) {
                        return;
                    }
                    try {
                        // Any exception is printed and the activity stays open. This covers a
                        // NumberFormatException from non-numeric points in finishWithCompletion
                        // and a null status reaching equals.
                        handleCompletionStatus(transactionId, points, status);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Set from loadSurveyList's result; the list click handler reads it using the clicked position
     * as the index.
     */
    List<Survey> surveys;
    /**
     * Holds the survey to open, or the last non-asset page the main WebView finished loading. The
     * receiver reloads it when the network returns, and handleCompletionStatus clears it.
     */
    private String currentUrl;
    private ListView surveyList;
    private RelativeLayout dialogBorder;
    private RelativeLayout surveyView;
    private WebView mainWebView;
    private WebView unsubscribeWebView;
    private SurveySdk surveyConfig;
    /**
     * Query parameters that appendParams adds to every survey URL. onCreate replaces the empty map
     * with the SDK's extras when they are configured.
     */
    private HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Non-null only between onShowFileChooser and onActivityResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private NetworkReceiver networkReceiver;
    /**
     * True from the broadcast that showed the offline page until a broadcast finds a connected
     * network again.
     */
    private boolean offline;
    /**
     * Position of the open survey in SurveyRepository's list. handleJsonResult reads that survey's
     * points through it.
     */
    private int surveyIndex;

    /**
     * Accepts only https URLs whose host is exactly the portal host or its www form. A null URL
     * becomes an empty Uri with no scheme and is rejected. An asset file URL, or the portal over
     * http, also gives false.
     */
    private static boolean isSdkPage(String url) {
        Uri uri = url == null ? Uri.EMPTY : Uri.parse(url);
        return "https".equals(uri.getScheme()) && ("portal.survey-host.example".equals(uri.getHost())
                || "www.portal.survey-host.example".equals(uri.getHost()));
    }

    /**
     * Encodes each extra pair with Uri.Builder and joins the result with ? or &, depending on
     * whether the URL already has a query. With one entry a = "b c", "u" becomes u?a=b%20c and
     * "u?x=1" becomes u?x=1&a=b%20c. The pairs follow the HashMap's iteration order. With no
     * extras the encoded query is null and the URL is returned unchanged.
     */
    private String appendParams(String surveyUrl) {
        String append = "?";
        if (surveyUrl.contains("?")) {
            append = "&";
        }
        Uri.Builder uriBuilder = new Uri.Builder();
        Iterator<String> iterator = extraParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            uriBuilder.appendQueryParameter(key, extraParams.get(key));
        }
        String query = uriBuilder.build().getEncodedQuery();
        return query == null ? surveyUrl : surveyUrl + append + query;
    }

    /**
     * For request code 1 this answers the WebView chooser: a cancel or a missing URI gives an
     * empty array, otherwise the one picked URI. Clearing the field lets the next chooser start
     * fresh. Any other request code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && filePathCallback != null) {
            if (resultCode == RESULT_CANCELED || data == null || data.getData() == null) {
                filePathCallback.onReceiveValue(new Uri[0]);
            } else {
                filePathCallback.onReceiveValue(new Uri[]{Uri.parse(data.getDataString())});
            }
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asset pages the WebViews show in place of a page: the offline page, the load-error page, and
     * the blank page for the unsubscribe view.
     */
    final static String NO_INTERNET = "file:///android_asset/nointernet.html";
    final static String SOMETHING_WENT_WRONG = "file:///android_asset/somthing_went_wrong.html";
    final static String BLANKPAGE = "file:///android_asset/blankpage.html";

    /**
     * Request ids handed to HttpRequestTask; onSuccess switches on them.
     */
    final static int REQ_SURVEYROUTE = 1;
    final static int REQ_SURVEYCONNECT_CHECK = 2;
    final static int REQ_SURVEY_COMPLETE = 3;

    /**
     * Field names used in the survey route POST body.
     */
    final static String PARAM_MEMBERID = "MEMBER_ID";
    final static String PARAM_APPKEY = "KEY";
    final static String PARAM_DEVICEID = "DEVICE_ID";

    /**
     * Must run after super.onCreate and before any view lookup. The window feature is requested
     * before setContentView, which Android requires. It then configures both WebViews and finds
     * the layout views that the later steps use.
     */
    private void setupWebViews() {
        //Hides title bar
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp =  window.getAttributes();
        // The window animation comes from the SDK's dialog animation style.
        wmlp.windowAnimations = R.style.customDiloganimation;

        setContentView(R.layout.survey_web);
        //Now we declaring the webviews
        mainWebView = this.findViewById(R.id.main_webview);
        unsubscribeWebView = this.findViewById(R.id.unsubscribe_webview);

        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        WebSettings main_webViewSettings = mainWebView.getSettings();
        main_webViewSettings.setPluginState(WebSettings.PluginState.ON);
        main_webViewSettings.setSupportZoom(true);

        WebSettings webViewSettings = mainWebView.getSettings();
        // Clearing the cache on every start makes survey pages load fresh from the network.
        mainWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webViewSettings.setAllowFileAccessFromFileURLs(true);
        }
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches JsBridge.complete through the global object Android.
        mainWebView.addJavascriptInterface(new JsBridge(this), "Android");

        mainWebView.getSettings().setGeolocationEnabled(true);
        mainWebView.getSettings().setLoadsImagesAutomatically(true);
        mainWebView.setWebViewClient(mainClient);
        // The anonymous subclass keeps ChromeClient's permission and chooser handling. Returning
        // true swallows console messages, so they are not logged.
        mainWebView.setWebChromeClient(new ChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });

        String html = "<html><head></head><body><center><small>Loading...</small></center></body></html>";
        // Placeholder page that shows until showSurvey or the survey list replaces it.
        mainWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");


        unsubscribeWebView.getSettings().setJavaScriptEnabled(true);
        unsubscribeWebView.getSettings().setDomStorageEnabled(true);

        // Uses hardware layers from KitKat on and software layers on Honeycomb through Jelly Bean;
        // older releases keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            mainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // older android version, disable hardware acceleration
            mainWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Only the unsubscribe view uses unsubscribeClient, which sends portal account pages over
        // to the main view.
        unsubscribeWebView.setWebViewClient(unsubscribeClient);

        //Instantiates views
        dialogBorder = findViewById(R.id.dialog_border);
        surveyList = findViewById(R.id.survey_list);
        surveyView = findViewById(R.id.survey_view);

    }

    /**
     * Takes a View so that it can serve as a click handler. It ends the activity the same way as
     * the back key, with RESULT_CANCELED.
     */
    public void close(View view) {
        onBackPressed();
    }

    /**
     * Posts the app key, member id and device id as a form-encoded body to the portal's survey
     * route endpoint. The reply comes back to onSuccess or onError with id REQ_SURVEYROUTE.
     */
    private void requestSurveyRoute() {
        SurveyPreferences prefs = new SurveyPreferences(this, false);
        Uri.Builder uriBuilder = new Uri.Builder();

        if (prefs.getAppId() != null) {
            uriBuilder.appendQueryParameter(PARAM_APPKEY, prefs.getAppId());
        } else {
            uriBuilder.appendQueryParameter(PARAM_APPKEY, null);
        }

        if (prefs.getMemberId() != null) {
            uriBuilder.appendQueryParameter(PARAM_MEMBERID, prefs.getMemberId());
        } else {
            // When no member id is stored, the Android id is sent as the member id as well, so the
            // member and device fields then carry the same value.
            uriBuilder.appendQueryParameter(PARAM_MEMBERID, DeviceUtils.getAndroidId(this));
        }

        uriBuilder.appendQueryParameter(PARAM_DEVICEID, DeviceUtils.getAndroidId(this));
        String encodedQuery = uriBuilder.build().getEncodedQuery();

        HttpRequestTask httpRequestTask = new
                HttpRequestTask("https://portal.survey-host.example/survey_route/get_survey",
                HttpRequestTask.Method.POST, encodedQuery, this, REQ_SURVEYROUTE);
        httpRequestTask.execute();
    }

    /**
     * Routes each reply by its request id. The connect-check reply is a points:transactionId
     * string, and the completion reply is JSON.
     */
    @Override
    public void onSuccess(String response, int requestId) {
        switch (requestId) {
            case REQ_SURVEYCONNECT_CHECK:
                handleColonResult(response);
                break;
            case REQ_SURVEY_COMPLETE:
                handleJsonResult(response);
                break;

        }
    }

    @Override
    public void onError(String errorMessage, int requestId) {
        // The toast is posted to the UI thread, so it works whichever thread calls back. The given
        // errorMessage is not shown, and the activity stays open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MphActivity.this, "Something Went Wrong", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The listed terminal statuses are reported with 0 points after a 10 second delay, and then
     * the activity finishes. The status complete goes to finishWithCompletion; any other status
     * leaves the page open. JsBridge calls this on the UI thread, so the new Handler binds to the
     * UI looper and the delayed run happens there too.
     */
    private void handleCompletionStatus(final String transactionId, final String points, final String status) {
        if(status.equals("thankyou") || status.equals("quota_full") || status.equals("early_screen_out")
                || status.equals("screener_screen_out") || status.equals("pre_route_screen_out")
                || status.equals("no_surveys") || status.equals("unregister")) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SurveyResponse surveyResult = new SurveyResponse();
                    surveyResult.setPoints(0);
                    surveyResult.setStatus(status);

                    SurveyRepository.getCallback().onResult(surveyResult);
                    // Clearing it leaves the receiver's restore branch with nothing to reload
                    // while the activity is finishing.
                    currentUrl= null;
                    finish();
                }
            }, 10000);
        } else if (status.equals("complete")) {
            finishWithCompletion(transactionId, points);
        }
    }

    /**
     * Expects a JSON object whose data field holds the transaction id. Points come from the survey
     * at surveyIndex in SurveyRepository's list. A reply that is not JSON, or that has no data
     * field, is dropped and the activity stays open.
     */
    private void handleJsonResult(final String result) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String data = json.getString("data");
                    Survey surv = SurveyRepository.getSurveys().get(surveyIndex);

                    SurveyResponse response = new SurveyResponse();
                    response.setPoints(surv.getPoints());
                    response.setTransactionId(data);
                    response.setStatus("complete");

                    SurveyRepository.getCallback().onResult(response);
                    finish();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Splits the reply on colons: "25:abc" gives 25 points and transaction id abc. Both values are
     * also stored in SdkState's static fields before the result is reported. A non-numeric first
     * part is printed and ignored, and the activity stays open.
     */
    private void handleColonResult(final String result) {
        if (result != null) {
            String[] arr = result.split(":");

            try{
                SdkState.points = Integer.parseInt(arr[0]);
                SdkState.transactionId = arr[1];

                SurveyResponse surveyResult = new SurveyResponse();
                surveyResult.setPoints(SdkState.points);
                surveyResult.setTransactionId(SdkState.transactionId);
                surveyResult.setStatus("complete");

                SurveyRepository.getCallback().onResult(surveyResult);
                finish();

            } catch (NumberFormatException numberError) {
                numberError.printStackTrace();
            }
        }
    }

    /**
     * Reports the transaction id and the parsed points as complete after a 10 second delay, then
     * finishes. For example, points "40" arrive at the callback as 40.
     */
    private void finishWithCompletion(final String transactionId, final String points) {
        // Parsed here, so that points that are no number reach the bridge's catch.
        final int earned = Integer.parseInt(points);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SurveyResponse surveyResult = new SurveyResponse();
                surveyResult.setTransactionId(transactionId);
                surveyResult.setPoints(earned);
                surveyResult.setStatus("complete");

                SurveyRepository.getCallback().onResult(surveyResult);
                finish();
            }
        }, 10000);
    }

    /**
     * Swaps the list for the survey panel, keeps the close view on top, and loads currentUrl,
     * which must be set first. The unsubscribe view loads the portal's unsubscribe page, built
     * from the configured device id and API key. onCreate calls this only when surveyConfig is
     * non-null.
     */
    private void showSurvey() {
        surveyList.setVisibility(View.GONE);
        surveyView.setVisibility(View.VISIBLE);
        surveyView.bringToFront();
        findViewById(R.id.close).bringToFront();
        mainWebView.loadUrl(currentUrl);
        String unSub = "https://portal.survey-host.example/register/unsuburl/" + surveyConfig.getDeviceId()
                + "/" + surveyConfig.getApiKey();
        unsubscribeWebView.loadUrl(unSub);
    }

    /**
     * Remembers the main view's last real page, asks for the survey route on portal redirect
     * pages, and swaps in the error page when a load fails.
     */
    private final WebViewClient mainClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The SDK's offline and error pages are not the page to come back to.
            if (!url.startsWith("file:///android_asset/")) {
                currentUrl = url;
            }
            // Any finished URL that contains redirect and a portal host after :// triggers the
            // survey route POST.
            if(url.contains("redirect") && (url.contains("://portal.survey-host.example") || url.contains("://www.portal.survey-host.example"))) {
                requestSurveyRoute();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl){
            super.onReceivedError(webview, errorCode, description, failingUrl);
            // Any load error swaps in the error page. Because it is an asset URL, currentUrl keeps
            // the failed page.
            mainWebView.loadUrl(SOMETHING_WENT_WRONG);
        }
    };

    private final WebViewClient unsubscribeClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Redraws the view half a second after each load finishes.
            unsubscribeWebView.postInvalidateDelayed(500);
            // The main view shows such a page (see onPageStarted); this view goes back to its own.
            if((url.contains("unregister") || url.contains("areyousure") || url.contains("help"))
                    && (url.contains("://portal.survey-host.example") || url.contains("://www.portal.survey-host.example"))) {
                unsubscribeWebView.goBack();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Portal pages for unregister, confirmation or help open in the main view instead.
            // Stopping this view's load keeps it on the unsubscribe page.
            if((url.contains("unregister") || url.contains("areyousure") || url.contains("help"))
                    && (url.contains("://portal.survey-host.example") || url.contains("://www.portal.survey-host.example"))) {
                mainWebView.loadUrl(url);
                view.stopLoading();
            }
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl){
            super.onReceivedError(webview, errorCode, description, failingUrl);
            // A load error blanks this view instead of showing the error page.
            unsubscribeWebView.loadUrl(BLANKPAGE);
        }

    };

    //Gets the height of statusbar
    public int getStatusBarHeight() {
        // Looks up the system status_bar_height dimension by name. If the platform has none, 0 is
        // returned and callers size the window without it.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Sizes the window for the given style, then sizes the inner layout through applyLayoutParams;
     * a null style counts as FULL_SCREEN. Below Honeycomb MR2 the display size is not read, so
     * width and height stay 0.
     */
    private void applyDisplayMode(ScreenStyle screenStyle) {
        if (screenStyle == null) {
            screenStyle = ScreenStyle.FULL_SCREEN;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }

        width = size.x;
        height = size.y;

        switch (screenStyle) {
            // FULL_SCREEN falls through to FULL_SCREEN_NO_TITLE, and both keep the window's
            // default size.
            case FULL_SCREEN:


            case FULL_SCREEN_NO_TITLE:

                break;

            case DIALOG_SMALL:
                // DIALOG_SMALL padding is the smaller of 10% of the height and 10% of the width.
                // On 1080x1920 that is min(192, 108) = 108. With a 63 px status bar the window
                // becomes 972 wide and 1749 tall.
                int totalPadding = (height * 10 / 100);
                int temp = width * 10 / 100;
                if (totalPadding > temp) totalPadding = temp;

                width = width - totalPadding;
                height = (height - getStatusBarHeight()) - totalPadding;

                params.height = height;
                params.width = width;
                getWindow().setAttributes(params);


                break;

            case DIALOG_LARGE:
                // DIALOG_LARGE takes twice the status bar height off the width and once off the
                // height. With a 63 px bar on 1080x1920 that gives 954 by 1857.
                int statusHeight = getStatusBarHeight();
                width = width - (statusHeight * 2);
                height = height - statusHeight;

                params.height = height;
                params.width = width;
                getWindow().setAttributes(params);


                break;


        }
        //Updates the webview after orientation changed
        applyLayoutParams(screenStyle);
    }



    /**
     * Shrinks the content view when the visible window frame loses more than a quarter of the root
     * height, as when a soft keyboard opens, and restores full height otherwise. The constructor
     * attaches the listener, so creating a helper is all that is needed to turn it on.
     */
    private class KeyboardHeightHelper {
        private View contentView;
        private int lastVisibleHeight;
        private FrameLayout.LayoutParams layoutParams;

        private KeyboardHeightHelper(Activity activity) {
            // Works on the first child of the activity's content frame, whose layout params must
            // be FrameLayout's for the cast below.
            contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onLayoutChanged();
                }
            });
            layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }

        private void onLayoutChanged() {
            int visibleHeight = getVisibleHeight();
            // Acts only when the visible height has changed, because requestLayout below causes
            // another global layout pass.
            if (visibleHeight != lastVisibleHeight) {
                int contentHeight = contentView.getRootView().getHeight();
                int heightDifference = contentHeight - visibleHeight;
                // For example, a root height of 1920 and a visible height of 1100 give a
                // difference of 820. That is above 480, so the content becomes 1100 tall. A
                // visible height of 1850 gives 70, so the content stays 1920.
                if (heightDifference > contentHeight / 4) {
                    layoutParams.height = contentHeight - heightDifference;
                } else {
                    layoutParams.height = contentHeight;
                }
                contentView.requestLayout();
                lastVisibleHeight = visibleHeight;
            }
        }

        private int getVisibleHeight() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            // Height of the visible display frame, which shrinks when the keyboard covers part of
            // the window.
            return r.bottom - r.top;
        }
    }

    /**
     * Repeats applyDisplayMode's size math for dialogBorder, and attaches a KeyboardHeightHelper
     * for every style except FULL_SCREEN.
     */
    private void applyLayoutParams(ScreenStyle screenStyle) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
        width = size.x;
        height = size.y;

        int totalPadding;
        RelativeLayout.LayoutParams params;
        switch (screenStyle) {

            case FULL_SCREEN:

                break;

            case FULL_SCREEN_NO_TITLE:


                new KeyboardHeightHelper(this);

                break;

            case DIALOG_SMALL:
                totalPadding = (height * 10 / 100);
                int temp = width * 10 / 100;
                if (totalPadding > temp) totalPadding = temp;

                width = width - totalPadding;
                // Gives the same height as the window in applyDisplayMode, so the border fills the
                // dialog window.
                height = height - (totalPadding + getStatusBarHeight());

                params = new RelativeLayout.LayoutParams(width, height);

                dialogBorder.setLayoutParams(params);
                new KeyboardHeightHelper(this);


                break;

            case DIALOG_LARGE:
                int statusHeight = getStatusBarHeight();
                width = width - (statusHeight * 2);
                height = height - statusHeight;
                params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(0, 0, 0, statusHeight);
                dialogBorder.setLayoutParams(params);


                new KeyboardHeightHelper(this);

                break;

        }
    }

    /**
     * Reports RESULT_CANCELED to a caller that waits for a result. On this path no result reaches
     * SurveyRepository's callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs instead of a restart only for configuration changes the activity handles itself, and
     * recomputes the window and layout sizes for the new display.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (surveyConfig != null && surveyConfig.getScreenStyle() != null) {
            applyDisplayMode(surveyConfig.getScreenStyle());
        }
    }

    /**
     * Both extras are read in onCreate. Without survey_url, the activity shows the survey list
     * instead.
     */
    static void start(Context context, String surveyUrl, int index) {
        Intent starter = new Intent(context, MphActivity.class);
        starter.putExtra("survey_url", surveyUrl);
        starter.putExtra("surveyIndex", index);
        context.startActivity(starter);
    }

    /**
     * The theme and window features are set before super.onCreate, because Android needs them
     * before the content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        surveyConfig = SurveySdk.getInstance();
        if(surveyConfig != null && surveyConfig.getScreenStyle()!=null) {
            if (surveyConfig.getScreenStyle() == ScreenStyle.FULL_SCREEN) {
                setTheme(R.style.Theme_AppCompat_NoActionBar);
            } else if (surveyConfig.getScreenStyle() == ScreenStyle.FULL_SCREEN_NO_TITLE) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setTheme(R.style.Theme_AppCompat_NoActionBar);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        super.onCreate(savedInstanceState);
        setupWebViews();
        // Clears the preferences left from an earlier run before new credentials are saved below.
        new SurveyPreferences(this, true).clearPrefs();
        // register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkReceiver = new NetworkReceiver();

        registerReceiver(networkReceiver, intentFilter);
        // After a restore with saved state, the survey is not reopened and the WebViews start on
        // the loading placeholder. The receiver is registered either way.
        if (savedInstanceState != null)
            return;


        if(surveyConfig!=null) {
            applyDisplayMode(surveyConfig.getScreenStyle());
            String bgColor = surveyConfig.getBackgroundColor();
            if (bgColor != null && !(bgColor.isEmpty())) {
                try {
                    // An unparsable color string is ignored, and the border keeps its layout
                    // color.
                    dialogBorder.setBackgroundColor(Color.parseColor(bgColor));
                } catch (IllegalArgumentException exception) {

                }
            }

            if(surveyConfig.getExtras() != null) {
                extraParams = surveyConfig.getExtras();
            }

            new SurveyPreferences(this, true).saveCredentials(surveyConfig.getDeviceId(), surveyConfig.getApiKey());

            if (getIntent().hasExtra("surveyIndex")) {
                surveyIndex = getIntent().getIntExtra("surveyIndex", 0);
            }

            if(getIntent().hasExtra("survey_url")) {
                currentUrl = getIntent().getStringExtra("survey_url");
                // The extras are appended before showSurvey, which loads currentUrl.
                currentUrl = appendParams(currentUrl);
                showSurvey();

            } else {
                // The list stays hidden until loadSurveys returns; the loading placeholder shows
                // in the meantime.
                surveyList.setVisibility(View.GONE);
                loadSurveyList();
            }
        }
    }

    /**
     * The callback touches views, so it must arrive on the UI thread. A single survey opens
     * directly; otherwise the list is shown, and a click opens the picked survey and records its
     * position in surveyIndex.
     */
    private void loadSurveyList() {
        surveyConfig.loadSurveys(new ResultCallback<List<Survey>>() {
            @Override
            public void onResult(List<Survey> result) {
                surveys = result;
                // && binds tighter than ||, so both alternatives require exactly one survey:
                // either a register survey or one with a null or empty category.
                if(result.size() == 1 && result.get(0).isRegister()
                        || result.size() == 1 && (result.get(0).getSurveyCategory() == null
                        || result.get(0).getSurveyCategory().isEmpty())) {
                    currentUrl = result.get(0).getSurveyUrl();
                    currentUrl = appendParams(currentUrl);
                    MphActivity.this.showSurvey();
                } else {
                    findViewById(R.id.survey_avilable_txt).setVisibility(View.VISIBLE);
                    surveyList.setVisibility(View.VISIBLE);
                    surveyList.bringToFront();
                    findViewById(R.id.close).bringToFront();
                    surveyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(surveys==null || surveys.size()==0){
                                return;
                            }
                            surveyIndex = position;
                            currentUrl = surveys.get(position).getSurveyUrl();
                            currentUrl = appendParams(currentUrl);
                            showSurvey();
                        }
                    });
                    surveyView.setVisibility(View.GONE);
                    surveyList.setAdapter(new SurveyListAdapter(MphActivity.this, result));
                }
            }
        });
    }
    /**
     * Unregisters the receiver that onCreate registered. onCreate registers it even after a
     * restore, so every register has its matching unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }
}
