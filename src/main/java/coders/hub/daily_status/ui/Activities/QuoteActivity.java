/*
 * Shows one text quote passed in through intent extras and lets the user react to it, comment on
 * it, follow its author, mark it as a favorite, and share it as text or as a PNG picture of the
 * quote card. onCreate reads the extras into fields, binds views and listeners, and then starts
 * several independent Retrofit calls (author info, related quotes, view recording) whose callbacks
 * update the views when they return. The six reaction counts, their running total and the saved
 * per-quote reaction under "reaction_<id>" are shared state. Adding a reaction first removes the
 * saved one, and updateReactionUi both redraws the cards and rewrites that preference. Sharing the
 * text or the card picture can wait behind an interstitial ad, with pendingAction carrying the
 * chosen action to the ad's dismissal callback, while daily counters in StatusPrefs, keyed by the
 * current date, cap how many views and shares get recorded.
 */
package coders.hub.daily_status.ui.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.CommentAdapter;
import coders.hub.daily_status.adapter.FeedAdapter;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.Comment;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.storage.StatusPrefs;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All instance fields describe or display the single quote whose id arrives in the extras.
 * Retrofit delivers the enqueued callbacks on the Android main thread, so those callbacks write
 * straight back into these fields and views.
 */
public class QuoteActivity extends AppCompatActivity {
    /**
     * Maps each power of a thousand to its short suffix. formatCount uses floorEntry to pick the
     * largest threshold not above the value, so 2,500,000 selects 1,000,000 and "M".
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    // Quote data
    private int id;
    private int userid;
    private String userName;
    private String user_image;
    private String create_date;
    /**
     * Whether comments are enabled for this quote; when false, populateQuoteViews hides the
     * comment section.
     */
    private boolean comments;
    private int comments_count = 0;
    /**
     * Any non-null value, whatever its content, makes Back and Up open MainActivity and finish
     * instead of returning to the previous screen.
     */
    private String from_notification;
    /**
     * Quote text in Base64. It is decoded for display, sharing and copying, but it is stored still
     * encoded when the quote is saved to favorites.
     */
    private String content;
    private String kind;
    private String original;
    private String thumbnail;
    private String type;
    private String ext;
    private int downloads;
    private int views;
    private String tags;
    private boolean review;
    /**
     * Per-type reaction counts from the extras. Each one is replaced with the server's reply
     * whenever that reaction is added or removed on this screen.
     */
    private int likes, loves, angrys, hahas, wows, sads;
    /**
     * Background color as hex digits without the leading '#', which populateQuoteViews adds before
     * parsing.
     */
    private String color_;
    private StatusPrefs prefs;
    /**
     * Sent with the related-quotes request; onCreate overwrites it from the LANGUAGE_DEFAULT
     * preference.
     */
    private String language_code = "0";
    private String localPath;
    private String description;
    /**
     * 1-based index into the font_array resource, so a value of 1 selects the first asset path.
     */
    private int font_ = 1;
    /**
     * Total of the six counts, kept locally. Each add method raises it by one and each remove
     * method lowers it by one before the server replies, and it is never recomputed from the
     * per-type counts the server returns.
     */
    private int reactions;

    private SimpleArcLoader loader;
    private CircleImageView userAvatar;
    private TextView userNameView;
    private LikeButton favorite_btn, share_btn;
    /**
     * Action code read by handlePendingAction when the interstitial is dismissed: 5006 shares the
     * text and 5007 shares the card picture. It keeps its last value after being handled.
     */
    private int pendingAction;

    // Comments
    private TextView comm_count;
    private RelativeLayout comments_layout;
    private EditText commentInput;
    private ProgressBar comment_progress;
    private ProgressBar list_progress;
    private ImageView commentButton, emptyCommentView;
    private RecyclerView commentsRecycler;
    private LikeButton commentLikeButton;
    private RelativeLayout comment_layout;
    /**
     * The same list object is handed to CommentAdapter, so it is changed in place and then
     * followed by notifyDataSetChanged; it is never replaced.
     */
    private ArrayList<Comment> list_comments = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private LinearLayoutManager commentLayoutManager;
    private TextView comment_count;
    private ImageView close_btn;

    // Related quotes
    private List<Status> status_list = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private FeedAdapter statusAdapter;
    private PeekAndPop peekAndPop;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView relatedRecycler;
    /**
     * Number of real statuses between inserted ad rows in the related list.
     */
    private Integer adsInterval = 4;
    private Boolean canShowAdsOnFeed = true;

    private RelativeLayout top_layout;
    private Button follow_btn;

    // Reactions
    private CardView reactionPopup;
    private LikeButton reaction_btn, download_btn;
    private LikeButton like_btn, haha_btn, wow_btn, angry_btn, sad_btn, love_btn;
    private TextView like_txt, haha_txt, wow_txt, angry_txt, sad_txt, love_txt, reactionCount;
    /**
     * Each reaction call shows this bar at its start and hides it on every reply or failure.
     * Overlapping calls, such as a removal and an add, share the bar, so the first call to finish
     * hides it.
     */
    private LinearLayout reactionsLoading;

    private RelativeLayout quoteLayout;
    private TextView quoteText;
    private ImageView verified;

    //REPORT
    private ImageView report;

    // Ads
    private InterstitialAd interstitialAd;
    private AdView adView;
    // Shows the interstitial once, on its first load
    private boolean showInterstitialOnLoad = true;
    private NativeAdLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Kept in a field so onAdLoaded can compare the loaded ad against the current instance, and so
     * onDestroy can release it.
     */
    private NativeBannerAd nativeBannerAd;
    private final String logTag = ImageActivity.class.getSimpleName();

    static {
        // Thresholds rise by factors of 1000 up to 10^18, which still fits in a long because
        // Long.MAX_VALUE is about 9.2 × 10^18.
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Returns a compact count with at most one decimal. Values below 1000 are printed as they are.
     * Otherwise the value is divided by a tenth of the chosen threshold, so 1234 gives 12 and
     * prints "1.2k", 15000 gives 150 and prints "15k", and 999999 gives 9999 and prints "999k",
     * because the division truncates rather than rounds.
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative values are formatted by their magnitude and then prefixed, so -1500 gives
        // "-1.5k".
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by divideBy / 10 keeps one decimal digit. For the 1,000,000 threshold this
        // divisor is 100,000, so 2,345,678 becomes 23 and later prints "2.3M".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only when the leading number is below 10 and its tenths digit is
        // non-zero. Thus 10 prints "1k" rather than "1.0k", and 12,000 gives 120, which is not
        // below 100, so it prints "12k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * On Android 6.0 and later, when write access to external storage has not been granted, this
     * sends the user to PermissionActivity and finishes this screen. On older versions it does
     * nothing.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the Storage permission has been granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Permission is already available
            } else {
                // Permission is missing: open the permission screen instead
                Intent intent = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) ?
                        new Intent(getApplicationContext(), PermissionActivity.class) :
                        new Intent(getApplicationContext(), PermissionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // finish only schedules the close. onCreate keeps running after this returns and
                // still binds views and starts its network calls.
                finish();
            }
        }
    }

    /**
     * Closes the soft keyboard using the window token of the given view; postComment calls it with
     * the comment input after a successful post.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Order matters here. Fields must be filled from the extras before bindViews and
     * populateQuoteViews read them, and views must be bound before listeners are attached or the
     * saved reaction is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        requestStoragePermission();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Missing keys fall back to the Bundle defaults: null for strings, 0 for ints and false
        // for booleans.
        from_notification = extras.getString("from");
        id = extras.getInt("id");
        content = extras.getString("title");
        description = extras.getString("description");
        thumbnail = extras.getString("thumbnail");
        userid = extras.getInt("userid");
        userName = extras.getString("user");
        user_image = extras.getString("userimage");
        type = extras.getString("type");
        original = extras.getString("original");
        ext = extras.getString("extension");

        comments = extras.getBoolean("comment");
        downloads = extras.getInt("downloads");
        font_ = extras.getInt("font");
        views = extras.getInt("views");
        tags = extras.getString("tags");
        review = extras.getBoolean("review");
        comments_count = extras.getInt("comments");
        create_date = extras.getString("created");
        localPath = extras.getString("local");
        // The wow count arrives under the key "woow", the same spelling used for the saved
        // reaction name.
        wows = extras.getInt("woow");
        likes = extras.getInt("like");
        loves = extras.getInt("love");
        angrys = extras.getInt("angry");
        sads = extras.getInt("sad");
        hahas = extras.getInt("haha");

        kind = extras.getString("kind");
        color_ = extras.getString("color");

        prefs = new StatusPrefs(getApplicationContext());
        // The language read here is passed to getRandomStatuses when the related quotes are
        // fetched.
        language_code = prefs.getString("LANGUAGE_DEFAULT");

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Calculate the total reactions of the quote
        reactions = hahas + likes + loves + wows + sads + angrys;

        // Bind views and recyclers
        bindViews();
        initListeners();
        // The interstitial starts loading before the content is drawn, and its first successful
        // load may show it at once.
        loadInterstitialAd();

        // Populate the UI with quote content
        populateQuoteViews();

        // Runs in the background; the verified badge and the follow label change only when the
        // reply arrives.
        getUserData();

        // Get the saved reaction
        String quote_reaction = prefs.getString("reaction_" + id);

        // Check for reaction
        updateReactionUi(quote_reaction);

        // Get the related quotes
        getRelatedQuotes();
        // Both ad loads are asynchronous, and each adds its view to its container only after it
        // succeeds.
        loadNativeBannerAd();
        loadBannerAd();

        // recordView runs only while today's view counter is under the daily limit, or when
        // reduce_ads is set. In the reduce_ads case, recordView itself sends nothing.
        if (canShowAds()) {
            recordView();
        }

    }

    /**
     * Creates the interstitial, wires its callbacks and starts the first load. The ad is reused:
     * each dismissal runs the pending action and loads the next ad.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Only the dismissal and load callbacks do any work; all the other callbacks are empty.
        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Runs the action the user chose before the ad was shown, then requests a fresh ad
                // so a later share or save can show one again.
                handlePendingAction();
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                StatusPrefs preferences = new StatusPrefs(getApplicationContext());
                boolean reduceAds = preferences.getBoolean("reduce_ads");

                // Shows the ad at once only for users who have neither premium nor reduce_ads, and
                // only for the first load. Later loads wait for a share or save tap.
                if (!preferences.getBoolean("premium") && !reduceAds && showInterstitialOnLoad) {
                    showInterstitialOnLoad = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialActivityDestroyed() {
            }

            @Override
            public void onRewardedAdServerFailed() {
            }

            @Override
            public void onRewardedAdCompleted() {
            }

            @Override
            public void onRewardedAdServerSucceeded() {
            }

        });
        interstitialAd.loadAd();
    }

    /**
     * Finds every view used later and wires both RecyclerViews to their adapters. It also sets the
     * favorite button's first state by looking up this quote's id in FavoritesStore, which is the
     * same lookup toggleFavorite uses.
     */
    private void bindViews() {
        reactionPopup = findViewById(R.id.card_view_reactions);
        relatedRecycler = findViewById(R.id.recycler_view_status_load_more);

        // Create a Bottom Sheet View
        peekAndPop = new PeekAndPop.Builder(this)
                .parentViewGroupToDisallowTouchEvents(relatedRecycler)
                .peekLayout(R.layout.dialog_view)
                .build();


        linearLayoutManager = new LinearLayoutManager(QuoteActivity.this, LinearLayoutManager.VERTICAL, false);
        // FeedAdapter gets the shared status_list and categories lists, plus the PeekAndPop
        // instance that is set to block touch events on the related list while a peek layout is
        // shown.
        statusAdapter = new FeedAdapter(status_list, categories, QuoteActivity.this, peekAndPop);
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setAdapter(statusAdapter);
        relatedRecycler.setLayoutManager(linearLayoutManager);
        loader = findViewById(R.id.simple_arc_loader);

        verified = findViewById(R.id.image_view_status_verified);
        quoteLayout = findViewById(R.id.relative_layout_quote_activity_quote);
        quoteText = findViewById(R.id.text_view_quote_status_activity_quote);
        reactionCount = findViewById(R.id.text_view_reaction_count);
        reactionsLoading = findViewById(R.id.linear_layout_reactions_loading);
        reaction_btn = findViewById(R.id.like_button_reaction_activity_quote);
        download_btn = findViewById(R.id.like_button_download_activity_quote);
        angry_btn = findViewById(R.id.like_button_angry_activity_quote);
        like_btn = findViewById(R.id.like_button_like_activity_quote);
        love_btn = findViewById(R.id.like_button_love_activity_quote);
        sad_btn = findViewById(R.id.like_button_sad_activity_quote);
        wow_btn = findViewById(R.id.like_button_woow_activity_quote);
        haha_btn = findViewById(R.id.like_button_haha_activity_quote);
        sad_txt = findViewById(R.id.text_view_sad_activity_quote);
        angry_txt = findViewById(R.id.text_view_angry_activity_quote);
        haha_txt = findViewById(R.id.text_view_haha_activity_quote);
        love_txt = findViewById(R.id.text_view_love_activity_quote);
        like_txt = findViewById(R.id.text_view_like_activity_quote);
        wow_txt = findViewById(R.id.text_view_woow_activity_quote);


        close_btn = findViewById(R.id.image_view_comment_box_close);
        comment_count = findViewById(R.id.text_view_comment_box_count);
        favorite_btn = findViewById(R.id.like_button_fav_activity_quote);
        share_btn = findViewById(R.id.like_botton_share_activity_quote);
        userNameView = findViewById(R.id.text_view_activity_quote_name_user);
        userAvatar = findViewById(R.id.circle_image_view_activity_quote_user);

        report = findViewById(R.id.report);

        linearLayoutManager = new LinearLayoutManager(QuoteActivity.this, LinearLayoutManager.VERTICAL, false);
        commentLayoutManager = new LinearLayoutManager(QuoteActivity.this, LinearLayoutManager.VERTICAL, false);

        comm_count = findViewById(R.id.text_view_wallpaper_comments_count);
        comments_layout = findViewById(R.id.relative_layout_comment_section);


        commentInput = findViewById(R.id.edit_text_comment_add);
        comment_progress = findViewById(R.id.progress_bar_comment_add);
        list_progress = findViewById(R.id.progress_bar_comment_list);
        commentButton = findViewById(R.id.image_button_comment_add);
        commentsRecycler = findViewById(R.id.recycle_view_comment);

        // CommentAdapter receives the application, not the activity, as its context.
        commentAdapter = new CommentAdapter(list_comments, getApplication());
        commentsRecycler.setHasFixedSize(true);
        commentsRecycler.setAdapter(commentAdapter);
        commentsRecycler.setLayoutManager(commentLayoutManager);
        emptyCommentView = findViewById(R.id.imageView_empty_comment);

        commentLikeButton = findViewById(R.id.like_botton_comment_activity_quote);
        comment_layout = findViewById(R.id.relative_layout_wallpaper_comments);

        // Posting starts disabled. CommentTextWatcher enables it once the input holds non-blank
        // text.
        commentButton.setEnabled(false);


        follow_btn = findViewById(R.id.button_follow_user_activity);
        top_layout = findViewById(R.id.relative_layout_dialog_top);


        // A null result from the store is treated as an empty favorites list.
        FavoritesStore favoritesStore = new FavoritesStore(getApplicationContext());
        List<Status> favorites = favoritesStore.getFavorites();
        List<Status> list;
        if (favorites == null) {
            list = new ArrayList<>();
        } else {
            list = favorites;
        }
        boolean existed = false;
        // The loop does not stop at the first match; any entry whose id equals this quote's id
        // marks the quote as a favorite.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                existed = true;
            }
        }
        if (!existed) {
            favorite_btn.setLiked(false);
        } else {
            favorite_btn.setLiked(true);
        }
    }

    /**
     * The six reaction buttons all follow one pattern. Liking calls the matching add method, which
     * swaps out any saved reaction and redraws when the server replies. Unliking calls the
     * matching remove method, clears every highlight and saves "none" as the reaction. Either way
     * the reaction popup closes.
     */
    private void initListeners() {

        like_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addLike(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }

            // Saving "none" means a later add has nothing to remove, because removeReaction
            // ignores any value other than the six reaction names.
            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeLike(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);

            }
        });

        love_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addLove(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeLove(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }
        });

        wow_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addWow(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeWow(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }
        });

        angry_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addAngry(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeAngry(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }
        });

        sad_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addSad(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeSad(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }
        });

        haha_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // LIKE
                addHaha(id);
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // DISLIKE
                removeHaha(id);
                // Update ui
                updateReactionUi("none");
                // Update shared pref
                prefs.putString("reaction_" + id, "none");
                // Hide Reaction Popup
                reactionPopup.setVisibility(View.GONE);
            }
        });


        // Close Bottom View
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCommentSection();
            }
        });


        // Follow / UnFollow user
        follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and enabled state change inside toggleFollow, depending on the login
                // state and the server's reply code.
                toggleFollow();
            }
        });

        //Listener of button Profile Layout Follow
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile, using the id, name and image taken from this quote's
                // extras.
                Intent intent = new Intent(QuoteActivity.this, UserActivity.class);
                intent.putExtra("id", userid);
                intent.putExtra("name", userName);
                intent.putExtra("image", user_image);
                startActivity(intent);
            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports are keyed by the string "Quote_" followed by the quote id.
                ReportDialog.showReportDialog(QuoteActivity.this, "Quote_" + id);
            }
        });


        // Share the quote text, after the interstitial when one is ready
        share_btn.setOnAnimationEndListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {
                // The button is reset at once, so it acts as a trigger that replays its animation
                // on every tap rather than as a toggle.
                share_btn.setLiked(false);
                // When an ad is loaded and allowed, the share waits for the ad's dismissal through
                // pendingAction 5006. Otherwise it happens right away.
                if (interstitialAd.isAdLoaded()) {
                    if (isInterstitialAllowed()) {
                        interstitialAd.show();
                        // The code is set after show() returns and is read only when the dismissal
                        // callback runs.
                        pendingAction = 5006;
                    } else {
                        shareVia("com.android.all");
                    }
                } else {
                    shareVia("com.android.all");
                }
            }
        });


        // Share the quote image, after the interstitial when one is ready
        download_btn.setOnAnimationEndListener(new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(LikeButton likeButton) {
                download_btn.setLiked(false);
                if (interstitialAd.isAdLoaded()) {
                    if (isInterstitialAllowed()) {
                        interstitialAd.show();
                        // Code 5007 makes the dismissal callback save and share the card picture.
                        pendingAction = 5007;
                    } else {
                        saveAndShareScreenshot();
                    }
                } else {
                    saveAndShareScreenshot();
                }
            }
        });


        favorite_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Both directions call toggleFavorite, which decides between adding and removing
                // from the stored list, not from the button's liked state.
                toggleFavorite();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                toggleFavorite();
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });

        // The watcher re-checks the input after every edit and enables or disables the post
        // button.
        commentInput.addTextChangedListener(new CommentTextWatcher(commentInput));

        commentLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Resetting the liked state lets this button act as a plain open-and-close switch
                // for the comment panel.
                commentLikeButton.setLiked(false);
                toggleCommentSection();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                commentLikeButton.setLiked(false);
                toggleCommentSection();
            }
        });


        // Show reactions panel
        reaction_btn.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Reset the reaction button, so every tap acts alike
                reaction_btn.setLiked(false);
                // Show the reaction cards
                reactionPopup.setVisibility(View.VISIBLE);

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Reset the reaction button, so every tap acts alike
                reaction_btn.setLiked(false);
                // Unliking also only opens the popup, so both tap states give the same result.
                reactionPopup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Enables posting only when the trimmed text is non-empty, so input made only of spaces or
     * line breaks keeps the button disabled.
     */
    private void updateCommentButtonState() {
        boolean enabled = !commentInput.getText().toString().trim().isEmpty();
        commentButton.setEnabled(enabled);
    }

    /**
     * Dispatches the action chosen before the interstitial appeared. 5006 shares the decoded text
     * to any app, 5007 saves and shares the card picture, 5009 copies the text, and 5010 toggles
     * the favorite. Any other value, including the initial 0, does nothing.
     */
    private void handlePendingAction() {
        switch (pendingAction) {
            case 5006:
                shareVia("com.android.all");
                break;
            case 5007:
                saveAndShareScreenshot();
                break;
            case 5009:
                shareVia("com.android.copy");
                break;
            case 5010:
                toggleFavorite();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches author info as a list of name/value pairs. A "trusted" value of "true" shows the
     * verified badge, and a "follow" value of "true" labels the button UnFollow. The viewer's id
     * stays -1 when not logged in, and the follow button is made visible whenever that id differs
     * from the author's.
     */
    private void getUserData() {
        StatusPrefs preferences = new StatusPrefs(getApplicationContext());
        String user_id;
        int id_user = -1;
        if (preferences.getString("LOGGED").equals("TRUE")) {
            // While the user is logged in, the button stays disabled until the author request
            // finishes, whether it succeeds or fails.
            follow_btn.setEnabled(false);
            user_id = preferences.getString("ID_USER");
            // ID_USER is stored as a string and must parse as an int here.
            id_user = Integer.parseInt(user_id);
        }

        if (id_user != userid) {
            follow_btn.setVisibility(View.VISIBLE);
        }

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<ApiResponse> call = apiService.getUser(userid, id_user);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // An unsuccessful status leaves both the badge and the label as they were, but the
                // button is still enabled again below.
                if (response.isSuccessful()) {
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        if (response.body().getValues().get(i).getName().equals("trusted")) {
                            if (response.body().getValues().get(i).getValue().equals("true")) {
                                verified.setVisibility(View.VISIBLE);
                            } else {
                                verified.setVisibility(View.GONE);
                            }
                        }
                        if (response.body().getValues().get(i).getName().equals("follow")) {
                            if (response.body().getValues().get(i).getValue().equals("true")) {
                                follow_btn.setText("UnFollow");
                            } else {
                                follow_btn.setText("Follow");
                            }
                        }
                    }
                }
                follow_btn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                follow_btn.setEnabled(true);
            }
        });
    }

    /**
     * True while today's share counter is below ReportDialog.dailyShareLimit. Like the view counter, the
     * key changes each day.
     */
    private boolean canShareToday() {
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        int gap;
        StatusPrefs preferences = new StatusPrefs(this);
        // Check if today can save
        gap = preferences.getInt(date + "_share");
        return gap < ReportDialog.dailyShareLimit;
    }

    /**
     * Requests random statuses in the saved language and refills the shared status_list in place.
     * An empty or failed response leaves both the list and the loading spinner as they were.
     */
    private void getRelatedQuotes() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<List<Status>> call = apiService.getRandomStatuses(language_code);
        call.enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {

                if (response.isSuccessful() && response.body().size() != 0) {
                     /*
                       Populate the recycler view with values.
                     */
                    status_list.clear();
                    int count = 0;
                    for (int j = 0; j < response.body().size(); j++) {
                        status_list.add(response.body().get(j));
                        if (canShowAdsOnFeed) {
                            count++;
                            // With adsInterval at 4, an extra Status built with
                            // setViewType(6) follows every 4th result. So 10 results become 12
                            // entries, with the extras after the 4th and 8th.
                            if (count == adsInterval) {
                                status_list.add(new Status().setViewType(6));
                                count = 0;
                            }

                        }

                    }
                    // The spinner is hidden only here, after a non-empty successful reply.
                    loader.setVisibility(View.GONE);
                    statusAdapter.notifyDataSetChanged();
                    relatedRecycler.setNestedScrollingEnabled(false);
                }

            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable t) {
            }
        });


    }

    /**
     * Builds the native banner from native_banner_ad_layout and adds it to the container. It fills
     * the title, social context, sponsored label and call-to-action from the ad, then registers
     * the title and the button as the clickable parts.
     */
    private void inflateNativeBannerAd(final NativeBannerAd nativeBannerAd) {
        // Unregistering first detaches any views registered by an earlier call before the new ones
        // are registered.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(QuoteActivity.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(QuoteActivity.this, nativeBannerAd, nativeAdContainer);
        // Clearing the choices container first keeps exactly one options view in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
    }

    /**
     * True while today's view counter is below ReportDialog.dailyViewLimit, and always true when
     * reduce_ads is set. The key is the date in day-month-year form from the default locale plus
     * "_view", so each day uses a new key.
     */
    private boolean canShowAds() {
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        StatusPrefs preferences = new StatusPrefs(this);
        int gap;
        gap = preferences.getInt(date + "_view");
        boolean reduceAds = preferences.getBoolean("reduce_ads");
        return gap < ReportDialog.dailyViewLimit || reduceAds;
    }

    /**
     * Adds one to today's "_view" counter. recordView calls this only after a view request gets a
     * reply, and canShowAds compares the counter with the daily limit.
     */
    private void incrementViewCount() {
        String date_ = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        int value;
        StatusPrefs preferences = new StatusPrefs(this);
        value = preferences.getInt(date_ + "_view");
        preferences.putInt(date_ + "_view", value + 1);
    }

    /**
     * Adds one to today's "_share" counter. recordShare calls this after a share request gets a
     * reply, and canShareToday compares the counter with the daily limit.
     */
    private void incrementShareCount() {
        String date_ = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        int value;
        StatusPrefs preferences = new StatusPrefs(this);
        value = preferences.getInt(date_ + "_share");
        preferences.putInt(date_ + "_share", value + 1);
    }

    /**
     * The banner view is added to its container only once it has loaded, so a failed load leaves
     * the container empty.
     */
    private void loadBannerAd() {
        final RelativeLayout adContainer = findViewById(R.id.relativeLayoutAds);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        adView.setAdListener(listener);
        adView.loadAd();
    }

    /**
     * Fills the author row, the counts and the reaction cards, then the quote card. The card text
     * is decoded from Base64, given the chosen font and painted with the quote color.
     */
    private void populateQuoteViews() {
        // Populate the views
        Picasso.with(getApplicationContext()).load(user_image)
                .placeholder(R.drawable.profile)
                .error(R.drawable.profile)
                .into(userAvatar);
        userNameView.setText(userName);
        comm_count.setText(comments_count + "");
        // The total is formatted like the per-type counts, so 1234 reactions display as "1.2k".
        reactionCount.setText(formatCount(reactions));
        if (comments) {
            comments_layout.setVisibility(View.VISIBLE);
        } else {
            comments_layout.setVisibility(View.GONE);
        }
        comm_count.setText(comments_count + "");
        comment_count.setText(comments_count + " " + getResources().getString(R.string.comments));
        if (comments) {
            comments_layout.setVisibility(View.VISIBLE);
        } else {
            comments_layout.setVisibility(View.GONE);
        }

        // Change Reaction values
        like_txt.setText(formatCount(likes));
        love_txt.setText(formatCount(loves));
        angry_txt.setText(formatCount(angrys));
        haha_txt.setText(formatCount(hahas));
        wow_txt.setText(formatCount(wows));
        sad_txt.setText(formatCount(sads));

        // Load the quote in the hero card
        String info;
        try {
            // Flag 0 is Base64.DEFAULT, and the decoded bytes are read as UTF-8.
            byte[] text_ = Base64.decode(content, 0);
            info = new String(text_, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            info = null;
        }
        quoteText.setText(info);

        // Load the background
        quoteLayout.setBackgroundResource(R.drawable.bg_quote_background);


        // Apply the selected font
        String[] map_font;
        map_font = getResources().getStringArray(R.array.font_array);
        // font_ is 1-based: a value of 1 loads the asset at index 0, and 0 or a value past the
        // array length throws ArrayIndexOutOfBoundsException.
        Typeface font = Typeface.createFromAsset(getAssets(), map_font[font_ - 1]);
        quoteText.setTypeface(font);


        // mutate() gives this view its own drawable state, so setting the color does not change
        // other views that use the same background resource. The cast requires that resource to be
        // a shape drawable (GradientDrawable).
        GradientDrawable drawable = (GradientDrawable) quoteLayout.getBackground().mutate();
        // A color_ of "FF5722" becomes "#FF5722". An invalid or null value makes parseColor throw
        // IllegalArgumentException.
        drawable.setColor(Color.parseColor("#" + color_));
    }

    /**
     * Replaces any saved reaction with a like. The old reaction is removed through its own server
     * call, and the total rises by one right away. On a successful reply the like count becomes
     * the server's number, and updateReactionUi highlights and saves "like". A failed call only
     * hides the loading bar and leaves the total raised.
     */
    public void addLike(Integer statusId) {
        removeReaction(prefs.getString("reaction_" + statusId));
        reactions++;
        reactionsLoading.setVisibility(View.VISIBLE);
        ApiClient.getRetrofit().create(ApiService.class).likeVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    likes = response.body();
                    like_txt.setText(formatCount(likes));
                    updateReactionUi("like");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes a target. "com.android.copy" copies the decoded text to the clipboard.
     * "com.android.all" opens the system chooser with every app that accepts plain text. Any other
     * string is used as a package name to limit the send intent to that app, still shown through
     * the chooser.
     */
    public void shareVia(String application) {
        if ("com.android.copy".equals(application)) {
            String text;
            try {
                byte[] text_ = Base64.decode(content, 0);
                text = new String(text_, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                text = null;
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip;
            // The clip label is "quote" plus the id; only the text is what gets pasted.
            clip = ClipData.newPlainText("quote" + id, text);
            clipboard.setPrimaryClip(clip);
            Toasty.success(this, getResources().getString(R.string.status_copied_success)).show();
        } else {
            String text, extra;
            try {
                byte[] text_ = Base64.decode(content, 0);
                text = new String(text_, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                text = null;
            }

            // The shared message is the decoded quote, then a blank line, then the
            // download_more_from_link string.
            extra = text + "\n\n" + getResources().getString(R.string.download_more_from_link);

            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!"com.android.all".equals(application)) {
                intent.setPackage(application);
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, extra);
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.share_via)));
            // A share is recorded only while today's share counter is under the daily limit;
            // copying to the clipboard is never recorded.
            if (canShareToday()) {
                recordShare(id);
            }
        }
    }

    /**
     * Same steps as addLike, applied to loves. Here the loading bar is shown before the total is
     * raised, which does not change the result.
     */
    public void addLove(Integer statusId) {
        removeReaction(prefs.getString("reaction_" + statusId));
        reactionsLoading.setVisibility(View.VISIBLE);
        reactions++;
        ApiClient.getRetrofit().create(ApiService.class).loveVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    loves = response.body();
                    love_txt.setText(formatCount(loves));
                    updateReactionUi("love");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets all six cards to the unselected look and unlikes every button, then highlights the
     * one named by pref and writes it back as "reaction_<id>". Accepted names are "like", "woow",
     * "love", "angry", "sad" and "haha". Anything else, such as "none", leaves every card
     * unselected and writes nothing. The total label is redrawn last in every case.
     */
    public void updateReactionUi(String pref) {
        // Set background

        like_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));

        love_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        angry_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        sad_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        haha_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));
        wow_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count));


        like_txt.setTextColor(getResources().getColor(R.color.primary_text));


        wow_txt.setTextColor(getResources().getColor(R.color.primary_text));
        love_txt.setTextColor(getResources().getColor(R.color.primary_text));
        sad_txt.setTextColor(getResources().getColor(R.color.primary_text));
        angry_txt.setTextColor(getResources().getColor(R.color.primary_text));
        haha_txt.setTextColor(getResources().getColor(R.color.primary_text));

        // Deactivate all the like buttons
        like_btn.setLiked(false);
        love_btn.setLiked(false);
        angry_btn.setLiked(false);
        haha_btn.setLiked(false);
        sad_btn.setLiked(false);
        wow_btn.setLiked(false);

        // The name is first turned into an index so the second switch can hold the per-card steps;
        // -1 means no card is selected.
        int check = -1;
        switch (pref) {
            case "like":
                check = 0;
                break;
            case "woow":
                check = 1;
                break;
            case "love":
                check = 2;
                break;
            case "angry":
                check = 3;
                break;
            case "sad":
                check = 4;
                break;
            case "haha":
                check = 5;
                break;
        }
        switch (check) {
            case 0:
                // When onCreate passes in the saved value, this writes back the same string. After
                // a fresh add, this is where the new reaction is saved.
                prefs.putString("reaction_" + id, "like");

                like_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                like_txt.setTextColor(getResources().getColor(R.color.white));
                like_btn.setLiked(true);
                break;
            case 1:
                prefs.putString("reaction_" + id, "woow");

                wow_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                wow_txt.setTextColor(getResources().getColor(R.color.white));
                wow_btn.setLiked(true);
                break;
            case 2:
                prefs.putString("reaction_" + id, "love");

                love_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                love_txt.setTextColor(getResources().getColor(R.color.white));
                love_btn.setLiked(true);
                break;
            case 3:
                prefs.putString("reaction_" + id, "angry");

                angry_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                angry_txt.setTextColor(getResources().getColor(R.color.white));
                angry_btn.setLiked(true);
                break;
            case 4:
                prefs.putString("reaction_" + id, "sad");

                sad_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                sad_txt.setTextColor(getResources().getColor(R.color.white));
                sad_btn.setLiked(true);
                break;
            case 5:
                prefs.putString("reaction_" + id, "haha");

                haha_txt.setBackground(getResources().getDrawable(R.drawable.bg_card_count_select));

                haha_txt.setTextColor(getResources().getColor(R.color.white));
                haha_btn.setLiked(true);
                break;
            default:
                break;
        }

        // Update the reaction count
        reactionCount.setText(formatCount(reactions));
    }

    /**
     * Same steps as addLike, applied to sads, with the saved name "sad".
     */
    public void addSad(Integer statusId) {
        removeReaction(prefs.getString("reaction_" + statusId));
        reactionsLoading.setVisibility(View.VISIBLE);
        reactions++;
        ApiClient.getRetrofit().create(ApiService.class).sadVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    sads = response.body();
                    sad_txt.setText(formatCount(sads));
                    updateReactionUi("sad");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    // Removes the reaction saved before, so a new one can replace it
    public void removeReaction(String reaction) {
        // Each named case calls the matching remove method with this screen's id, which lowers the
        // total by one and sends the removal. "none" and any unknown value do nothing.
        switch (reaction) {
            case "like":
                removeLike(id);
                break;
            case "woow":
                removeWow(id);
                break;
            case "love":
                removeLove(id);
                break;
            case "angry":
                removeAngry(id);
                break;
            case "sad":
                removeSad(id);
                break;
            case "haha":
                removeHaha(id);
                break;
            default:
                break;
        }
    }

    /**
     * Same steps as addLike, applied to angrys, with the saved name "angry".
     */
    public void addAngry(Integer statusId) {
        removeReaction(prefs.getString("reaction_" + statusId));
        reactionsLoading.setVisibility(View.VISIBLE);
        reactions++;
        ApiClient.getRetrofit().create(ApiService.class).angryVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    angrys = response.body();
                    angry_txt.setText(formatCount(angrys));
                    updateReactionUi("angry");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs before any child view sees the touch. While the reaction popup is open, a touch whose
     * raw screen position falls outside the popup's on-screen rectangle closes the popup and is
     * consumed, so that tap does not also press whatever lies beneath. Touches inside the popup,
     * and all touches while it is closed, pass on as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hide the reaction cards on a touch outside of them
        Rect rect = new Rect();
        // getGlobalVisibleRect gives the popup's bounds in screen coordinates, which match getRawX
        // and getRawY.
        reactionPopup.getGlobalVisibleRect(rect);
        if (reactionPopup.getVisibility() == View.VISIBLE && !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            reactionPopup.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Same steps as addLike, applied to hahas, with the saved name "haha".
     */
    public void addHaha(Integer statusId) {
        reactionsLoading.setVisibility(View.VISIBLE);
        removeReaction(prefs.getString("reaction_" + statusId));
        reactions++;
        ApiClient.getRetrofit().create(ApiService.class).hahaVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    hahas = response.body();
                    haha_txt.setText(formatCount(hahas));
                    updateReactionUi("haha");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same steps as addLike, applied to the wow count, with the saved name "woow".
     */
    public void addWow(Integer statusId) {
        reactionsLoading.setVisibility(View.VISIBLE);
        removeReaction(prefs.getString("reaction_" + statusId));
        reactions++;
        ApiClient.getRetrofit().create(ApiService.class).woowVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    wows = response.body();
                    wow_txt.setText(formatCount(wows));
                    updateReactionUi("woow");
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lowers the total at once and, on a successful reply, replaces the wow count with the
     * server's number. It does not touch the saved reaction; callers update that themselves.
     */
    public void removeWow(Integer statusId) {
        reactions--;
        Call<Integer> call = ApiClient.getRetrofit().create(ApiService.class).unWoowVideo(statusId);
        reactionsLoading.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    wows = response.body();
                    wow_txt.setText(formatCount(wows));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as removeWow, applied to likes.
     */
    public void removeLike(Integer statusId) {
        reactions--;
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        reactionsLoading.setVisibility(View.VISIBLE);
        api.unLikeVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    likes = response.body();
                    like_txt.setText(formatCount(likes));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as removeWow, applied to angrys.
     */
    public void removeAngry(Integer statusId) {
        reactions--;
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        reactionsLoading.setVisibility(View.VISIBLE);
        api.unAngryVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    angrys = response.body();
                    angry_txt.setText(formatCount(angrys));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as removeWow, applied to hahas.
     */
    public void removeHaha(Integer statusId) {
        reactions--;
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        reactionsLoading.setVisibility(View.VISIBLE);
        api.unHahaVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    hahas = response.body();
                    haha_txt.setText(formatCount(hahas));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same as removeWow, applied to sads.
     */
    public void removeSad(Integer statusId) {
        reactions--;
        reactionsLoading.setVisibility(View.VISIBLE);
        ApiClient.getRetrofit().create(ApiService.class).unSadVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    sads = response.body();
                    sad_txt.setText(formatCount(sads));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides both the list and the empty image while loading. On success, the reply replaces the
     * list, the counts are reset to its size, and an empty reply shows the empty image. On
     * failure, the list is shown again with its earlier contents, and a network error toast
     * appears.
     */
    public void loadComments() {
        list_progress.setVisibility(View.VISIBLE);
        commentsRecycler.setVisibility(View.GONE);
        emptyCommentView.setVisibility(View.GONE);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<List<Comment>> call = apiService.getComments(id);
        call.enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {

                if (response.isSuccessful()) {
                    list_comments.clear();
                    // The count shown comes from the size of the fetched list, not from the extras
                    // value.
                    comments_count = response.body().size();
                    comm_count.setText(comments_count + "");
                    comment_count.setText(comments_count + " " + getResources().getString(R.string.comments));

                    if (response.body().size() == 0) {
                        list_progress.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.GONE);
                        emptyCommentView.setVisibility(View.VISIBLE);

                    } else {
                        list_comments.addAll(response.body());
                        commentAdapter.notifyDataSetChanged();
                        list_progress.setVisibility(View.GONE);
                        commentsRecycler.setVisibility(View.VISIBLE);
                        emptyCommentView.setVisibility(View.GONE);
                    }
                }
                commentsRecycler.setNestedScrollingEnabled(false);
            }

            @Override
            public void onFailure(Call<List<Comment>> call, Throwable t) {
                list_progress.setVisibility(View.GONE);
                commentsRecycler.setVisibility(View.VISIBLE);
                Toasty.error(QuoteActivity.this, getString(R.string.error_net)).show();
            }
        });

    }

    /**
     * Same as removeWow, applied to loves.
     */
    public void removeLove(Integer statusId) {
        reactions--;
        reactionsLoading.setVisibility(View.VISIBLE);
        ApiClient.getRetrofit().create(ApiService.class).unLoveVideo(statusId).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful()) {
                    loves = response.body();
                    love_txt.setText(formatCount(loves));
                }
                reactionsLoading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                reactionsLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reloads the comments on every toggle, opening or closing, then slides the panel. Closing
     * plays slide_down and hides the panel when the animation ends. Opening makes the panel
     * visible as slide_up starts, so the animation can be seen.
     */
    public void toggleCommentSection() {

        loadComments();

        Animation animation;
        // check status
        if (comment_layout.getVisibility() == View.VISIBLE) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    comment_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // show
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    comment_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        comment_layout.startAnimation(animation);
    }

    /**
     * Sends a share for a logged-in user once per quote. After any reply, whatever its status,
     * this sets the "<id>_share" flag and increments today's share counter. A network failure
     * leaves the flag unset, so a later share tries again.
     */
    public void recordShare(Integer id) {
        StatusPrefs preferences = new StatusPrefs(this);
        if (preferences.getString("LOGGED").equals("TRUE")) {
            // Make sure the share is not already recorded
            if (!preferences.getString(id + "_share").equals("true")) {
                int id_user = Integer.parseInt(preferences.getString("ID_USER"));
                String token = preferences.getString("TOKEN_USER");
                ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                Call<Integer> call = api.shareStatus(id, id_user, token);
                call.enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        // The login check is repeated in the callback, so a logout during the call
                        // leaves the flag and the counter untouched.
                        if (preferences.getString("LOGGED").equals("TRUE")) {
                            preferences.putString(String.valueOf(id) + "_share", "true");
                            incrementShareCount();
                        }
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * Reads the stored favorites. If no entry has this id, it appends a Status snapshot built from
     * the extras and the current counts. Otherwise it saves a list with every entry of this id
     * removed. Either way the whole list is written back.
     */
    public void toggleFavorite() {
        FavoritesStore favoritesStore = new FavoritesStore(getApplicationContext());
        List<Status> favorites = favoritesStore.getFavorites();
        List<Status> list;
        if (favorites == null) {
            list = new ArrayList<>();
        } else {
            list = favorites;
        }
        boolean existed = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                existed = true;
            }
        }
        if (!existed) {
            // The new list is a copy, so the list returned by the store is not modified.
            final List<Status> newItems = new ArrayList<>(list);
            Status status = new Status();
            status.setId(id);
            // The title is stored in its Base64 form, as it arrived in the extras.
            status.setTitle(content);
            status.setDescription(description);
            status.setDownloads(downloads);
            status.setViews(views);
            status.setFont(font_);
            status.setThumbnail(thumbnail);
            status.setColor(color_);
            status.setOriginal(original);
            status.setUserId(userid);
            status.setUser(userName);
            status.setTags(tags);
            status.setReview(review);
            status.setUserImage(user_image);
            status.setComments(comments_count);
            status.setComment(comments);
            status.setCreated(create_date);
            status.setExtension(ext);
            status.setType(type);
            status.setLike(likes);
            status.setKind(kind);
            status.setLove(loves);
            status.setAngry(angrys);
            status.setSad(sads);
            status.setHaha(hahas);
            status.setWoow(wows);
            newItems.add(status);
            favoritesStore.saveFavorites(newItems);
        } else {
            final List<Status> newItems = new ArrayList<>();
            for (int u = 0; u < list.size(); u++) {
                if (!list.get(u).getId().equals(id)) {
                    newItems.add(list.get(u));
                }
            }
            favoritesStore.saveFavorites(newItems);
        }
    }

    @Override
    public void onBackPressed() {
        // Any non-null "from" extra counts; its value is not checked.
        if (from_notification != null) {
            startActivity(new Intent(QuoteActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }

    /**
     * The ad objects are released before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the quote id field within this method.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (from_notification != null) {
                startActivity(new Intent(QuoteActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                finish();
            } else {
                // close this activity and return to preview activity (if there is any)
                super.onBackPressed();
                overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the quote card as drawn and writes it as a PNG to "Daily Status/screen.png" under
     * external storage, replacing any earlier file. It then shares the file through a FileProvider
     * URI together with the download link text. A write error shows a toast and stops before
     * sharing.
     */
    public void saveAndShareScreenshot() {
        quoteLayout.setDrawingCacheEnabled(true);
        // createBitmap copies the cache bitmap, so the picture survives the cache being turned off
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(quoteLayout.getDrawingCache());
        quoteLayout.setDrawingCacheEnabled(false);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Daily Status/";

        File file = new File(path);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        File file_ = new File(file, "screen.png");

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file_);
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(getApplicationContext(), getString(R.string.save_error_message), Toast.LENGTH_SHORT, true).show();
            return;
        } finally {
            try {
                if (outStream != null) outStream.close();
            } catch (Exception e) {
            }
        }

        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app, with the file lying under one of its configured paths.
        Uri uri = FileProvider.getUriForFile(QuoteActivity.this, getApplicationContext()
                .getPackageName() + ".provider", file_);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download_more_from_link));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/png");
        // Lets the receiving app read the content URI without needing storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(share, "Shared via:-"));
        } catch (ActivityNotFoundException ex) {
            Toasty.error(getApplicationContext(), "No App installed", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Both the share and save buttons consult this before showing a loaded interstitial; while it
     * returns true, a loaded ad always comes first.
     */
    public boolean isInterstitialAllowed() {
        return true;
    }

    /**
     * For a logged-in user, sends the input as Base64 of its UTF-8 bytes together with the user id
     * and quote id; without a login, it opens LoginActivity instead. The post button is swapped
     * for a spinner until the reply or failure arrives.
     */
    public void postComment() {
        final StatusPrefs preferences = new StatusPrefs(getApplicationContext());
        if (preferences.getString("LOGGED").equals("TRUE")) {
            String text;
            try {
                byte[] text_ = commentInput.getText().toString().getBytes("UTF-8");
                // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline.
                text = Base64.encodeToString(text_, Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                text = commentInput.getText().toString();
                e.printStackTrace();
            }
            comment_progress.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);

            // Add Comment
            ApiService api = ApiClient.getRetrofit().create(ApiService.class);
            Call<ApiResponse> call = api.addComment(preferences.getString("ID_USER"), id, text);
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        // A reply with code 200 means the comment was stored; other codes show the
                        // server's message as an error.
                        if (response.body().getCode() == 200) {
                            // Increase comment count
                            comments_count++;
                            // Set the text
                            comm_count.setText(comments_count + "");
                            comment_count.setText(comm_count.getText() + " " + getResources().getString(R.string.comments));
                            // Set recyclerview visible
                            commentsRecycler.setVisibility(View.VISIBLE);
                            // Hide the empty alert
                            emptyCommentView.setVisibility(View.GONE);

                            hideKeyboard(commentInput);
                            Toasty.success(QuoteActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            commentInput.setText("");

                            // Handle the values
                            String id_, user_, content_, image_, trusted_;
                            // Fields missing from the reply stay empty, and trusted defaults to
                            // "false".
                            id_ = user_ = content_ = image_ = "";
                            trusted_ = "false";
                            for (int i = 0; i < response.body().getValues().size(); i++) {
                                switch (response.body().getValues().get(i).getName()) {
                                    case "id":
                                        id_ = response.body().getValues().get(i).getValue();
                                        break;
                                    case "user":
                                        user_ = response.body().getValues().get(i).getValue();
                                        break;
                                    case "content":
                                        content_ = response.body().getValues().get(i).getValue();
                                        break;
                                    case "image":
                                        image_ = response.body().getValues().get(i).getValue();
                                        break;
                                    case "trusted":
                                        trusted_ = response.body().getValues().get(i).getValue();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            Comment comment = new Comment();
                            // The reply's "id" value must be present and numeric, because parseInt
                            // throws on the empty default.
                            comment.setId(Integer.parseInt(id_));
                            comment.setUserId(Integer.parseInt(preferences.getString("ID_USER")));
                            comment.setUser(user_);
                            comment.setContent(content_);
                            comment.setImage(image_);
                            comment.setEnabled(true);
                            comment.setTrusted(trusted_);
                            // The time shown is the now_time string rather than a date from the
                            // server.
                            comment.setCreated(getResources().getString(R.string.now_time));

                            // Add to list
                            list_comments.add(comment);
                            commentAdapter.notifyDataSetChanged();


                        } else {
                            Toasty.error(QuoteActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Scrolls to the last item, where the new comment was appended. This runs
                    // after any reply, successful or not.
                    commentsRecycler.scrollToPosition(commentsRecycler.getAdapter().getItemCount() - 1);
                    commentsRecycler.scrollToPosition(commentsRecycler.getAdapter().getItemCount() - 1);
                    commentAdapter.notifyDataSetChanged();
                    comment_progress.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    comment_progress.setVisibility(View.GONE);
                    commentButton.setVisibility(View.VISIBLE);
                }
            });


        } else {
            startActivity(new Intent(QuoteActivity.this, LoginActivity.class));
        }
    }

    /**
     * Sends a follow toggle for the logged-in user, and the reply code sets the label. Code 200
     * means the user now follows the author, so the label reads UnFollow; code 202 means the user
     * no longer does, so it reads Follow. Other codes leave the loading label in place while the
     * button is enabled again. Without a login it opens LoginActivity.
     */
    public void toggleFollow() {
        StatusPrefs preferences = new StatusPrefs(getApplicationContext());
        if (preferences.getString("LOGGED").equals("TRUE")) {
            follow_btn.setText(getResources().getString(R.string.loading));
            follow_btn.setEnabled(false);
            String id = preferences.getString("ID_USER");
            String token = preferences.getString("TOKEN_USER");
            ApiService api = ApiClient.getRetrofit().create(ApiService.class);
            Call<ApiResponse> apiResponseCall = api.followUser(userid, Integer.parseInt(id), token);
            apiResponseCall.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getCode().equals(200)) {
                            follow_btn.setText("UnFollow");
                        } else if (response.body().getCode().equals(202)) {
                            follow_btn.setText("Follow");
                        }
                    }
                    follow_btn.setEnabled(true);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    follow_btn.setEnabled(true);
                }
            });
        } else {
            startActivity(new Intent(QuoteActivity.this, LoginActivity.class));
        }
    }

    /**
     * Records one view per quote for a logged-in user who does not have reduce_ads. After any
     * reply, this sets the "<id>_view" flag and increments today's view counter. With reduce_ads
     * set, nothing is sent, even though canShowAds lets such users reach this call.
     */
    public void recordView() {
        final StatusPrefs preferences = new StatusPrefs(this);
        final boolean reduceAds = preferences.getBoolean("reduce_ads");
        if (preferences.getString("LOGGED").equals("TRUE")) {
            // Make sure the view is not already recorded
            if (!reduceAds) {
                if (!preferences.getString(String.valueOf(id) + "_view").equals("true")) {
                    String id_ = preferences.getString("ID_USER");
                    String token = preferences.getString("TOKEN_USER");
                    ApiService api = ApiClient.getRetrofit().create(ApiService.class);
                    Call<Integer> call = api.viewStatus(id, Integer.parseInt(id_), token);
                    call.enqueue(new Callback<Integer>() {
                        @Override
                        public void onResponse(Call<Integer> call, Response<Integer> response) {
                            // Both checks are repeated in the callback, so changes to the login or
                            // reduce_ads setting made during the call leave the flag and the
                            // counter untouched.
                            if (preferences.getString("LOGGED").equals("TRUE")) {
                                if (!reduceAds) {
                                    preferences.putString(String.valueOf(id) + "_view", "true");
                                    incrementViewCount();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Integer> call, Throwable t) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates and loads the native banner. The ad is inflated into its container only when the
     * loaded ad is the instance held in nativeBannerAd. Errors are only logged, so a failed ad
     * leaves the container empty.
     */
    public void loadNativeBannerAd() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(logTag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Race condition, load() called again before last ad was displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                inflateNativeBannerAd(nativeBannerAd);
                Log.d(logTag, "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(logTag, "Native ad impression logged!");
            }
        });
        // Request ad
        nativeBannerAd.loadAd();
    }

    /**
     * Watches the comment input and refreshes the post button's enabled state after every edit.
     * The id check makes it ignore any other view it might be attached to.
     */
    private class CommentTextWatcher implements TextWatcher {

        private View view;

        private CommentTextWatcher(View view) {
            this.view = view;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.edit_text_comment_add) {
                updateCommentButtonState();
            }
        }
    }
}
