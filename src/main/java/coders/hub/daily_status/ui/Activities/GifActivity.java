/*
 * Shows one GIF status passed in through intent extras and lets the user react to it, comment on
 * it, follow its author, keep it as a favourite, and download or share its file. onCreate reads
 * the extras, then initViews binds the views, setupReactionListeners wires them and populateViews
 * fills them, while each ApiService call updates counters and views later in its own callback.
 * StatusPrefs holds the shared state: the stored reaction per status, login data, per-status share
 * and view flags, and daily counters keyed by date. Downloads run in DownloadTask, and when an
 * interstitial is loaded a share or download waits in pendingAdAction until the ad is dismissed.
 */
package coders.hub.daily_status.ui.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import coders.hub.daily_status.App;
import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.CommentAdapter;
import coders.hub.daily_status.adapter.FeedAdapter;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.Comment;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.DownloadStore;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.view.gif.GIFView;

import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import com.squareup.picasso.Picasso;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.leo.simplearcloader.SimpleArcLoader;
import com.like.LikeButton;
import com.like.OnAnimationEndListener;
import com.like.OnLikeListener;
import es.dmoral.toasty.Toasty;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * View fields are declared further down, after initViews, and stay null until it runs, so
 * setupReactionListeners, populateViews and highlightReaction must all be called after it, as
 * onCreate does.
 */
public class GifActivity extends AppCompatActivity {

    /**
     * Number of related statuses between two native ad placeholders in the feed. It stays 4 unless
     * initViews finds native ads enabled in the resources, in which case the resource value
     * replaces it.
     */
    private Integer adsInterval = 4;
    /**
     * Set in initViews from a string resource and cleared again when the SUBSCRIBED preference is
     * "TRUE"; loadRelatedStatuses inserts ad placeholders only while it is true.
     */
    private Boolean nativeAdsEnabled = false;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Starts true so the first interstitial that finishes loading is shown without any user
     * action. onAdLoaded clears it before showing, so every ad loaded after a dismissal waits for
     * a share or download tap instead.
     */
    private boolean adShownOnce = true;
    private final String logTag = ImageActivity.class.getSimpleName();
    private NativeAdLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private NativeBannerAd nativeBannerAd;

    /**
     * Taken from the "id" extra, and 0 when that extra is missing. It is part of the download file
     * name, the "reaction_" preference key, the favourites and downloads records, and every
     * reaction, comment, share and view request.
     */
    private int statusId;
    private int userId;
    private String userName;
    private String userImage;
    private String created;
    private boolean commentsEnabled;
    /**
     * The "from" extra. When present, both back and the toolbar up button start MainActivity and
     * finish this screen instead of returning to whatever opened it.
     */
    private String source;
    private String title;
    private String kind;
    private String originalUrl;
    private String thumbnail;
    private String mimeType;
    private String extension;
    private int downloads;
    private int views;
    /**
     * Starts from the "comments" extra, is replaced by the size of each list loadComments
     * receives, and grows by one for each comment the server accepts in postComment.
     */
    private int commentCount = 0;
    /**
     * Mirrors the progress overlay: setProgressVisible sets it true in onPreExecute and false in
     * onDownloadFinished. Share and download start a task only while it is false, and because
     * onPreExecute runs on the calling thread inside executeOnExecutor, a second tap during a
     * download already sees true.
     */
    private Boolean loading= false;
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Language code sent to getRandomStatuses. onCreate overwrites this default with the
     * LANGUAGE_DEFAULT preference before loadRelatedStatuses runs.
     */
    private String language = "0";

    /**
     * Thresholds for formatCount. floorEntry returns the largest key not above the value, so
     * 2,500,000 maps to 1_000_000 with "M", while 999,999 still maps to 1_000 with "k".
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    private String color;
    /**
     * Path of the file the last DownloadTask wrote or found on disk. It is assigned only after a
     * run gets through scanning and is never cleared, and onDownloadFinished treats any non-null
     * value as a finished download.
     */
    private String downloadedPath;
    /**
     * Set to originalUrl in onCreate; every DownloadTask, whether started directly or after an
     * interstitial, fetches this URL.
     */
    private String shareUrl;
    private StatusPrefs prefs;
    /**
     * The "local" extra. onDownloadFinished uses it when downloadedPath is still null, sharing
     * this path instead of a fresh download.
     */
    private String localPath;

    /**
     * Liked handlers call the matching add method, which first withdraws whatever reaction is
     * stored for this status. Unliked handlers withdraw the reaction, clear the highlight and
     * store "none", which removeReaction later ignores. Every reaction handler hides the reactions
     * card afterwards.
     */
    private void setupReactionListeners() {
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addLikeReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeLikeReaction(statusId);
                // highlightReaction with "none" matches no case: it only resets all six buttons
                // and count styles and redraws the total. It writes the preference only for a
                // known type, which is why "none" is stored on the next line.
                highlightReaction("none");
                prefs.putString("reaction_" + statusId, "none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        loveButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addLoveReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeLoveReaction(statusId);
                highlightReaction("none");
                prefs.putString("reaction_" + statusId,"none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        wowButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addWowReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeWowReaction(statusId);
                highlightReaction("none");
                prefs.putString("reaction_" + statusId,"none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        angryButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addAngryReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeAngryReaction(statusId);
                highlightReaction("none");
                prefs.putString("reaction_" + statusId,"none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        sadButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addSadReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeSadReaction(statusId);
                highlightReaction("none");
                prefs.putString("reaction_" + statusId,"none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        hahaButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton v) {
                addHahaReaction(statusId);
                reactionsCard.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton v) {
                removeHahaReaction(statusId);
                highlightReaction("none");
                prefs.putString("reaction_" + statusId,"none");
                reactionsCard.setVisibility(View.GONE);
            }
        });
        closeCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleComments();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });
        // Opens the author's profile with the id, name and image that arrived in this screen's
        // extras.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(GifActivity.this, UserActivity.class);
                intent.putExtra("id", userId);
                intent.putExtra("name", userName);
                intent.putExtra("image", userImage);
                startActivity(intent);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report is keyed by a "GIF_" prefix plus the status id, so status 42 is
                // reported as "GIF_42".
                ReportDialog.showReportDialog(GifActivity.this, "GIF_" + statusId);
            }
        });
        // Share and download follow one rule. With a loaded interstitial, shouldShowInterstitial
        // returns true, so the ad is shown and the task waits in pendingAdAction until
        // onInterstitialDismissed; with no loaded ad the task starts at once. The loading check
        // keeps a second task from starting while one runs.
        shareButton.setOnAnimationEndListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {
                // The button serves only for its animation, so it is reset after each tap to let
                // the next tap animate again.
                shareButton.setLiked(false);
                if(interstitialAd.isAdLoaded()){
                    if(shouldShowInterstitial()){
                        interstitialAd.show();
                        pendingAdAction = 5006;
                    }else{
                        if(!loading){
                            // The last argument decides what onDownloadFinished does:
                            // "com.android.all" opens the share chooser for the file, while
                            // "com.android.download" only shows the downloaded toast.
                            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareUrl, title,extension, 0, "com.android.all");
                        }
                    }
                }else{
                    if(!loading){
                        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareUrl, title,extension, 0, "com.android.all");
                    }
                }
            }
        });
        downloadButton.setOnAnimationEndListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {
                // Reset for the same reason as the share button, so every tap replays the
                // animation.
                downloadButton.setLiked(false);
                if(interstitialAd.isAdLoaded()){
                    if(shouldShowInterstitial()){
                        interstitialAd.show();
                        pendingAdAction = 5007;
                    }else{
                        if(!loading){
                            new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareUrl, title,extension, 0, "com.android.download");
                        }
                    }
                }else{
                    if(!loading){
                        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareUrl, title,extension, 0, "com.android.download");
                    }
                }
            }
        });
        // Both states call the same method, and toggleSavedStatus decides whether to add or remove
        // by looking up the id in the stored favourites, not by reading the button state.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                toggleSavedStatus();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                toggleSavedStatus();
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });

        // Keeps the send button enabled only while the input holds non-blank text; initViews
        // starts it disabled.
        commentInput.addTextChangedListener(new CommentTextWatcher(commentInput));
        // The comment counter is a LikeButton used as a plain toggle: its liked state is reset at
        // once and each tap opens or closes the comments panel.
        commentLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                commentLikeButton.setLiked(false);
                toggleComments();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                commentLikeButton.setLiked(false);
                toggleComments();
            }
        });
        // Opens the reactions card; dispatchTouchEvent closes it again on any touch outside the
        // card.
        reactionButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                reactionButton.setLiked(false);
                reactionsCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                reactionButton.setLiked(false);
                reactionsCard.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * trim removes spaces and line breaks at both ends, so input such as "   " counts as empty and
     * the button stays disabled.
     */
    private void updateSendButtonState() {
        String comment = commentInput.getText().toString().trim();
        if (comment.isEmpty()) {
            commentButton.setEnabled(false);
        } else {
            commentButton.setEnabled(true);
        }
    }
    // Action resumed once the interstitial is dismissed: 5006 share, 5007 download, 5010 favourite
    private int pendingAdAction;
    /**
     * Called once from onCreate. When the ad loads for the first time and the user is neither
     * premium nor has reduce_ads set, it is shown at once. On each dismissal the deferred action
     * runs and a new ad is requested, so an ad is usually loaded again before the next share or
     * download tap.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onAdLoaded(Ad ad) {
                StatusPrefs appPrefs = new StatusPrefs(getApplicationContext());
                boolean reduceAds = appPrefs.getBoolean("reduce_ads");
                boolean premium = appPrefs.getBoolean("premium");
                // Both preferences are read again on each load rather than cached, so a change to
                // them takes effect from the next loaded ad.
                if (!premium && !reduceAds && adShownOnce) {
                    adShownOnce = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The deferred action runs before the reload. While no share or download tap has
                // set pendingAdAction it is still 0, so dismissing the ad that onAdLoaded showed
                // by itself matches no case and starts nothing.
                handlePendingAdAction();
                interstitialAd.loadAd();
            }
            @Override
            public void onLoggingImpression(Ad ad) {}
            @Override
            public void onRewardedAdCompleted() {}
            @Override
            public void onRewardedAdServerSucceeded() {}
            @Override
            public void onRewardedAdServerFailed() {

            }

            @Override
            public void onInterstitialActivityDestroyed() {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Repeats the action chosen before the interstitial was shown. Share and download check
     * loading here in the same way as the direct path, so an already running task is not doubled.
     */
    private void handlePendingAdAction() {
        switch (pendingAdAction) {
            case 5006:
                if (!loading) {
                    new DownloadTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            shareUrl, title, extension, 0, "com.android.all");
                }
                break;
            case 5007:
                if (!loading) {
                    new DownloadTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            shareUrl, title, extension, 0, "com.android.download");
                }
                break;
            case 5010:
                toggleSavedStatus();
                break;
        }
    }
    /**
     * Returns true unconditionally, so whenever an interstitial is loaded, a share or download tap
     * shows it first and the task runs only after dismissal.
     */
    public boolean shouldShowInterstitial() {
        return true;
    }
    /**
     * The follow button is made visible only when the viewer's id differs from the author's; a
     * logged-out viewer has id -1, so they see it too. A logged-in viewer gets the button disabled
     * until getUser answers, and both callbacks enable it again whatever the outcome.
     */
    private void loadFollowState() {
        StatusPrefs pref = new StatusPrefs(getApplicationContext());
        int id_user = -1;
        if (pref.getString("LOGGED").equals("TRUE")) {
            followButton.setEnabled(false);
            id_user = Integer.parseInt(pref.getString("ID_USER"));
        }
        if (id_user != userId) followButton.setVisibility(View.VISIBLE);
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        api.getUser(userId, id_user).enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    // The response body carries name/value pairs. Only "trusted" and "follow" are
                    // read: "true" for trusted shows the verified badge, and "true" for follow
                    // labels the button UnFollow. A pair that is absent leaves its view as the
                    // layout set it.
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        if (response.body().getValues().get(i).getName().equals("trusted")) {
                            if(response.body().getValues().get(i).getValue().equals("true")){
                                verifiedBadge.setVisibility(View.VISIBLE);
                            }else{
                                verifiedBadge.setVisibility(View.GONE);
                            }
                        }
                        if (response.body().getValues().get(i).getName().equals("follow")) {
                            if (response.body().getValues().get(i).getValue().equals("true")) {
                                followButton.setText("UnFollow");
                            }else{
                                followButton.setText("Follow");
                            }
                        }
                    }
                }
                followButton.setEnabled(true);
            }
            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                followButton.setEnabled(true);
            }
        });
    }
    /**
     * Daily counters use the day-month-year string plus "_share" or "_view" as the key, so a new
     * calendar day starts a fresh count. Returns true while today's share count is below
     * ReportDialog.dailyShareLimit.
     */
    private boolean hasShareQuota(){
        String pattern = "dd-MM-yyyy";
        String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        StatusPrefs pref = new StatusPrefs(this);
        int share_mount = pref.getInt(date + "_share");
        return share_mount < ReportDialog.dailyShareLimit;
    }

    /**
     * Fills the related feed below the GIF with random statuses in the chosen language. An empty
     * list or a failed call leaves the previous list and the loader as they were. The list is
     * cleared and refilled in place, then the adapter is notified once.
     */
    private void loadRelatedStatuses() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<List<Status>> call = apiService.getRandomStatuses(language);
        call.enqueue(new retrofit2.Callback<List<Status>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Status>> call, Response<List<Status>> response) {
                if (response.isSuccessful()) {
                    if (response.body().size() != 0) {
                        statuses.clear();
                        // Counts statuses since the last placeholder. With adsInterval 4 and ten
                        // statuses, placeholders follow the fourth and eighth, giving twelve rows.
                        // An interval of 0 or less is never reached by the counter, which is at
                        // least 1 when compared, so no placeholders appear.
                        int index_gap = 0;
                        for (int i = 0; i < response.body().size(); i++) {
                            statuses.add(response.body().get(i));
                            if (nativeAdsEnabled) {
                                index_gap = index_gap + 1;
                                if (index_gap == adsInterval) {
                                    // placeholder entry for a native ad
                                    statuses.add(new Status().setViewType(6));
                                    index_gap = 0;
                                }
                            }
                        }
                        loader.setVisibility(View.GONE);
                        statusAdapter.notifyDataSetChanged();
                        loadMoreRecycler.setNestedScrollingEnabled(false);
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<List<Status>> call, Throwable t) {
            }
        });
    }
    // Shortens a count with a k/M/G/... suffix, e.g. 1500 -> 1.5k
    public static String formatCount(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is formatted as MIN_VALUE + 1
        // instead. That value takes the negative branch, finds "E" at 1e18, and
        // 9223372036854775807 divided by 1e17 gives 92, printed as "-9.2E".
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // A negative value is formatted by its magnitude with a leading minus, so -2,500 gives
        // "-2.5k".
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value);
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        // Dividing by a tenth of the threshold keeps one extra digit. For 123,456 the threshold is
        // 1,000 and truncated is 1,234, which is 100 or more, so no decimal is shown and the
        // result is "123k". For 1,000 truncated is 10; 1.0 equals 1, so the result is "1k" rather
        // than "1.0k".
        long truncated = value / (divideBy / 10);
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
    /**
     * Uses the window token of the given view; postComment passes the comment input once a comment
     * is accepted.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Called from onAdLoaded only for the ad object currently held. The previous registration is
     * dropped first, the banner layout is inflated into the container, and the AdChoices slot is
     * cleared before its view is added. Only the advertiser name and the call-to-action button are
     * registered as clickable, with the icon view passed separately. A missing call to action
     * hides the button with INVISIBLE, which keeps its space in the layout.
     */
    private void showNativeBannerAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();
        this.nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        this.nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, this.nativeAdContainer, false);
        this.nativeAdContainer.addView(this.nativeAdView);
        RelativeLayout adChoicesContainer = this.nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, this.nativeAdContainer);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = this.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = this.nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = this.nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = this.nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = this.nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(this.nativeAdView,nativeAdIconView, clickableViews);
    }
    /**
     * True while today's view count is below ReportDialog.dailyViewLimit, or whenever reduce_ads is
     * set. onCreate records a view only then.
     */
    private boolean shouldShowAds() {
        String pattern = "dd-MM-yyyy";
        String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        StatusPrefs statusPrefs = new StatusPrefs(this);
        int view_mount = statusPrefs.getInt(date + "_view");
        boolean reduce = statusPrefs.getBoolean("reduce_ads");
        return view_mount < ReportDialog.dailyViewLimit || reduce;
    }
    /**
     * Adds one to today's view counter. Only recordView's response callback calls it, after
     * setting the per-status "<id>_view" flag, so a status already flagged does not add to it
     * again.
     */
    private void incrementViewCount(){
        String pattern = "dd-MM-yyyy";
        String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        StatusPrefs statusPrefs = new StatusPrefs(this);
        int view_mount = statusPrefs.getInt(date + "_view");
        statusPrefs.putInt(date + "_view",(view_mount) + 1);
    }
    /**
     * Adds one to today's share counter, which hasShareQuota compares with the daily limit. Only
     * recordShare's response callback calls it, after setting the per-status "<id>_share" flag.
     */
    private void incrementShareCount(){
        String pattern = "dd-MM-yyyy";
        String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        StatusPrefs statusPrefs = new StatusPrefs(this);
        int share_mount = statusPrefs.getInt(date + "_share");
        statusPrefs.putInt(date + "_share",(share_mount) + 1);
    }

    /**
     * The banner view is added to the layout only in onAdLoaded, so nothing is inserted when
     * loading fails; onDestroy releases it.
     */
    private void loadBannerAd() {
        RelativeLayout adsLayout = findViewById(R.id.relativeLayoutAds);
        bannerAd = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adsLayout.addView(bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }

    /**
     * Requires initViews to have bound the views. The GIF plays in gifView from originalUrl, and
     * thumbnailLayout stays over it until GIFView reports success, so a GIF that fails to load
     * leaves the thumbnail showing. Counts come from the extras read in onCreate and are shortened
     * with formatCount.
     */
    private void populateViews() {
        Picasso.with(getApplicationContext())
                .load(originalUrl)
                .placeholder(R.drawable.bg_transparant)
                .error(R.drawable.bg_transparant)
                .into(originalImage);
        Picasso.with(getApplicationContext())
                .load(userImage)
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .into(userAvatar);
        Picasso.with(getApplicationContext())
                .load(thumbnail)
                .placeholder(R.drawable.bg_transparant)
                .error(R.drawable.bg_transparant)
                .into(originalImage);
        gifView.setVisibility(View.VISIBLE);
        gifView.setGifResource("url:" + originalUrl);
        gifView.setOnSettingGifListener(new GIFView.GifSettingListener() {
            @Override
            public void onSuccess(GIFView gifView, Exception e) {
                thumbnailLayout.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(GIFView gifView, Exception e) {
            }
        });
        // Title and description come straight from the extras; a missing extra is null, which
        // TextView shows as empty text.
        titleView.setText(title);
        descriptionView.setText(description);
        userNameView.setText(userName);
        commentsCountView.setText("" + commentCount);
        reactionCountView.setText(formatCount(totalReactions));

        if (commentsEnabled) {
            commentSection.setVisibility(View.VISIBLE);
        }else{
            commentSection.setVisibility(View.GONE);
        }
        commentsCountView.setText("" + commentCount);
        commentCountView.setText(commentCount + " " + getResources().getString(R.string.comments));
        if (commentsEnabled) {
            commentSection.setVisibility(View.VISIBLE);
        } else {
            commentSection.setVisibility(View.GONE);
        }
        likeCountView.setText(formatCount(likeCount));
        loveCountView.setText(formatCount(loveCount));
        angryCountView.setText(formatCount(angryCount));
        hahaCountView.setText(formatCount(hahaCount));
        wowCountView.setText(formatCount(wowCount));
        sadCountView.setText(formatCount(sadCount));
    }

    /**
     * afterTextChanged switches on the watched view's id, so an instance attached to any view
     * other than the comment input does nothing.
     */
    private class CommentTextWatcher implements TextWatcher {
        private View watchedView;
        private CommentTextWatcher(View view) {
            this.watchedView = view;
        }
        @Override
        public void afterTextChanged(Editable editable) {
            int id = watchedView.getId();
            switch (id) {
                case R.id.edit_text_comment_add:
                    updateSendButtonState();
                    break;
            }
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
    }

    /**
     * Ad settings are resolved first, then views are bound, the feed and comment recyclers get
     * their adapters, and the favourite button is set from the stored favourites.
     * setupReactionListeners runs after this, so the favourite state is set here before its
     * listener is attached.
     */
    private void initViews() {
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            nativeAdsEnabled = true;
            // Integer.parseInt throws NumberFormatException unless the resource holds plain
            // digits, so the item interval resource must be numeric whenever native ads are
            // enabled.
            adsInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }
        StatusPrefs appPrefs = new StatusPrefs(getApplicationContext());
        // This check comes after the resource flag, so a subscribed user never gets native
        // placeholders whatever the resource says.
        if (appPrefs.getString("SUBSCRIBED").equals("TRUE")) {
            nativeAdsEnabled = false;
        }
        reactionsCard = findViewById(R.id.card_view_reactions);
        loadMoreRecycler = findViewById(R.id.recycler_view_status_load_more);
        // Previews use the dialog_view layout, and the feed recycler is handed over as the parent
        // whose touch events are held back while a preview is open.
        peekAndPop = new PeekAndPop.Builder(this)
                .parentViewGroupToDisallowTouchEvents(loadMoreRecycler)
                .peekLayout(R.layout.dialog_view)
                .build();
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The adapter keeps references to statuses and categories, so both lists must be mutated in
        // place afterwards.
        statusAdapter = new FeedAdapter(statuses, categories, this, peekAndPop);
        loadMoreRecycler.setHasFixedSize(true);
        loadMoreRecycler.setAdapter(statusAdapter);
        loadMoreRecycler.setLayoutManager(layoutManager);
        loader = findViewById(R.id.simple_arc_loader);
        verifiedBadge = findViewById(R.id.image_view_status_verified);
        gifView = findViewById(R.id.gif_view_image_view_activity_gif);
        originalImage = findViewById(R.id.image_view_activity_gif_original);
        videoLoadImage = findViewById(R.id.image_view_load_video_item);
        thumbnailLayout = findViewById(R.id.relative_layout_activity_gif_thumbnail);
        reactionCountView = findViewById(R.id.text_view_reaction_count);
        reactionsLoading = findViewById(R.id.linear_layout_reactions_loading);
        reactionButton = findViewById(R.id.like_button_reaction_activity_gif);
        downloadButton = findViewById(R.id.like_button_download_activity_gif);
        progressBar = findViewById(R.id.progress_bar_activity_gif);
        progressText = findViewById(R.id.text_view_progress_activity_gif);
        progressLayout = findViewById(R.id.relative_layout_progress_activity_gif);
        angryButton = findViewById(R.id.like_button_angry_activity_gif);
        likeButton = findViewById(R.id.like_button_like_activity_gif);
        loveButton = findViewById(R.id.like_button_love_activity_gif);
        sadButton = findViewById(R.id.like_button_sad_activity_gif);
        wowButton = findViewById(R.id.like_button_woow_activity_gif);
        hahaButton = findViewById(R.id.like_button_haha_activity_gif);
        sadCountView = findViewById(R.id.text_view_sad_activity_gif);
        angryCountView = findViewById(R.id.text_view_angry_activity_gif);
        hahaCountView = findViewById(R.id.text_view_haha_activity_gif);
        loveCountView = findViewById(R.id.text_view_love_activity_gif);
        likeCountView = findViewById(R.id.text_view_like_activity_gif);
        wowCountView = findViewById(R.id.text_view_woow_activity_gif);
        closeCommentButton = findViewById(R.id.image_view_comment_box_close);
        commentCountView = findViewById(R.id.text_view_comment_box_count);
        mainScroll = findViewById(R.id.scroll_view_main);
        mainLayout = findViewById(R.id.relative_layout_main);
        favButton = findViewById(R.id.like_button_fav_activity_gif);
        shareButton = findViewById(R.id.like_botton_share_activity_gif);
        userNameView = findViewById(R.id.text_view_activity_gif_name_user);
        titleView = findViewById(R.id.text_view_activity_gif_title);
        descriptionView = findViewById(R.id.text_view_activity_gif_description);
        userAvatar = findViewById(R.id.circle_image_view_activity_gif_user);
        reportButton = findViewById(R.id.report);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentsCountView = findViewById(R.id.text_view_wallpaper_comments_count);
        commentSection = findViewById(R.id.relative_layout_comment_section);
        commentInput = findViewById(R.id.edit_text_comment_add);
        commentProgress = findViewById(R.id.progress_bar_comment_add);
        commentListProgress = findViewById(R.id.progress_bar_comment_list);
        commentButton = findViewById(R.id.image_button_comment_add);
        commentsRecycler = findViewById(R.id.recycle_view_comment);
        commentAdapter = new CommentAdapter(comments, getApplication());
        commentsRecycler.setHasFixedSize(true);
        commentsRecycler.setAdapter(commentAdapter);
        commentsRecycler.setLayoutManager(commentLayoutManager);
        emptyCommentImage = findViewById(R.id.imageView_empty_comment);
        commentLikeButton = findViewById(R.id.like_botton_comment_activity_gif);
        commentsLayout = findViewById(R.id.relative_layout_wallpaper_comments);
        // Sending starts disabled; the text watcher enables it once the input has non-blank text.
        commentButton.setEnabled(false);
        followButton = findViewById(R.id.button_follow_user_activity);
        userLayout = findViewById(R.id.relative_layout_dialog_top);
        FavoritesStore favoriteStore = new FavoritesStore(getApplicationContext());
        List<Status> statuses = favoriteStore.getFavorites();
        if (statuses == null) statuses = new ArrayList<>();
        boolean isFavorite = false;
        // Ids are compared with equals, so the stored Integer and the boxed statusId match by
        // value. Without a match the button stays unliked.
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).getId().equals(statusId))
                isFavorite = true;
        }
        favButton.setLiked(isFavorite);
    }
    private List<Status> statuses = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private FeedAdapter statusAdapter;
    private PeekAndPop peekAndPop;
    private LinearLayoutManager layoutManager;
    private RecyclerView loadMoreRecycler;
    private CardView reactionsCard;
    private LikeButton reactionButton;
    private TextView reactionCountView;
    private int totalReactions;
    private TextView descriptionView;
    private GIFView gifView;
    private ImageView verifiedBadge;
    private RecyclerView commentsRecycler;
    private ImageView emptyCommentImage;
    private LikeButton commentLikeButton;
    private RelativeLayout commentsLayout;
    private ArrayList<Comment> comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private LinearLayoutManager commentLayoutManager;
    private RelativeLayout userLayout;
    private Button followButton;
    private TextView commentsCountView;
    private RelativeLayout commentSection;
    private EditText commentInput;
    private ProgressBar commentProgress;
    private ProgressBar commentListProgress;
    private ImageView commentButton;
    private SimpleArcLoader loader;
    private ImageView reportButton;
    private CircleImageView userAvatar;
    private TextView userNameView;
    private TextView titleView;
    private LikeButton shareButton;
    private String description;
    private TextView commentCountView;
    private ImageView closeCommentButton;
    private ScrollView mainScroll;
    private RelativeLayout mainLayout;
    private LikeButton favButton;
    private RelativeLayout progressLayout;
    private LikeButton loveButton;
    private LikeButton angryButton;
    private LikeButton likeButton;
    private LikeButton sadButton;
    private LikeButton wowButton;
    private LikeButton hahaButton;
    private TextView sadCountView;
    private TextView angryCountView;
    private TextView hahaCountView;
    private TextView loveCountView;
    private TextView likeCountView;
    private TextView wowCountView;
    private ImageView originalImage, videoLoadImage;
    private RelativeLayout thumbnailLayout;
    private ProgressBar progressBar;
    private LikeButton downloadButton;
    private TextView progressText;
    private LinearLayout reactionsLoading;
    private String tags;
    private boolean review;
    private int likeCount, loveCount, angryCount, sadCount, hahaCount, wowCount;

    /**
     * Steps: onPreExecute shows the overlay; doInBackground runs downloadFile on the thread pool;
     * onProgressUpdate forwards percentages on the main thread; onPostExecute hands over to
     * onDownloadFinished. downloadFile returns null in every case, so the outcome reaches
     * onDownloadFinished through the downloadedPath field, not through the result.
     */
    class DownloadTask extends AsyncTask {

        private boolean running = true;
        private String shareTarget;
        /**
         * "-100" never equals a percentage string, so the first progress value is always shown.
         */
        private String lastProgress = "-100";
        private int flag;

        /**
         * Uses the gifs_downloaded string with Toasty's success style; shown when the share target
         * is "com.android.download".
         */
        private void showDownloadedToast() {
            Toasty.success(getApplicationContext(), getResources().getString(R.string.gifs_downloaded), Toast.LENGTH_SHORT, true).show();
        }

        // params: url, title, extension, flag, share target
        protected String downloadFile(Object... params) {
            // The length is taken from urlCon, while the bytes are read from a stream that
            // url.openStream opens separately. "Accept-Encoding: identity" asks the server not to
            // compress the body, so Content-Length counts the same bytes the loop counts. Any
            // exception is caught and swallowed: the method still returns null, downloadedPath
            // keeps its old value, and finally closes whichever streams were opened.
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                shareTarget = (String) params[4];
                URL url = new URL((String) params[0]);
                String fileTitle = (String) params[1];
                String ext = (String) params[2];
                flag = (int) params[3];
                Log.v("v", (String) params[0]);
                URLConnection urlCon = url.openConnection();
                urlCon.setRequestProperty("Accept-Encoding", "identity");
                urlCon.connect();
                // URLConnection reports -1 when the server sends no length.
                int lenghtOfFile = urlCon.getContentLength();
                Log.v("lenghtOfFile", "" + lenghtOfFile);
                inputStream = new BufferedInputStream(url.openStream(), 8192);
                long total = 0;
                // The folder sits at the root of external storage, which needs the
                // WRITE_EXTERNAL_STORAGE permission that checkStoragePermission looks for in
                // onCreate.
                String directory = Environment.getExternalStorageDirectory().toString() + "/Daily Status/";
                String result;
                // mkdirs creates missing parents too; the mkdir after it returns false when mkdirs
                // has already made the folder. Both results are only logged, and a folder that
                // could not be made surfaces later when the output stream fails to open and the
                // catch ends the method.
                if (!isExistingDirectory(directory)) {
                    File d = new File(directory);
                    Log.v("dir", d.mkdirs() ? "is created 1" : "not created 1");
                    result = d.mkdir() ? "is created 2" : "not created 2";
                } else {
                    result = "is exist";
                }
                Log.v("dir", result);
                // The file name is the title with "/" turned into "_", then "_", the status id and
                // the extension. Title "a/b", id 42 and extension "gif" give "a_b_42.gif". The
                // same expression is rebuilt for scanning and downloadedPath, and every copy must
                // stay identical.
                File outputFile = new File(directory + fileTitle.replace("/", "_") + "_" + statusId + "." + ext);
                // A file that already exists under this name is not fetched again. It is still
                // scanned and reported as the downloaded path. The bytes are written to a ".part"
                // file that takes this name only once complete, so an interrupted download leaves
                // no file under it.
                if(!outputFile.exists()){
                    Log.v("dir", "file is exist");
                    File partFile = new File(outputFile.getPath() + ".part");
                    // Bytes go to the ".part" file in chunks of up to 1024 bytes, read through the
                    // 8192-byte buffered stream.
                    outputStream = new FileOutputStream(partFile);
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // The String[] is handed over as the varargs array itself, so
                        // onProgressUpdate receives a String[] and its cast succeeds. A bare
                        // String would arrive wrapped in an Object[], and that cast would throw.
                        // total * 100 is long arithmetic, so large files do not overflow int
                        // before the division.
                        // An unknown length (-1) or 0 gives no percentage.
                        if (lenghtOfFile > 0) {
                            // With 250,000 of 1,000,000 bytes read this publishes "25"; many
                            // chunks give the same value, and updateProgress drops the repeats.
                            publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                        }
                        outputStream.write(data, 0, count);
                        if (!running) {
                            Log.v("v", "not rurning");
                        }
                    }
                    outputStream.flush();
                    // Both streams are closed here before the length check; closing them again in
                    // finally has no further effect.
                    outputStream.close();
                    inputStream.close();
                    // A dropped connection can also end the stream early without an error.
                    if (total < lenghtOfFile) throw new IOException("Download ended after " + total + " bytes");
                    // Reached only when the stream delivered at least the reported length. With a
                    // length of 500,000 and a stream ending at 320,000, the check above throws,
                    // the catch ends the method, the ".part" file stays behind and downloadedPath
                    // is not set. An unknown length of -1 never triggers that check.
                    partFile.renameTo(outputFile);
                }
                // Registers the final file with the media store; the completion listener does
                // nothing.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{directory + fileTitle.replace("/", "_") + "_" + statusId + "." + ext}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                Intent mediaScanIntent;
                // On KitKat and later only the one file is announced with
                // ACTION_MEDIA_SCANNER_SCAN_FILE; older versions broadcast ACTION_MEDIA_MOUNTED
                // for the whole storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(new File(directory + fileTitle.replace("/", "_") + "_" + statusId + "." + ext)));
                } else {
                    mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                }
                sendBroadcast(mediaScanIntent);
                // Reached only when nothing above threw, which makes this assignment the success
                // signal for onDownloadFinished.
                downloadedPath = directory + fileTitle.replace("/", "_") + "_" + statusId + "." + ext;
            } catch (Exception e) {
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Runs on the main thread. A value equal to the last one shown is skipped, so a file read
         * in many small chunks updates the bar once per percent, and a value that fails to parse
         * is only logged.
         */
        protected void updateProgress(String... progress) {
            try {
                if (!progress[0].equals(lastProgress)) {
                    lastProgress = progress[0];
                    Log.v("download", progress[0] + "%");
                    setProgressVisible(true);
                    showDownloadProgress(Integer.parseInt(progress[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True only for an existing directory; a plain file at the same path counts as missing,
         * and creation is then attempted.
         */
        boolean isExistingDirectory(String path) {
            File file = new File(path);
            return (file.exists() && file.isDirectory());
        }

        /**
         * Hides the overlay first, which also clears loading. With neither downloadedPath nor
         * localPath it shows the failure toast. With only localPath, the share target shares that
         * file and the download target only shows the downloaded toast. With downloadedPath the
         * status is first recorded in the downloads store, then shared or announced the same way.
         * Any other target returns without sharing.
         */
        protected void onDownloadFinished(String result) {
            setProgressVisible(false);
            String path;
            if (downloadedPath == null) {
                if (localPath == null) {
                    try {
                        Toasty.error(App.getInstance(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    switch (shareTarget) {
                        case "com.android.all":
                            path = localPath;
                            break;
                        case "com.android.download":
                            showDownloadedToast();
                            return;
                        default:
                            return;
                    }
                }
            } else {
                saveStatus(downloadedPath);
                switch (shareTarget) {
                    case "com.android.all":
                        path = downloadedPath;
                        break;
                    case "com.android.download":
                        showDownloadedToast();
                        return;
                    default:
                        return;
                }
            }
            shareFile(path);
        }

        /**
         * The authority is the package name plus ".provider", which must match a FileProvider
         * declared for the app, and getUriForFile throws IllegalArgumentException for a file
         * outside its configured paths. The read-grant flag lets the chosen app open the content
         * URI, and the MIME type comes from the "type" extra.
         */
        public void shareFile(String filePath) {
            Uri uri = FileProvider.getUriForFile(GifActivity.this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_more_from_link));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(mimeType);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via) + " " + getResources().getString(R.string.app_name)));
                // The share is counted only after the chooser has started, and only while today's
                // share count is below ReportDialog.dailyShareLimit. ActivityNotFoundException skips the
                // count.
                if(hasShareQuota()){
                    recordShare(statusId);
                }
            } catch (ActivityNotFoundException e) {
                Toasty.error(getApplicationContext(), getResources().getString(R.string.app_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile(objects);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute(Object o) {
            onDownloadFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
            Log.v("prepost", "ok");
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((String[]) values);
        }
    }

    /**
     * Every field comes from the extras, so the activity must be started with some: getExtras
     * returns null otherwise and the first getString throws. Missing int keys read as 0, missing
     * strings as null and missing booleans as false. checkStoragePermission may call finish, but
     * finish only schedules the close, so the rest of onCreate still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        checkStoragePermission();
        Bundle b = getIntent().getExtras();
        source = b.getString("from");
        statusId = b.getInt("id");
        title = b.getString("title");
        description = b.getString("description");
        thumbnail = b.getString("thumbnail");
        userId = b.getInt("userid");
        userName = b.getString("user");
        userImage = b.getString("userimage");
        mimeType = b.getString("type");
        originalUrl = b.getString("original");
        extension = b.getString("extension");
        commentsEnabled = b.getBoolean("comment");
        downloads = b.getInt("downloads");
        views = b.getInt("views");
        tags = b.getString("tags");
        review = b.getBoolean("review");
        commentCount = b.getInt("comments");
        created = b.getString("created");
        localPath = b.getString("local");
        wowCount = b.getInt("woow");
        likeCount = b.getInt("like");
        loveCount = b.getInt("love");
        angryCount = b.getInt("angry");
        sadCount = b.getInt("sad");
        hahaCount = b.getInt("haha");
        kind = b.getString("kind");
        color = b.getString("color");
        shareUrl = originalUrl;
        prefs = new StatusPrefs(getApplicationContext());
        language = prefs.getString("LANGUAGE_DEFAULT");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The total is summed once from the six extras; afterwards each add or remove call shifts
        // it by one locally, while the individual counts are replaced by server values.
        totalReactions = hahaCount + likeCount + loveCount + wowCount + sadCount + angryCount;
        // initViews binds the views that setupReactionListeners wires and populateViews fills, and
        // highlightReaction comes after populateViews so the stored reaction is drawn over the
        // counts just set.
        initViews();
        setupReactionListeners();
        loadInterstitialAd();
        populateViews();
        loadFollowState();
        // Restores the reaction stored for this status on an earlier visit; for a known type it
        // writes the same value back.
        highlightReaction(prefs.getString("reaction_"+statusId));
        loadRelatedStatuses();
        loadNativeBannerAd();
        loadBannerAd();
        // A view is only reported while today's view count is under the daily limit or reduce_ads
        // is set, and recordView itself sends nothing when reduce_ads is set.
        if (shouldShowAds()){
            recordView();
        }
    }
    /**
     * Each ad object is released before super.onDestroy; the null checks cover an activity
     * destroyed before its ads were created.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }
    /**
     * With a "from" extra, back starts MainActivity and finishes this screen; otherwise it goes
     * back normally. The same transition animation is used either way.
     */
    @Override
    public void onBackPressed() {
        if (source != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in onCreate exactly as onBackPressed handles back.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (source != null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                    finish();
                } else {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The only place that changes loading, so overlay visibility and the download guard cannot
     * drift apart.
     */
    public void setProgressVisible(Boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
        loading = visible;
    }

    /**
     * The pattern all six add methods share: withdraw the stored reaction, which lowers
     * totalReactions by one, raise it by one for the new reaction, then send the request. On
     * success the server's count replaces likeCount and highlightReaction stores "like"; on
     * failure the total keeps its local change and the old highlight stays. Example: with a total
     * of 10 and "love" stored, tapping like sends unlove and like, and the total shows 10 again.
     */
    public void addLikeReaction(Integer i) {
        removeReaction(prefs.getString("reaction_"+i));
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.likeVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    // response.body() is unboxed into an int, so a successful response must carry
                    // a number.
                    likeCount = response.body();
                    likeCountView.setText(formatCount(likeCount));
                    highlightReaction("like");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds this status to the downloads store with the given local path, once per id: a record
     * with the same id is kept unchanged, including its older local path. The stored list is
     * copied before the new record is appended.
     */
    public void saveStatus(String path) {
        int id = statusId;
        DownloadStore downloadStore = new DownloadStore(getApplicationContext());
        List<Status> downloads = downloadStore.getDownloads();
        if (downloads == null) downloads = new ArrayList<>();
        boolean isDownloaded = false;
        for (int i = 0; i < downloads.size(); i++) {
            if (downloads.get(i).getId().equals(id))
                isDownloaded = true;
        }
        if (!isDownloaded) {
            List<Status> setValue = new ArrayList<>(downloads);
            Status status = new Status();
            status.setId(id);
            status.setTitle(title);
            status.setDescription(description);
            status.setDownloads(this.downloads);
            status.setViews(views);
            status.setThumbnail(thumbnail);
            status.setOriginal(originalUrl);
            status.setUser(userName);
            status.setTags(tags);
            status.setUserId(userId);
            status.setReview(review);
            status.setUserImage(userImage);
            status.setComments(commentCount);
            status.setComment(commentsEnabled);
            status.setCreated(created);
            status.setExtension(extension);
            status.setType(mimeType);
            status.setKind(kind);
            status.setLike(likeCount);
            status.setLove(loveCount);
            status.setAngry(angryCount);
            status.setSad(sadCount);
            status.setHaha(hahaCount);
            status.setWoow(wowCount);
            status.setLocal(path);
            setValue.add(status);
            downloadStore.saveDownloads(setValue);
        }
    }
    /**
     * Same steps as addLikeReaction, with the love endpoint and the "love" key.
     */
    public void addLoveReaction(Integer i) {
        removeReaction(prefs.getString("reaction_"+i));
        reactionsLoading.setVisibility(View.VISIBLE);
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.loveVideo(i);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    loveCount = response.body();
                    loveCountView.setText(formatCount(loveCount));
                    highlightReaction("love");
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Every count view and button is reset first, so at most one reaction is highlighted
     * afterwards. A known type also writes the "reaction_" preference, which removeReaction reads
     * on the next add; "none" or any other value leaves the preference untouched and nothing
     * highlighted. The total is redrawn from totalReactions on every call.
     */
    public void highlightReaction(String type){
        likeCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        loveCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        angryCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        sadCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        hahaCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        wowCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        likeCountView.setTextColor(getResources().getColor(R.color.primary_text));
        wowCountView.setTextColor(getResources().getColor(R.color.primary_text));
        loveCountView.setTextColor(getResources().getColor(R.color.primary_text));
        sadCountView.setTextColor(getResources().getColor(R.color.primary_text));
        angryCountView.setTextColor(getResources().getColor(R.color.primary_text));
        hahaCountView.setTextColor(getResources().getColor(R.color.primary_text));
        likeButton.setLiked(false);
        loveButton.setLiked(false);
        angryButton.setLiked(false);
        hahaButton.setLiked(false);
        sadButton.setLiked(false);
        wowButton.setLiked(false);
        int mode = 0;
        switch (type){
            case "like" : mode = 0; break;
            // The wow key is spelled "woow". The stored value, this switch and removeReaction must
            // all agree on that spelling.
            case "woow" : mode = 1; break;
            case "love" : mode = 2; break;
            case "angry" : mode = 3; break;
            case "sad" : mode = 4; break;
            case "haha" : mode = 5; break;
            default:
                mode = -1;
                break;
        }
        switch (mode){
            case 0 :
                prefs.putString("reaction_"+statusId,"like");
                likeCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                likeCountView.setTextColor(getResources().getColor(R.color.white));
                likeButton.setLiked(true);
                break;
            case 1 :
                prefs.putString("reaction_"+statusId,"woow");
                wowCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                wowCountView.setTextColor(getResources().getColor(R.color.white));
                wowButton.setLiked(true);
                break;
            case 2 :
                prefs.putString("reaction_"+statusId,"love");
                loveCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                loveCountView.setTextColor(getResources().getColor(R.color.white));
                loveButton.setLiked(true);
                break;
            case 3 :
                prefs.putString("reaction_"+statusId,"angry");
                angryCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                angryCountView.setTextColor(getResources().getColor(R.color.white));
                angryButton.setLiked(true);
                break;
            case 4 :
                prefs.putString("reaction_"+statusId,"sad");
                sadCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                sadCountView.setTextColor(getResources().getColor(R.color.white));
                sadButton.setLiked(true);
                break;
            case 5 :
                prefs.putString("reaction_"+statusId,"haha");
                hahaCountView.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));
                hahaCountView.setTextColor(getResources().getColor(R.color.white));
                hahaButton.setLiked(true);
                break;
        }
        reactionCountView.setText(formatCount(totalReactions));
    }
    /**
     * progress is the percentage from downloadFile and is shown as the downloading string followed
     * by, for example, "25 %".
     */
    public void showDownloadProgress(int progress){
        progressBar.setProgress(progress);
        progressText.setText(getResources().getString(R.string.downloading) + " " + progress + " %");
    }
    /**
     * Same steps as addLikeReaction, with the sad endpoint and the "sad" key.
     */
    public void addSadReaction(Integer i) {
        removeReaction(prefs.getString("reaction_"+i));
        reactionsLoading.setVisibility(View.VISIBLE);
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.sadVideo(i);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    sadCount = response.body();
                    sadCountView.setText(formatCount(sadCount));
                    highlightReaction("sad");
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    // Withdraws the reaction previously stored for this status
    public void removeReaction(String type){
        // Types other than the six keys, such as "none", match no case, so nothing is sent and
        // totalReactions stays unchanged.
        switch (type){
            case "like" : removeLikeReaction(statusId); break;
            case "woow" : removeWowReaction(statusId); break;
            case "love" : removeLoveReaction(statusId); break;
            case "angry" : removeAngryReaction(statusId); break;
            case "sad" : removeSadReaction(statusId); break;
            case "haha" : removeHahaReaction(statusId); break;
        }
    }
    /**
     * Same steps as addLikeReaction, with the angry endpoint and the "angry" key.
     */
    public void addAngryReaction(Integer i) {
        removeReaction(prefs.getString("reaction_"+i));
        reactionsLoading.setVisibility(View.VISIBLE);
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.angryVideo(i);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    angryCount = response.body();
                    angryCountView.setText(formatCount(angryCount));
                    highlightReaction("angry");
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * While the reactions card is open, a touch outside its global visible rectangle closes it and
     * is consumed, so that tap does not also reach the view underneath. Touches inside the card,
     * or any touch while it is hidden, pass through normally.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        reactionsCard.getGlobalVisibleRect(dialogBounds);
        if (reactionsCard.getVisibility() == View.VISIBLE && !dialogBounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            reactionsCard.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Same steps as the other add methods, except the loader is shown before the previous reaction
     * is withdrawn; the stored key is "haha".
     */
    public void addHahaReaction(Integer i) {
        reactionsLoading.setVisibility(View.VISIBLE);
        removeReaction(prefs.getString("reaction_"+i));
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.hahaVideo(i);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    hahaCount = response.body();
                    hahaCountView.setText(formatCount(hahaCount));
                    highlightReaction("haha");
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Uses the woow endpoint and stores "woow", the spelling highlightReaction and removeReaction
     * expect.
     */
    public void addWowReaction(Integer i) {
        reactionsLoading.setVisibility(View.VISIBLE);
        removeReaction(prefs.getString("reaction_"+i));
        totalReactions = totalReactions + 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.woowVideo(i);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    wowCount = response.body();
                    wowCountView.setText(formatCount(wowCount));
                    highlightReaction("woow");
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * The pattern every remove method follows: the total drops by one at once and is not restored
     * on failure; on success the server's count replaces the local one. The highlight is left
     * alone here, and callers handle it.
     */
    public void removeWowReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unWoowVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    wowCount = response.body();
                    wowCountView.setText(formatCount(wowCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Same steps as removeWowReaction, for the like count.
     */
    public void removeLikeReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unLikeVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    likeCount = response.body();
                    likeCountView.setText(formatCount(likeCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    public void removeAngryReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unAngryVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    angryCount = response.body();
                    angryCountView.setText(formatCount(angryCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    public void removeHahaReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unHahaVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    hahaCount = response.body();
                    hahaCountView.setText(formatCount(hahaCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    public void removeSadReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unSadVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    sadCount = response.body();
                    sadCountView.setText(formatCount(sadCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Each call reloads the whole list. A successful response replaces the list in place and sets
     * commentCount to its size, overriding the "comments" extra; an empty list shows the empty
     * image instead. On failure the previous list is shown again with a network error toast.
     * Nested scrolling is turned off after every response.
     */
    public void loadComments() {
        commentListProgress.setVisibility(View.VISIBLE);
        commentsRecycler.setVisibility(View.GONE);
        emptyCommentImage.setVisibility(View.GONE);
        ApiService commentService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<List<Comment>> call = commentService.getComments(statusId);
        call.enqueue(new retrofit2.Callback<List<Comment>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Comment>> call, Response<List<Comment>> response) {
                if (response.isSuccessful()) {
                    comments.clear();
                    commentCount = response.body().size();
                    commentsCountView.setText("" + commentCount);
                    commentCountView.setText(commentCount + " " + getResources().getString(R.string.comments));
                    if (response.body().size() != 0) {
                        comments.addAll(response.body());
                        commentAdapter.notifyDataSetChanged();
                        commentListProgress.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.VISIBLE);
                        emptyCommentImage.setVisibility(View.GONE);
                    } else {
                        commentListProgress.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.GONE);
                        emptyCommentImage.setVisibility(View.VISIBLE);
                    }
                }
                commentsRecycler.setNestedScrollingEnabled(false);
            }
            @Override
            public void onFailure(retrofit2.Call<List<Comment>> call, Throwable t) {
                commentListProgress.setVisibility(View.GONE);
                commentsRecycler.setVisibility(View.VISIBLE);
                Toasty.error(GifActivity.this, getString(R.string.error_net)).show();
            }
        });
    }
    public void removeLoveReaction(Integer i) {
        totalReactions = totalReactions - 1;
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<Integer> call = apiService.unLoveVideo(i);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new retrofit2.Callback<Integer>() {
            @Override
            public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    loveCount = response.body();
                    loveCountView.setText(formatCount(loveCount));
                }
                reactionsLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Comments are reloaded on every toggle, closing included. The panel is hidden only when the
     * slide-down ends and shown as the slide-up starts, so it stays visible for the whole of both
     * animations.
     */
    public void toggleComments() {
        loadComments();
        Animation animation;
        if (commentsLayout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    commentsLayout.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    commentsLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        commentsLayout.startAnimation(animation);
    }
    /**
     * Sent only for logged-in users whose "<id>_share" flag is not yet "true". onResponse sets
     * that flag whatever the HTTP status and adds one to today's share count, so later shares of
     * this status send nothing; a network failure leaves the flag unset, so the next share tries
     * again. Login state is checked again when the answer arrives.
     */
    public void recordShare(Integer i) {
        final StatusPrefs prefs = new StatusPrefs(this);
        if (prefs.getString("LOGGED").equals("TRUE") && !prefs.getString(i + "_share").equals("true")) {
            int id_user = Integer.parseInt(prefs.getString("ID_USER"));
            String activity_token = prefs.getString("TOKEN_USER");
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            retrofit2.Call<Integer> call = apiService.shareStatus(i, id_user, activity_token);
            call.enqueue(new retrofit2.Callback<Integer>() {
                @Override
                public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                    if (prefs.getString("LOGGED").equals("TRUE")) {
                        prefs.putString(String.valueOf(i) + "_share", "true");
                        incrementShareCount();
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                }
            });
        }
    }
    /**
     * Adds the status to the favourites store when its id is absent, or rebuilds the list without
     * every entry of that id when present. The record carries the same fields as saveStatus apart
     * from the local path.
     */
    public void toggleSavedStatus() {
        int id = statusId;
        FavoritesStore favoriteStore = new FavoritesStore(getApplicationContext());
        List<Status> statuses = favoriteStore.getFavorites();
        if (statuses == null) statuses = new ArrayList<>();
        boolean isFavorite = false;
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).getId().equals(id))
                isFavorite = true;
        }
        if (!isFavorite) {
            List<Status> updateList = new ArrayList<>(statuses);
            Status status = new Status();
            status.setId(id);
            status.setTitle(title);
            status.setDescription(description);
            status.setDownloads(downloads);
            status.setViews(views);
            status.setThumbnail(thumbnail);
            status.setOriginal(originalUrl);
            status.setUserId(userId);
            status.setUser(userName);
            status.setTags(tags);
            status.setReview(review);
            status.setUserImage(userImage);
            status.setComments(commentCount);
            status.setComment(commentsEnabled);
            status.setCreated(created);
            status.setExtension(extension);
            status.setType(mimeType);
            status.setLike(likeCount);
            status.setKind(kind);
            status.setLove(loveCount);
            status.setAngry(angryCount);
            status.setSad(sadCount);
            status.setHaha(hahaCount);
            status.setWoow(wowCount);
            updateList.add(status);
            favoriteStore.saveFavorites(updateList);
        } else {
            List<Status> updatedList = new ArrayList<>();
            for (int i = 0; i < statuses.size(); i++) {
                if (!statuses.get(i).getId().equals(id))
                    updatedList.add(statuses.get(i));
            }
            favoriteStore.saveFavorites(updatedList);
        }
    }
    /**
     * Below VERSION_CODES.M storage permission is granted at install, so only newer versions are
     * checked. Without it the permission screen opens and this activity finishes.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Intent permissionIntent;
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                permissionIntent = new Intent(getApplicationContext(), PermissionActivity.class);
            } else {
                permissionIntent = new Intent(getApplicationContext(), PermissionActivity.class);
            }
            startActivity(permissionIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        }
    }
    /**
     * Logged-out users are sent to LoginActivity instead. The text is sent as UTF-8 Base64, so
     * "hi" becomes "aGk=" plus the line break Base64.DEFAULT appends. The send button is swapped
     * for a progress bar until either callback restores it. On code 200 a comment built from the
     * returned values is appended locally; other codes show the server's message.
     */
    public void postComment() {
        final StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        if (prefs.getString("LOGGED").equals("TRUE")) {
            String comment = "";
            try {
                byte[] data = commentInput.getText().toString().getBytes("UTF-8");
                comment = Base64.encodeToString(data, Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                comment = commentInput.getText().toString();
                e.printStackTrace();
            }
            commentProgress.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
            ApiService commentService = ApiClient.getRetrofit().create(ApiService.class);
            retrofit2.Call<ApiResponse> call = commentService.addComment(prefs.getString("ID_USER"), statusId, comment);
            call.enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode() == 200) {
                            commentCount++;
                            commentsCountView.setText("" + commentCount);
                            commentCountView.setText(commentsCountView.getText() + " " + getResources().getString(R.string.comments));
                            commentsRecycler.setVisibility(View.VISIBLE);
                            emptyCommentImage.setVisibility(View.GONE);
                            hideKeyboard(commentInput);
                            Toasty.success(GifActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            commentInput.setText("");
                            String commentContent = "";
                            String userComment = "";
                            String imageComment = "";
                            String commentedId = "";
                            String trustedComment = "false";
                            // Reads the returned values by name; a name that is absent keeps its
                            // default, and "trusted" defaults to "false".
                            for (int i = 0; i < response.body().getValues().size(); i++) {
                                switch (response.body().getValues().get(i).getName()) {
                                    case "content":
                                        commentContent = response.body().getValues().get(i).getValue();
                                        break;
                                    case "user":
                                        userComment = response.body().getValues().get(i).getValue();
                                        break;
                                    case "image":
                                        imageComment = response.body().getValues().get(i).getValue();
                                        break;
                                    case "id":
                                        commentedId = response.body().getValues().get(i).getValue();
                                        break;
                                    case "trusted":
                                        trustedComment = response.body().getValues().get(i).getValue();
                                        break;
                                }
                            }
                            Comment comment = new Comment();
                            // The response must include a numeric "id", as Integer.parseInt is
                            // applied to it and would throw on the empty default.
                            comment.setId(Integer.parseInt(commentedId));
                            comment.setUserId(Integer.parseInt(prefs.getString("ID_USER")));
                            comment.setUser(userComment);
                            comment.setContent(commentContent);
                            comment.setImage(imageComment);
                            comment.setEnabled(true);
                            comment.setTrusted(trustedComment);
                            // A freshly posted comment shows the now_time string rather than a
                            // server timestamp.
                            comment.setCreated(getResources().getString(R.string.now_time));
                            comments.add(comment);
                            commentAdapter.notifyDataSetChanged();
                        } else {
                            Toasty.error(GifActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs after any response that reached onResponse, scrolling to the last row
                    // so an appended comment is in view.
                    commentsRecycler.scrollToPosition(commentsRecycler.getAdapter().getItemCount() - 1);
                    commentsRecycler.scrollToPosition(commentsRecycler.getAdapter().getItemCount() - 1);
                    commentAdapter.notifyDataSetChanged();
                    commentProgress.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                }
                @Override public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                    commentProgress.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            startActivity(new Intent(GifActivity.this, LoginActivity.class));
        }
    }
    /**
     * Logged-out users go to LoginActivity. Otherwise the button shows the loading text and stays
     * disabled until the answer: code 200 labels it UnFollow, 202 labels it Follow, and any other
     * code leaves the loading text with the button enabled again.
     */
    public void toggleFollow() {
        StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        if (prefs.getString("LOGGED").equals("TRUE")) {
            followButton.setText(getResources().getString(R.string.loading));
            followButton.setEnabled(false);
            String id_user = prefs.getString("ID_USER");
            String token = prefs.getString("TOKEN_USER");
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            retrofit2.Call<ApiResponse> call = apiService.followUser(userId, Integer.parseInt(id_user), token);
            call.enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode().equals(200))
                            followButton.setText("UnFollow");
                        else if (response.body().getCode().equals(202))
                            followButton.setText("Follow");
                    }
                    followButton.setEnabled(true);
                }
                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                    followButton.setEnabled(true);
                }
            });
        } else {
            Intent intent = new Intent(GifActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Same scheme as recordShare with the "<id>_view" flag and the daily view count, but nothing
     * is sent when reduce_ads is set. The callback checks login again and uses the reduce_ads
     * value read here.
     */
    public void recordView() {
        final StatusPrefs prefs = new StatusPrefs(this);
        boolean reduce_ads = prefs.getBoolean("reduce_ads");
        if (prefs.getString("LOGGED").equals("TRUE") && !reduce_ads && !prefs.getString(statusId + "_view").equals("true")) {
            int id_user = Integer.parseInt(prefs.getString("ID_USER"));
            String activity_token = prefs.getString("TOKEN_USER");
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            retrofit2.Call<Integer> call = apiService.viewStatus(statusId, id_user, activity_token);
            call.enqueue(new retrofit2.Callback<Integer>() {
                @Override public void onResponse(retrofit2.Call<Integer> call, Response<Integer> response) {
                    if (prefs.getString("LOGGED").equals("TRUE") && !reduce_ads) {
                        prefs.putString(String.valueOf(statusId) + "_view", "true");
                        incrementViewCount();
                    }
                }
                @Override public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                }
            });
        }
    }
    /**
     * Created and loaded from onCreate. Only onAdLoaded acts, handing the ad to
     * showNativeBannerAd; errors, clicks and impressions are only logged. onDestroy releases it.
     */
    public void loadNativeBannerAd(){
        nativeBannerAd = new NativeBannerAd(this, "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(logTag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a callback for any ad object other than the one this field currently
                // holds.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showNativeBannerAd(nativeBannerAd);
                Log.d(logTag, "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(logTag, "Native ad impression logged!");
            }
        });
        nativeBannerAd.loadAd();
    }
}
