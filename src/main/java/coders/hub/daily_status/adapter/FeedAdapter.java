/*
 * Feeds a RecyclerView with status rows of four kinds (video, image, gif, quote) and with
 * category, subscription, slide, user, empty and native-ad rows. Each row's layout comes from the
 * item's kind or, failing that, from its stored view type. Row buttons and the long-press peek
 * dialog write the shared selectedPosition and pendingAction fields. They then either show a
 * loaded interstitial, whose dismissal runs the action, or run it at once through
 * performPendingAction. Quotes are shared as decoded text, while other kinds are first fetched by
 * a DownloadTask, saved to DownloadStore and then handed to a share intent. After a share,
 * markShared reports it to the server for a logged-in user, at most once per item and only while
 * today's share count is below the daily limit.
 */
package coders.hub.daily_status.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.DownloadStore;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.FeedItem;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.ImageActivity;
import coders.hub.daily_status.ui.Activities.QuoteActivity;
import coders.hub.daily_status.ui.Activities.VideoActivity;
import coders.hub.daily_status.ui.view.ClickableViewPager;
import coders.hub.daily_status.ui.view.gif.GIFView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.like.LikeButton;
import com.peekandpop.shalskar.peekandpop.PeekAndPop;
import es.dmoral.toasty.Toasty;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Suffix table keyed by the value at which each suffix starts, from one thousand upward in
     * steps of 1000. The static block near the end of the class fills it, and formatCount searches
     * it with floorEntry.
     */
    private static final NavigableMap<Long, String> abbreviations = new TreeMap<>();
    /**
     * Value of pendingAction that shares to the messaging app. The same string is also used as the
     * package that the share intents are restricted to.
     */
    private final String whatsappAction = "com.whatsapp";
    /**
     * shareItem compares its app argument with this same literal. Passing this value therefore
     * leaves the intent open to every app through the chooser instead of naming a package.
     */
    private final String shareAction = "com.android.all";
    /**
     * copyAction, favoriteAction and deleteAction are only matched by the switch in
     * performPendingAction. None of them ever reaches an intent.
     */
    private final String copyAction = "copy.all";
    private final String favoriteAction = "fav.item";
    private final String deleteAction = "delete.item";
    /**
     * Set only by the longer constructors. In a downloads list, rows show delete instead of
     * favorite, the peek plays the local file, and a failed download still shares from the
     * existing local copy.
     */
    private boolean isDownloadsList = false;
    /**
     * When true, un-favoriting an item also removes its row, because this list shows only
     * favorites.
     */
    private boolean isFavoritesList = false;
    /**
     * Action waiting to run. The string "Null" matches no case in performPendingAction, so an ad
     * dismissed while it is set runs nothing.
     */
    private String pendingAction = "Null";
    /**
     * Index into items for the pending action. Each button and peek release writes it just before
     * pendingAction, so a newer tap replaces an older one still waiting behind an ad.
     */
    private int selectedPosition;
    /**
     * Long-press peek helper. Rows register their main view with it on every bind, and its
     * listeners are set once in the base constructor.
     */
    private PeekAndPop itemSelector;
    private Activity activity;
    /**
     * The constructor replaces this with the caller's list, so rows removed here are also removed
     * from that list.
     */
    private List<Status> items = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private List<FeedItem> slides = new ArrayList<>();
    /**
     * Stays null unless the seven-argument constructor is used. Both the subscriptions row and the
     * users row hand it to their adapters.
     */
    private List<Tag> subscriptions;
    /**
     * The adapters and layout managers for types 7, 8 and 9 are rebuilt on every bind of those
     * rows. Only the most recently bound one is kept in these fields.
     */
    private SubscribeAdapter subscriptionsAdapter;
    private LinearLayoutManager subscriptionsLayoutManager;
    private SlidesAdapter slidesAdapter;
    private UserAdapter usersAdapter;
    private LinearLayoutManager usersLayoutManager;
    private NativeAdsManager nativeAdsManager;
    private InterstitialAd interstitialAd;
    /**
     * Set by the native ads listener. AdViewHolder checks it only once, when the holder is
     * created.
     */
    private boolean adsLoaded = false;
    /**
     * Points into the peek view and is reassigned on every peek, so playVideo and pauseVideo act
     * on the dialog's player. It is null until the first peek.
     */
    private VideoView videoView;
    RelativeLayout videoBottomBox;

    // Shortens a count with a k/M/G/T/P/E suffix, keeping one decimal below 10 units
    public static String formatCount(long count) {
        // Negating Long.MIN_VALUE overflows back to itself. The value is therefore nudged up by
        // one before the sign is split off, which would otherwise recurse forever.
        if (count == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        // Negative counts reuse the positive path with a minus sign in front, e.g. -1,500 gives
        // "-1.5k".
        if (count < 0) return "-" + formatCount(-count);
        // Below 1000 the digits are returned as they are, e.g. 999 gives "999" and 0 gives "0".
        if (count < 1000) return Long.toString(count); //deal with easy case

        // floorEntry picks the largest threshold not above count: 1,234 maps to 1000 with "k", and
        // 2,500,000 to 1000000 with "M". Every count of 1000 or more finds an entry, so e is never
        // null here.
        Map.Entry<Long, String> e = abbreviations.floorEntry(count);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one extra digit. For example, 1,234 divided by 100
        // gives 12, which stands for 1.2 thousand.
        long truncated = count / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only below ten units and only when it is not zero. A truncated value
        // of 12 gives 1.2, 20 gives 2 because 2.0 equals 2, and 150 skips the check entirely.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        // Worked results: 1,234 gives "1.2k", 2,000 gives "2k", 15,999 gives "15k" and 999,999
        // gives "999k". The value is truncated, never rounded.
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Base constructor that every other constructor calls first. It starts loading both kinds of
     * ad and wires the peek helper, so each adapter instance requests its own ads and replaces the
     * helper's listeners.
     */
    public FeedAdapter(List<Status> statuses, List<Category> categories, Activity activity, PeekAndPop itemSelector) {
        this.items = statuses;
        this.categories = categories;
        this.activity = activity;
        this.itemSelector = itemSelector;
        initNativeAds();
        initInterstitialAd();

        // These four peek buttons react to a finger held over them and released while the peek is
        // still open. No tap is needed.
        itemSelector.addHoldAndReleaseView(R.id.like_button_fav_image_dialog);
        itemSelector.addHoldAndReleaseView(R.id.like_button_share_image_dialog);
        itemSelector.addHoldAndReleaseView(R.id.like_button_whatsapp_image_dialog);
        itemSelector.addHoldAndReleaseView(R.id.like_button_copy_image_dialog);
        // Hold gives haptic feedback, leave cancels the pending action, and release picks the
        // action for the peeked row.
        itemSelector.setOnHoldAndReleaseListener(new PeekAndPop.OnHoldAndReleaseListener() {
            @Override
            public void onHold(View v, int position) {
                // A 40 ms buzz confirms that the finger is over one of the registered buttons.
                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(40);
            }

            @Override
            public void onLeave(View v, int position) {
                // Leaving a button clears the pending action but still calls showAdOrRun. A loaded
                // ad may therefore appear, and its dismissal then runs nothing.
                pendingAction = "Null";
                showAdOrRun();
            }

            @Override
            public void onRelease(View v, int position) {
                // position is the row the peek was opened from. It is stored before the action is
                // chosen so that performPendingAction acts on that row.
                selectedPosition = position;
                switch (v.getId()) {
                    case R.id.like_button_whatsapp_image_dialog:
                        pendingAction = whatsappAction;
                        showAdOrRun();
                        break;
                    case R.id.like_button_share_image_dialog:
                        pendingAction = shareAction;
                        showAdOrRun();
                        break;
                    case R.id.like_button_fav_image_dialog:
                        pendingAction = favoriteAction;
                        // Favorite runs at once and never waits for an ad, unlike the three share
                        // and copy actions.
                        performPendingAction();
                        break;
                    case R.id.like_button_copy_image_dialog:
                        pendingAction = copyAction;
                        showAdOrRun();
                        break;
                }
            }
        });
        itemSelector.setOnGeneralActionListener(new PeekAndPop.OnGeneralActionListener() {
            @Override
            public void onPeek(View view, int position) {
                // The like state is read from the saved favorites on every peek, matched by id, so
                // it reflects toggles made from the row buttons as well.
                final LikeButton fav = itemSelector.getPeekView().findViewById(R.id.like_button_fav_image_dialog);
                FavoritesStore favoritesStore = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses = favoritesStore.getFavorites();
                // A store with nothing saved may return null. Swapping in an empty list keeps the
                // loop below valid and leaves the button unliked.
                if (statuses == null) statuses = new ArrayList<>();
                boolean contains = false;
                for (int i = 0; i < statuses.size(); i++) {
                    if (statuses.get(i).getId().equals(items.get(position).getId())) {
                        contains = true;
                    }
                }
                fav.setLiked(contains);
                // Only quotes can be copied, so each kind below sets this button's visibility.
                LikeButton copy = itemSelector.getPeekView().findViewById(R.id.like_button_copy_image_dialog);

                final RelativeLayout relativeLayout_quote = itemSelector.getPeekView().findViewById(R.id.relative_layout_quote);
                final RelativeLayout relativeLayout_video = itemSelector.getPeekView().findViewById(R.id.relative_layout_media);
                final RelativeLayout relativeLayout_title = itemSelector.getPeekView().findViewById(R.id.relative_layout_dialog_title);
                final ImageView circleImageView = itemSelector.getPeekView().findViewById(R.id.circle_image_view_dialog_image);
                final GIFView gif = itemSelector.getPeekView().findViewById(R.id.gif_view_dialog_view_gif);
                final ImageView imageView = itemSelector.getPeekView().findViewById(R.id.image_view_dialog_view_image);
                // Stored in fields rather than locals so that playVideo, called below, and
                // pauseVideo from onPop reach the same player.
                videoView = itemSelector.getPeekView().findViewById(R.id.video_view_girrafe);
                videoBottomBox = itemSelector.getPeekView().findViewById(R.id.app_video_bottom_box);

                final TextView textViewName = itemSelector.getPeekView().findViewById(R.id.text_view_view_dialog_user);
                final TextView textViewTitle = itemSelector.getPeekView().findViewById(R.id.text_view_view_dialog_title);
                final TextView textViewStatus = itemSelector.getPeekView().findViewById(R.id.text_view_quote_status);
                TextView textViewDownloads = itemSelector.getPeekView().findViewById(R.id.text_view_downloads);
                // The user avatar falls back to the profile drawable both while loading and on
                // error.
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getUserimage())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .into(circleImageView);
                textViewName.setText(items.get(position).getUser());
                textViewTitle.setText(items.get(position).getTitle());
                // The downloads count is shortened the same way as in the rows, e.g. 1,500 shows
                // as "1.5k".
                textViewDownloads.setText(formatCount(items.get(position).getDownloads()));
                // Each kind shows its own part of the peek view. A kind not listed here leaves the
                // views as the previous peek left them.
                switch (items.get(position).getKind()) {
                    case "image":
                        copy.setVisibility(View.GONE);
                        relativeLayout_quote.setVisibility(View.GONE);
                        relativeLayout_video.setVisibility(View.VISIBLE);
                        relativeLayout_title.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        gif.setVisibility(View.GONE);
                        // The peek loads the full original image, while the row itself shows only
                        // the thumbnail.
                        Picasso.with(activity.getApplicationContext())
                                .load(items.get(position).getOriginal())
                                .placeholder(R.drawable.bg_transparant)
                                .error(R.drawable.bg_transparant)
                                .into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case "quote":
                        copy.setVisibility(View.VISIBLE);
                        relativeLayout_title.setVisibility(View.GONE);
                        relativeLayout_quote.setVisibility(View.VISIBLE);
                        relativeLayout_video.setVisibility(View.GONE);
                        String text = null;
                        try {
                            // Quote text is stored Base64-encoded in the title and decoded as
                            // UTF-8. The catch only satisfies the String constructor's checked
                            // exception, since UTF-8 is always available.
                            byte[] data = Base64.decode(items.get(position).getTitle(), Base64.DEFAULT);
                            text = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        textViewStatus.setText(text);
                        relativeLayout_quote.setBackgroundResource(R.drawable.bg_quote_background);
                        String[] fontArray = activity.getResources().getStringArray(R.array.font_array);
                        // Font numbers are 1-based: font 1 picks the first asset path in
                        // font_array. A value of 0 or above the array length throws an index
                        // exception.
                        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontArray[items.get(position).getFont() - 1]);
                        textViewStatus.setTypeface(typeface);
                        // mutate() gives this view its own copy of the shape. Recoloring it then
                        // does not recolor other views that share the same drawable.
                        GradientDrawable quoteBackground = (GradientDrawable) relativeLayout_quote.getBackground().mutate();
                        // The stored color is hex digits without the leading #, which is added
                        // here before parsing. A malformed value makes parseColor throw.
                        quoteBackground.setColor(Color.parseColor("#" + items.get(position).getColor()));
                        break;
                    case "gif":
                        copy.setVisibility(View.GONE);
                        relativeLayout_quote.setVisibility(View.GONE);
                        relativeLayout_video.setVisibility(View.VISIBLE);
                        relativeLayout_title.setVisibility(View.VISIBLE);
                        // The GIF view is given the original URL with a "url:" prefix. The
                        // thumbnail is still loaded into the image view, but that view is hidden
                        // just after.
                        gif.setGifResource("url:" + items.get(position).getOriginal());
                        videoView.setVisibility(View.GONE);
                        Picasso.with(activity.getApplicationContext())
                                .load(items.get(position).getThumbnail())
                                .placeholder(R.drawable.bg_transparant)
                                .error(R.drawable.bg_transparant)
                                .into(imageView);
                        imageView.setVisibility(View.GONE);
                        gif.setVisibility(View.VISIBLE);
                        // Both callbacks are empty, so a GIF that loads or fails changes nothing
                        // else on screen.
                        gif.setOnSettingGifListener(new GIFView.GifSettingListener() {
                            @Override
                            public void onSuccess(GIFView gif, Exception e) {

                            }

                            @Override
                            public void onFailure(GIFView gif, Exception e) {

                            }
                        });
                        break;
                    case "video":
                        copy.setVisibility(View.GONE);
                        relativeLayout_quote.setVisibility(View.GONE);
                        relativeLayout_video.setVisibility(View.VISIBLE);
                        relativeLayout_title.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        gif.setVisibility(View.GONE);
                        // A video starts playing as soon as the peek opens, and onPop pauses it.
                        playVideo(position);
                        break;
                }
            }

            @Override
            public void onPop(View view, int position) {
                // Only video peeks touch the player. The pause is wrapped so that a player error
                // cannot stop the peek from closing.
                if (items.get(position).getKind().equals("video")) {
                    try {
                        pauseVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Adds the favorites flag. The Boolean is unboxed, so passing null throws.
     */
    public FeedAdapter(List<Status> statuses, List<Category> categories, Activity activity, PeekAndPop itemSelector, Boolean favs) {
        this(statuses, categories, activity, itemSelector);
        isFavoritesList = favs;
    }

    /**
     * Sets both the favorites and the downloads flags, and neither may be null.
     */
    public FeedAdapter(List<Status> statuses, List<Category> categories, Activity activity, PeekAndPop itemSelector, Boolean favs, Boolean downloads) {
        this(statuses, categories, activity, itemSelector);
        isFavoritesList = favs;
        isDownloadsList = downloads;
    }

    /**
     * Also supplies the tags that the subscriptions and users rows show. Without this constructor
     * those rows receive null.
     */
    public FeedAdapter(List<Status> statuses, List<Category> categories, Activity activity, PeekAndPop itemSelector, Boolean favs, Boolean downloads, List<Tag> subscriptions) {
        this(statuses, categories, activity, itemSelector);
        isFavoritesList = favs;
        isDownloadsList = downloads;
        this.subscriptions = subscriptions;
    }

    /**
     * Supplies the pages for a slide row. The list flags keep their false defaults.
     */
    public FeedAdapter(List<Status> statuses, List<Category> categories, Activity activity, PeekAndPop itemSelector, List<FeedItem> slides) {
        this(statuses, categories, activity, itemSelector);
        this.slides = slides;
    }

    /**
     * Shares a quote's decoded text followed by the download_more_from_link string. The intent is
     * restricted to the package in app unless app equals shareAction.
     */
    private void shareItem(Integer position, String app) {
        String text = null;
        try {
            byte[] data = Base64.decode(items.get(position).getTitle(), Base64.DEFAULT);
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If decoding left text null, string concatenation produces the word "null" before the
        // link.
        text = text + "\n\n" + activity.getResources().getString(R.string.download_more_from_link);
        Intent sendIntent = new Intent("android.intent.action.SEND");
        // Only the literal equal to shareAction leaves the package open. Any other value, such as
        // whatsappAction, restricts the intent to that package.
        if (!"com.android.all".equals(app)) {
            sendIntent.setPackage(app);
        }
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        // A chooser is used even when a package is set, with share_via as its title.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getString(R.string.share_via)));
        // The server is told about the share only while today's count is below the limit.
        // markShared then applies its own login and once-per-item checks.
        if (canShareToday())
            markShared(position);
    }

    /**
     * Either shows the interstitial, leaving pendingAction to run when it is dismissed, or runs
     * the action now. Callers must set selectedPosition and pendingAction before calling.
     */
    private void showAdOrRun() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            performPendingAction();
        }
    }

    private void playVideo(Integer position) {
        // Streams the remote original unless this is the downloads list, in which case the item's
        // local file is played.
        String videoUrl = items.get(position).getOriginal();
        if (isDownloadsList) {
            File file = new File(items.get(position).getLocal());
            // Local files go through the FileProvider whose authority is the package name plus
            // ".provider". The player is given a content URI, not a file path.
            videoUrl = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file).toString();
        }
        VideoInfo videoInfo = new VideoInfo(videoUrl);
        // Full screen stays in portrait orientation.
        videoInfo.setPortraitWhenFullScreen(true);
        // Loads the URL into the peek view's player and starts playback at once.
        videoView.videoInfo(videoInfo).getPlayer().start();
        // Hides the player's bottom control box inside the peek view.
        videoBottomBox.setVisibility(View.GONE);
    }

    /**
     * Runs the action named by pendingAction on the item at selectedPosition. It is called
     * directly, from showAdOrRun, or after an interstitial is dismissed.
     */
    private void performPendingAction() {
        // A fresh task is made on every call, because an AsyncTask can execute only once. Only the
        // two share cases use it.
        FeedAdapter.DownloadTask downloadTask = new FeedAdapter.DownloadTask();
        switch (pendingAction) {
            case whatsappAction:
                // Quotes are plain text, so they are shared without any download.
                if (items.get(selectedPosition).getKind().equals("quote")) {
                    shareItem(selectedPosition, whatsappAction);
                } else if (!items.get(selectedPosition).isDownloading()) {
                    // The arguments are URL, title, extension, position and target action, in the
                    // order downloadFile reads them. The thread-pool executor lets several items
                    // download side by side.
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items.get(selectedPosition).getOriginal(), items.get(selectedPosition).getTitle(), items.get(selectedPosition).getExtension(),
                            selectedPosition, whatsappAction);
                }
                break;
            case shareAction:
                if (items.get(selectedPosition).getKind().equals("quote")) {
                    shareItem(selectedPosition, shareAction);
                } else if (!items.get(selectedPosition).isDownloading()) {
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items.get(selectedPosition).getOriginal(), items.get(selectedPosition).getTitle(), items.get(selectedPosition).getExtension(),
                            selectedPosition, shareAction);
                }
                break;
            // Toggles the item in the saved favorites. Ids are compared with equals, and the whole
            // list is written back.
            case favoriteAction:
                FavoritesStore favoritesStore = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses = favoritesStore.getFavorites();
                if (statuses == null) statuses = new ArrayList<>();
                boolean contains = false;
                for (int i = 0; i < statuses.size(); i++) {
                    if (statuses.get(i).getId().equals(items.get(selectedPosition).getId())) {
                        contains = true;
                    }
                }
                List<Status> updatedStatuses;
                // Not yet saved: a new list holding every saved entry plus this item.
                if (!contains) {
                    updatedStatuses = new ArrayList<>(statuses);
                    updatedStatuses.add(items.get(selectedPosition));
                } else {
                    // Already saved: the list is rebuilt without any entry of this id, so
                    // duplicates go too.
                    updatedStatuses = new ArrayList<>();
                    for (int i = 0; i < statuses.size(); i++) {
                        if (!statuses.get(i).getId().equals(items.get(selectedPosition).getId())) {
                            updatedStatuses.add(statuses.get(i));
                        }
                    }
                    // In the favorites list the row is removed as well, and every later row moves
                    // up by one.
                    if (isFavoritesList) {
                        items.remove(selectedPosition);
                        notifyDataSetChanged();
                    }
                }
                // Saved in both branches, then a full rebind refreshes every favorite icon in the
                // list.
                favoritesStore.saveFavorites(updatedStatuses);
                notifyDataSetChanged();
                break;
            // Copies the decoded quote text to the clipboard under the label "quote" plus the item
            // id, then shows a success toast.
            case copyAction:
                String text = null;
                try {
                    byte[] data = Base64.decode(items.get(selectedPosition).getTitle(), Base64.DEFAULT);
                    text = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("quote" + items.get(selectedPosition).getId(), text);
                clipboard.setPrimaryClip(clip);
                Toasty.success(activity, activity.getResources().getString(R.string.status_copied_success)).show();
                break;
            // Removes the item from the saved downloads, then deletes its local file. Nothing
            // changes if the id was never saved.
            case deleteAction:
                DownloadStore downloadStore = new DownloadStore(activity.getApplicationContext());
                List<Status> downloads = downloadStore.getDownloads();
                if (downloads == null) downloads = new ArrayList<>();
                contains = false;
                for (int i = 0; i < downloads.size(); i++) {
                    if (downloads.get(i).getId().equals(items.get(selectedPosition).getId())) {
                        contains = true;
                    }
                }
                // if contains  => remove
                if (contains) {
                    // The path is read before the row can be removed from items below, because
                    // selectedPosition would then point at a different row.
                    String path = items.get(selectedPosition).getLocal();
                    updatedStatuses = new ArrayList<>();
                    for (int i = 0; i < downloads.size(); i++) {
                        if (!downloads.get(i).getId().equals(items.get(selectedPosition).getId())) {
                            updatedStatuses.add(downloads.get(i));
                        }
                    }
                    // Only the downloads list drops the row. Elsewhere the row stays and only the
                    // store changes.
                    if (isDownloadsList) {
                        items.remove(selectedPosition);
                        notifyDataSetChanged();
                    }
                    downloadStore.saveDownloads(updatedStatuses);
                    File file = new File(path);
                    // After deleting, the scan broadcast lets the media index drop the file. A
                    // file that is already gone skips both steps.
                    if (file.exists()) {
                        file.delete();
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
                break;
        }
    }

    /**
     * Creates the interstitial and starts loading it. showAdOrRun shows it only once isAdLoaded
     * reports true.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(activity, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdExtendedListener listener = new InterstitialAdExtendedListener() {
            @Override
            public void onInterstitialActivityDestroyed() {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal is where a deferred action finally runs. A new ad is then requested so
                // that the next action can show one.
                performPendingAction();
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onRewardedAdCompleted() {

            }

            @Override
            public void onRewardedAdServerSucceeded() {

            }

            @Override
            public void onRewardedAdServerFailed() {

            }
        };
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd();
    }

    private void initNativeAds() {
        // Requests up to 5 native ads. AdViewHolder takes them one at a time with nextNativeAd.
        nativeAdsManager = new NativeAdsManager(activity.getApplication(), "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(AdError paramAdError) {
                // Errors are only printed. adsLoaded stays false, so ad rows stay empty.
                System.out.println(paramAdError.getErrorMessage());

            }

            @Override
            public void onAdsLoaded() {
                // Only ad holders created after this point receive an ad.
                adsLoaded = true;
            }
        });
        nativeAdsManager.loadAds();
    }

    private void pauseVideo() {
        // Pauses the peek dialog's player. videoView is null until a peek has run.
        videoView.getPlayer().pause();
    }

    @Override
    public int getItemCount() {
        // One row per status. Category, ad, subscription, slide and user rows are entries in items
        // too, told apart by their view type.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A status kind maps to one of the fixed types 2 to 5. An item with no kind or an unknown
        // one falls back to its stored view type.
        if (items.get(position).getKind() != null) {
            switch (items.get(position).getKind()) {
                case "video":
                    return 2;
                case "image":
                    return 3;
                case "gif":
                    return 4;
                case "quote":
                    return 5;
            }
        }
        // Stored view types must be values that onCreateViewHolder handles, such as 1 for
        // categories or 6 for an ad.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Types are 0 empty, 1 categories, 2 video, 3 image, 4 gif, 5 quote, 6 native ad, 7
        // subscriptions, 8 slides and 9 users. Any other value returns a null holder.
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.item_empty, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.item_categories, parent, false);
                viewHolder = new CategoriesViewHolder(view);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.item_video, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.item_image, parent, false);
                viewHolder = new ImageViewHolder(view);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.item_gif, parent, false);
                viewHolder = new GifViewHolder(view);
                break;
            case 5:
                view = layoutInflater.inflate(R.layout.item_quote, parent, false);
                viewHolder = new QuoteViewHolder(view);
                break;
            case 6:
                view = layoutInflater.inflate(R.layout.item_facebook_ads, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
            case 7:
                view = layoutInflater.inflate(R.layout.item_subscriptions, parent, false);
                viewHolder = new SubscriptionsViewHolder(view);
                break;
            case 8:
                view = layoutInflater.inflate(R.layout.item_slide, parent, false);
                viewHolder = new SlideViewHolder(view);
                break;
            case 9:
                view = layoutInflater.inflate(R.layout.item_users_search, parent, false);
                viewHolder = new UsersViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Types 0 and 6 have no case here. Empty rows show nothing, and ad rows are filled once,
        // when their holder is created.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                FeedAdapter.CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;
                // The categories adapter is built with the holder, so binding only refreshes it.
                categoriesViewHolder.categoriesAdapter.notifyDataSetChanged();
                break;
            case 2:
                FeedAdapter.VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                // Registers this row's thumbnail so a long press opens the peek for this position.
                itemSelector.addLongClickView(videoViewHolder.thumbnail, position);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getThumbnail())
                        .placeholder(R.drawable.bg_transparant)
                        .error(R.drawable.bg_transparant)
                        .into(videoViewHolder.thumbnail);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getUserimage())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .into(videoViewHolder.userImage);
                // Both counters are shortened by formatCount, e.g. 12,400 views show as "12k".
                videoViewHolder.downloadsText.setText(formatCount(items.get(position).getDownloads()));
                videoViewHolder.viewsText.setText(formatCount(items.get(position).getViews()));
                videoViewHolder.createdText.setText(items.get(position).getCreated());
                videoViewHolder.userName.setText(items.get(position).getUser());
                videoViewHolder.titleText.setText(items.get(position).getTitle());

                // A review flag shows the row's review overlay.
                if (items.get(position).isReview())
                    videoViewHolder.reviewLayout.setVisibility(View.VISIBLE);
                else videoViewHolder.reviewLayout.setVisibility(View.GONE);

                // Downloads-list rows trade the favorite button for delete.
                if (isDownloadsList) {
                    videoViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    videoViewHolder.favoriteButton.setVisibility(View.GONE);
                } else {
                    videoViewHolder.deleteButton.setVisibility(View.GONE);
                    videoViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                }

                // While a download runs, the bar and the text "Downloading : N %" show the
                // progress that DownloadTask stores on the item.
                if (!items.get(position).isDownloading()) videoViewHolder.progressLayout.setVisibility(View.GONE);
                else {
                    videoViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    videoViewHolder.progressBar.setProgress(items.get(position).getProgress());
                    videoViewHolder.progressText.setText("Downloading : " + items.get(position).getProgress() + " %");
                }

                // The favorite icon state is read from the store on every bind, matched by id.
                FavoritesStore favoritesStore = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses = favoritesStore.getFavorites();
                if (statuses == null) statuses = new ArrayList<>();
                boolean contains = false;
                for (int i = 0; i < statuses.size(); i++) {
                    if (statuses.get(i).getId().equals(items.get(position).getId())) {
                        contains = true;
                    }
                }
                if (contains)
                    videoViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                else
                    videoViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));

                // Opens the video screen, passing every field of the status as a separate extra.
                videoViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VideoActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("title", items.get(position).getTitle());
                        intent.putExtra("kind", items.get(position).getKind());
                        intent.putExtra("description", items.get(position).getDescription());
                        intent.putExtra("review", items.get(position).isReview());
                        intent.putExtra("comment", items.get(position).getComment());
                        intent.putExtra("comments", items.get(position).getComments());
                        intent.putExtra("downloads", items.get(position).getDownloads());
                        intent.putExtra("views", items.get(position).getViews());
                        intent.putExtra("font", items.get(position).getFont());
                        intent.putExtra("user", items.get(position).getUser());
                        intent.putExtra("userid", items.get(position).getUserid());
                        intent.putExtra("userimage", items.get(position).getUserimage());
                        intent.putExtra("thumbnail", items.get(position).getThumbnail());
                        intent.putExtra("original", items.get(position).getOriginal());
                        intent.putExtra("type", items.get(position).getType());
                        intent.putExtra("extension", items.get(position).getExtension());
                        intent.putExtra("color", items.get(position).getColor());
                        intent.putExtra("created", items.get(position).getCreated());
                        intent.putExtra("tags", items.get(position).getTags());
                        intent.putExtra("like", items.get(position).getLike());
                        intent.putExtra("love", items.get(position).getLove());
                        intent.putExtra("woow", items.get(position).getWoow());
                        intent.putExtra("angry", items.get(position).getAngry());
                        intent.putExtra("sad", items.get(position).getSad());
                        intent.putExtra("haha", items.get(position).getHaha());
                        intent.putExtra("local", items.get(position).getLocal());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                // Toggles the favorite directly, without an ad or performPendingAction. It swaps
                // the icon itself instead of rebinding the whole list.
                videoViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The saved list is read again at click time, so toggles made since
                        // binding are seen.
                        boolean contains = false;
                        List<Status> statuses = favoritesStore.getFavorites();
                        if (statuses == null) statuses = new ArrayList<>();
                        for (int i = 0; i < statuses.size(); i++) {
                            if (statuses.get(i).getId().equals(items.get(position).getId())) {
                                contains = true;
                            }
                        }
                        List<Status> updatedStatuses;
                        if (!contains) {
                            // Not yet saved: append this item and show the filled icon.
                            updatedStatuses = new ArrayList<>(statuses);
                            updatedStatuses.add(items.get(position));
                            favoritesStore.saveFavorites(updatedStatuses);
                            videoViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                        } else {
                            // Already saved: keep every other id and show the outline icon.
                            updatedStatuses = new ArrayList<>();
                            for (int i = 0; i < statuses.size(); i++) {
                                if (!statuses.get(i).getId().equals(items.get(position).getId())) {
                                    updatedStatuses.add(statuses.get(i));
                                }
                            }
                            // In the favorites list the row is removed at the position captured
                            // when this row was bound.
                            if (isFavoritesList) {
                                Log.v("DOWNLOADED", "favorites==true");
                                items.remove(position);
                                notifyDataSetChanged();
                            }

                            favoritesStore.saveFavorites(updatedStatuses);
                            videoViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                        }
                    }
                });
                // The share and messaging buttons record this row and go through showAdOrRun, so
                // an ad may come first.
                videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = shareAction;
                        showAdOrRun();
                    }
                });
                videoViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = whatsappAction;
                        showAdOrRun();
                    }
                });
                // Delete skips the ad and runs at once.
                videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = deleteAction;
                        performPendingAction();
                    }
                });
                break;
            case 3:
                FeedAdapter.ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // The image row follows the same steps as the video row. Its click opens the image
                // screen instead.
                itemSelector.addLongClickView(imageViewHolder.thumbnail, position);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getThumbnail())
                        .placeholder(R.drawable.bg_transparant)
                        .error(R.drawable.bg_transparant)
                        .into(imageViewHolder.thumbnail);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getUserimage())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .into(imageViewHolder.userImage);
                imageViewHolder.downloadsText.setText(formatCount(items.get(position).getDownloads()));
                imageViewHolder.viewsText.setText(formatCount(items.get(position).getViews()));
                imageViewHolder.createdText.setText(items.get(position).getCreated());
                imageViewHolder.userName.setText(items.get(position).getUser());
                imageViewHolder.titleText.setText(items.get(position).getTitle());

                if (items.get(position).isReview())
                    imageViewHolder.reviewLayout.setVisibility(View.VISIBLE);
                else imageViewHolder.reviewLayout.setVisibility(View.GONE);

                if (isDownloadsList) {
                    imageViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    imageViewHolder.favoriteButton.setVisibility(View.GONE);
                } else {
                    imageViewHolder.deleteButton.setVisibility(View.GONE);
                    imageViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                }

                if (!items.get(position).isDownloading()) imageViewHolder.progressLayout.setVisibility(View.GONE);
                else {
                    imageViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    imageViewHolder.progressBar.setProgress(items.get(position).getProgress());
                    imageViewHolder.progressText.setText("Downloading : " + items.get(position).getProgress() + " %");
                }

                imageViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the image screen with every status field as an extra.
                        Intent intent = new Intent(activity, ImageActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("title", items.get(position).getTitle());
                        intent.putExtra("kind", items.get(position).getKind());
                        intent.putExtra("description", items.get(position).getDescription());
                        intent.putExtra("review", items.get(position).isReview());
                        intent.putExtra("comment", items.get(position).getComment());
                        intent.putExtra("comments", items.get(position).getComments());
                        intent.putExtra("downloads", items.get(position).getDownloads());
                        intent.putExtra("views", items.get(position).getViews());
                        intent.putExtra("font", items.get(position).getFont());
                        intent.putExtra("user", items.get(position).getUser());
                        intent.putExtra("local", items.get(position).getLocal());
                        intent.putExtra("userid", items.get(position).getUserid());
                        intent.putExtra("userimage", items.get(position).getUserimage());
                        intent.putExtra("thumbnail", items.get(position).getThumbnail());
                        intent.putExtra("original", items.get(position).getOriginal());
                        intent.putExtra("type", items.get(position).getType());
                        intent.putExtra("extension", items.get(position).getExtension());
                        intent.putExtra("color", items.get(position).getColor());
                        intent.putExtra("created", items.get(position).getCreated());
                        intent.putExtra("tags", items.get(position).getTags());
                        intent.putExtra("like", items.get(position).getLike());
                        intent.putExtra("love", items.get(position).getLove());
                        intent.putExtra("woow", items.get(position).getWoow());
                        intent.putExtra("angry", items.get(position).getAngry());
                        intent.putExtra("sad", items.get(position).getSad());
                        intent.putExtra("haha", items.get(position).getHaha());
                        intent.putExtra("local", items.get(position).getLocal());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                // The image row's own store instance, which the click handler below captures and
                // reuses.
                FavoritesStore favoritesStore3 = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses3 = favoritesStore3.getFavorites();
                if (statuses3 == null) statuses3 = new ArrayList<>();
                boolean contains3 = false;
                for (int i = 0; i < statuses3.size(); i++) {
                    if (statuses3.get(i).getId().equals(items.get(position).getId())) {
                        contains3 = true;
                    }
                }
                if (contains3)
                    imageViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                else
                    imageViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));

                // Same toggle as the video row: add and fill the icon, or drop by id, remove the
                // row in the favorites list, and show the outline icon.
                imageViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean contains3 = false;
                        List<Status> statuses3 = favoritesStore3.getFavorites();
                        if (statuses3 == null) statuses3 = new ArrayList<>();
                        for (int i = 0; i < statuses3.size(); i++) {
                            if (statuses3.get(i).getId().equals(items.get(position).getId())) {
                                contains3 = true;
                            }
                        }
                        List<Status> updatedStatuses;
                        if (!contains3) {
                            updatedStatuses = new ArrayList<>(statuses3);
                            updatedStatuses.add(items.get(position));
                            favoritesStore3.saveFavorites(updatedStatuses);
                            imageViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                        } else {
                            updatedStatuses = new ArrayList<>();
                            for (int i = 0; i < statuses3.size(); i++) {
                                if (!statuses3.get(i).getId().equals(items.get(position).getId())) {
                                    updatedStatuses.add(statuses3.get(i));
                                }
                            }
                            if (isFavoritesList) {
                                Log.v("DOWNLOADED", "favorites==true");
                                items.remove(position);
                                notifyDataSetChanged();
                            }

                            favoritesStore3.saveFavorites(updatedStatuses);
                            imageViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                        }
                    }
                });
                imageViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = shareAction;
                        showAdOrRun();
                    }
                });
                imageViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = whatsappAction;
                        showAdOrRun();
                    }
                });
                imageViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = deleteAction;
                        performPendingAction();
                    }
                });
                break;
            case 4:
                FeedAdapter.GifViewHolder gifViewHolder = (GifViewHolder) holder;
                // The GIF row repeats the same steps, and its click opens the GIF screen.
                itemSelector.addLongClickView(gifViewHolder.thumbnail, position);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getThumbnail())
                        .placeholder(R.drawable.bg_transparant)
                        .error(R.drawable.bg_transparant)
                        .into(gifViewHolder.thumbnail);
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getUserimage())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .into(gifViewHolder.userImage);
                gifViewHolder.downloadsText.setText(formatCount(items.get(position).getDownloads()));
                gifViewHolder.viewsText.setText(formatCount(items.get(position).getViews()));
                gifViewHolder.createdText.setText(items.get(position).getCreated());
                gifViewHolder.userName.setText(items.get(position).getUser());
                gifViewHolder.titleText.setText(items.get(position).getTitle());

                if (items.get(position).isReview())
                    gifViewHolder.reviewLayout.setVisibility(View.VISIBLE);
                else gifViewHolder.reviewLayout.setVisibility(View.GONE);

                if (isDownloadsList) {
                    gifViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    gifViewHolder.favoriteButton.setVisibility(View.GONE);
                } else {
                    gifViewHolder.deleteButton.setVisibility(View.GONE);
                    gifViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                }

                if (!items.get(position).isDownloading()) gifViewHolder.progressLayout.setVisibility(View.GONE);
                else {
                    gifViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    gifViewHolder.progressBar.setProgress(items.get(position).getProgress());
                    gifViewHolder.progressText.setText("Downloading : " + items.get(position).getProgress() + " %");
                }
                gifViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the GIF screen with every status field as an extra.
                        Intent intent = new Intent(activity, GifActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("title", items.get(position).getTitle());
                        intent.putExtra("kind", items.get(position).getKind());
                        intent.putExtra("description", items.get(position).getDescription());
                        intent.putExtra("review", items.get(position).isReview());
                        intent.putExtra("comment", items.get(position).getComment());
                        intent.putExtra("comments", items.get(position).getComments());
                        intent.putExtra("downloads", items.get(position).getDownloads());
                        intent.putExtra("views", items.get(position).getViews());
                        intent.putExtra("font", items.get(position).getFont());
                        intent.putExtra("user", items.get(position).getUser());
                        intent.putExtra("userid", items.get(position).getUserid());
                        intent.putExtra("userimage", items.get(position).getUserimage());
                        intent.putExtra("thumbnail", items.get(position).getThumbnail());
                        intent.putExtra("original", items.get(position).getOriginal());
                        intent.putExtra("type", items.get(position).getType());
                        intent.putExtra("extension", items.get(position).getExtension());
                        intent.putExtra("color", items.get(position).getColor());
                        intent.putExtra("created", items.get(position).getCreated());
                        intent.putExtra("tags", items.get(position).getTags());
                        intent.putExtra("like", items.get(position).getLike());
                        intent.putExtra("love", items.get(position).getLove());
                        intent.putExtra("woow", items.get(position).getWoow());
                        intent.putExtra("angry", items.get(position).getAngry());
                        intent.putExtra("sad", items.get(position).getSad());
                        intent.putExtra("haha", items.get(position).getHaha());
                        intent.putExtra("local", items.get(position).getLocal());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                // The GIF row's own store instance, which its favorite handler captures.
                FavoritesStore favoritesStore4 = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses4 = favoritesStore4.getFavorites();
                if (statuses4 == null) statuses4 = new ArrayList<>();
                boolean contains4 = false;
                for (int i = 0; i < statuses4.size(); i++) {
                    if (statuses4.get(i).getId().equals(items.get(position).getId())) {
                        contains4 = true;
                    }
                }
                if (contains4)
                    gifViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                else
                    gifViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));

                // Same favorite toggle as the other rows, applied to the GIF row's button.
                gifViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean contains4 = false;
                        List<Status> statuses4 = favoritesStore4.getFavorites();
                        if (statuses4 == null) statuses4 = new ArrayList<>();
                        for (int i = 0; i < statuses4.size(); i++) {
                            if (statuses4.get(i).getId().equals(items.get(position).getId())) {
                                contains4 = true;
                            }
                        }
                        List<Status> updatedStatuses;
                        if (!contains4) {
                            updatedStatuses = new ArrayList<>(statuses4);
                            updatedStatuses.add(items.get(position));
                            favoritesStore4.saveFavorites(updatedStatuses);
                            gifViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                        } else {
                            updatedStatuses = new ArrayList<>();
                            for (int i = 0; i < statuses4.size(); i++) {
                                if (!statuses4.get(i).getId().equals(items.get(position).getId())) {
                                    updatedStatuses.add(statuses4.get(i));
                                }
                            }
                            if (isFavoritesList) {
                                Log.v("DOWNLOADED", "favorites==true");
                                items.remove(position);
                                notifyDataSetChanged();
                            }

                            favoritesStore4.saveFavorites(updatedStatuses);
                            gifViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                        }
                    }
                });
                gifViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = shareAction;
                        showAdOrRun();
                    }
                });
                gifViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = whatsappAction;
                        showAdOrRun();
                    }
                });
                gifViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = deleteAction;
                        performPendingAction();
                    }
                });
                break;
            case 5:
                QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;

                // Quotes have no thumbnail, so the colored background is both the long-press
                // target and the click target.
                itemSelector.addLongClickView(quoteViewHolder.backgroundLayout, position);
                // Decoded with a Charset object, so no checked exception needs catching here.
                // Invalid Base64 makes decode throw.
                byte[] data = Base64.decode(items.get(position).getTitle(), Base64.DEFAULT);
                String text = new String(data, Charset.forName("UTF-8"));
                quoteViewHolder.statusText.setText(text);
                quoteViewHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_quote_background);
                String[] fontArray = activity.getResources().getStringArray(R.array.font_array);
                // The same 1-based font lookup as in the peek view. A font of 0 throws.
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), fontArray[items.get(position).getFont() - 1]);
                quoteViewHolder.statusText.setTypeface(typeface);
                // The background shape is mutated before recoloring, so each quote row keeps its
                // own color.
                GradientDrawable quoteBackground = (GradientDrawable) quoteViewHolder.backgroundLayout.getBackground().mutate();
                quoteBackground.setColor(Color.parseColor("#" + items.get(position).getColor()));
                Picasso.with(activity.getApplicationContext())
                        .load(items.get(position).getUserimage())
                        .placeholder(R.drawable.profile)
                        .error(R.drawable.profile)
                        .into(quoteViewHolder.userImage);
                quoteViewHolder.downloadsText.setText(formatCount(items.get(position).getDownloads()));
                quoteViewHolder.viewsText.setText(formatCount(items.get(position).getViews()));
                quoteViewHolder.userName.setText(items.get(position).getUser());
                // The title view shows the decoded text, not the Base64 title that the other kinds
                // show.
                quoteViewHolder.titleText.setText(text);

                if (items.get(position).isReview())
                    quoteViewHolder.reviewLayout.setVisibility(View.VISIBLE);
                else quoteViewHolder.reviewLayout.setVisibility(View.GONE);

                if (isDownloadsList) {
                    quoteViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    quoteViewHolder.favoriteButton.setVisibility(View.GONE);
                } else {
                    quoteViewHolder.deleteButton.setVisibility(View.GONE);
                    quoteViewHolder.favoriteButton.setVisibility(View.VISIBLE);
                }

                if (!items.get(position).isDownloading()) quoteViewHolder.progressLayout.setVisibility(View.GONE);
                else {
                    quoteViewHolder.progressLayout.setVisibility(View.VISIBLE);
                    quoteViewHolder.progressBar.setProgress(items.get(position).getProgress());
                    quoteViewHolder.progressText.setText("Downloading : " + items.get(position).getProgress() + " %");
                }
                quoteViewHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the quote screen. The title extra is still the encoded form.
                        Intent intent = new Intent(activity, QuoteActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("title", items.get(position).getTitle());
                        intent.putExtra("kind", items.get(position).getKind());
                        intent.putExtra("description", items.get(position).getDescription());
                        intent.putExtra("review", items.get(position).isReview());
                        intent.putExtra("comment", items.get(position).getComment());
                        intent.putExtra("comments", items.get(position).getComments());
                        intent.putExtra("downloads", items.get(position).getDownloads());
                        intent.putExtra("views", items.get(position).getViews());
                        intent.putExtra("font", items.get(position).getFont());
                        intent.putExtra("user", items.get(position).getUser());
                        intent.putExtra("userid", items.get(position).getUserid());
                        intent.putExtra("userimage", items.get(position).getUserimage());
                        intent.putExtra("thumbnail", items.get(position).getThumbnail());
                        intent.putExtra("original", items.get(position).getOriginal());
                        intent.putExtra("type", items.get(position).getType());
                        intent.putExtra("extension", items.get(position).getExtension());
                        intent.putExtra("color", items.get(position).getColor());
                        intent.putExtra("created", items.get(position).getCreated());
                        intent.putExtra("tags", items.get(position).getTags());
                        intent.putExtra("like", items.get(position).getLike());
                        intent.putExtra("love", items.get(position).getLove());
                        intent.putExtra("woow", items.get(position).getWoow());
                        intent.putExtra("angry", items.get(position).getAngry());
                        intent.putExtra("sad", items.get(position).getSad());
                        intent.putExtra("haha", items.get(position).getHaha());
                        intent.putExtra("local", items.get(position).getLocal());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                });
                // The quote row's own store instance, which its favorite handler captures.
                FavoritesStore favoritesStore5 = new FavoritesStore(activity.getApplicationContext());
                List<Status> statuses5 = favoritesStore5.getFavorites();
                if (statuses5 == null) statuses5 = new ArrayList<>();
                boolean contains5 = false;
                for (int i = 0; i < statuses5.size(); i++) {
                    if (statuses5.get(i).getId().equals(items.get(position).getId())) {
                        contains5 = true;
                    }
                }
                if (contains5)
                    quoteViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                else
                    quoteViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));

                // Same favorite toggle as the other rows, applied to the quote row's button.
                quoteViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean contains5 = false;
                        List<Status> statuses5 = favoritesStore5.getFavorites();
                        if (statuses5 == null) statuses5 = new ArrayList<>();
                        for (int i = 0; i < statuses5.size(); i++) {
                            if (statuses5.get(i).getId().equals(items.get(position).getId())) {
                                contains5 = true;
                            }
                        }
                        List<Status> updatedStatuses;
                        if (!contains5) {
                            updatedStatuses = new ArrayList<>(statuses5);
                            updatedStatuses.add(items.get(position));
                            favoritesStore5.saveFavorites(updatedStatuses);
                            quoteViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_black));
                        } else {
                            updatedStatuses = new ArrayList<>();
                            for (int i = 0; i < statuses5.size(); i++) {
                                if (!statuses5.get(i).getId().equals(items.get(position).getId())) {
                                    updatedStatuses.add(statuses5.get(i));
                                }
                            }
                            if (isFavoritesList) {
                                Log.v("DOWNLOADED", "favorites==true");
                                items.remove(position);
                                notifyDataSetChanged();
                            }

                            favoritesStore5.saveFavorites(updatedStatuses);
                            quoteViewHolder.favoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                        }
                    }
                });
                quoteViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = shareAction;
                        showAdOrRun();
                    }
                });
                quoteViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = whatsappAction;
                        showAdOrRun();
                    }
                });
                quoteViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = position;
                        pendingAction = deleteAction;
                        performPendingAction();
                    }
                });
                break;
            case 7:
                SubscriptionsViewHolder subscriptionsViewHolder = (SubscriptionsViewHolder) holder;
                // A new horizontal adapter over the subscription tags is built on every bind of
                // this row.
                subscriptionsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                subscriptionsAdapter = new SubscribeAdapter(subscriptions, activity);
                subscriptionsViewHolder.followList.setHasFixedSize(true);
                subscriptionsViewHolder.followList.setAdapter(subscriptionsAdapter);
                subscriptionsViewHolder.followList.setLayoutManager(subscriptionsLayoutManager);
                subscriptionsAdapter.notifyDataSetChanged();
                break;
            case 8:
                SlideViewHolder slideViewHolder = (SlideViewHolder) holder;
                // A new slides adapter is made on every bind, and the indicator is attached to the
                // pager again.
                slidesAdapter = new SlidesAdapter(activity, slides);
                slideViewHolder.slidePager.setAdapter(slidesAdapter);
                // Keeps one page on each side of the current one alive.
                slideViewHolder.slidePager.setOffscreenPageLimit(1);
                slideViewHolder.slidePager.setClipToPadding(false);
                slideViewHolder.slidePager.setPageMargin(0);
                slideViewHolder.indicator.setupWithViewPager(slideViewHolder.slidePager);
                // Starts on the middle page: 5 slides open at index 2, 4 slides at index 2, and 1
                // slide at index 0.
                slideViewHolder.slidePager.setCurrentItem(slides.size() / 2);
                slidesAdapter.notifyDataSetChanged();

                break;
            case 9:
                UsersViewHolder usersViewHolder = (UsersViewHolder) holder;
                // The users row also reads the subscriptions list and passes it to UserAdapter.
                usersLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                usersAdapter = new UserAdapter(subscriptions, activity);
                usersViewHolder.usersList.setHasFixedSize(true);
                usersViewHolder.usersList.setAdapter(usersAdapter);
                usersViewHolder.usersList.setLayoutManager(usersLayoutManager);
                usersAdapter.notifyDataSetChanged();
                break;
        }
    }

    // Reports a share to the server once per item for a logged-in user
    public void markShared(final Integer position) {
        // Login state, user id and token are all read from StatusPrefs as strings. ID_USER must
        // parse as an integer or the call throws.
        final StatusPrefs statusPrefs = new StatusPrefs(activity);
        if (statusPrefs.getString("LOGGED").equals("TRUE")) {
            // The per-item flag key is the item id plus "_share", e.g. "42_share". Once it holds
            // "true", this item is never reported again.
            if (!statusPrefs.getString(items.get(position).getId().toString() + "_share").equals("true")) {
                int userId = Integer.parseInt(statusPrefs.getString("ID_USER"));
                String tokenId = statusPrefs.getString("TOKEN_USER");
                // Sends the item id, user id and token. The call runs asynchronously and its
                // callback comes back on the main thread.
                ApiClient.getRetrofit().create(ApiService.class).shareStatus(items.get(position).getId(), userId, tokenId).enqueue(new retrofit2.Callback<Integer>() {
                    @Override
                    public void onResponse(retrofit2.Call<Integer> call, retrofit2.Response<Integer> response) {
                        if (response.isSuccessful()) {
                            // The server's reply is taken as the item's new downloads count.
                            items.get(position).setDownloads(response.body());
                            notifyDataSetChanged();
                            // Login is checked again, as it may have changed during the call. Only
                            // then is the item flagged and today's count raised.
                            if (statusPrefs.getString("LOGGED").equals("TRUE")) {
                                statusPrefs.putString(items.get(position).getId().toString() + "_share", "true");
                                recordDailyShare();
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Integer> call, Throwable t) {
                    }
                });
            }
        }
    }

    private boolean canShareToday() {
        // The key is today's date in day-month-year form in the default locale. "_share" is
        // appended to it below, so each new day starts a fresh counter.
        String todayKey = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        StatusPrefs statusPrefs = new StatusPrefs(activity);
        // Once today's count reaches ReportDialog.dailyShareLimit, shares are no longer reported to the
        // server for the rest of the day.
        return statusPrefs.getInt(todayKey + "_share") < ReportDialog.dailyShareLimit;
    }

    private void recordDailyShare() {
        // Same date key as canShareToday, so both read and write one counter.
        String todayKey = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        StatusPrefs statusPrefs = new StatusPrefs(activity);
        // Reads, increments and writes back today's counter. It is reached only after a successful
        // server report.
        int count = statusPrefs.getInt(todayKey + "_share");
        statusPrefs.putInt(todayKey + "_share", count + 1);
    }

    static {
        // Thresholds from one thousand up to 10^18. The last still fits in a long, whose maximum
        // is about 9.2 × 10^18.
        abbreviations.put(1000L, "k");
        abbreviations.put(1000000L, "M");
        abbreviations.put(1000000000L, "G");
        abbreviations.put(1000000000000L, "T");
        abbreviations.put(1000000000000000L, "P");
        abbreviations.put(1000000000000000000L, "E");
    }

    /**
     * Downloads one item's file off the main thread and publishes percentages to its row. When it
     * finishes it saves the item to DownloadStore and starts the share named by target.
     */
    private class DownloadTask extends AsyncTask {
        /**
         * Starts at a value no real percentage equals, so the first update is always applied.
         */
        private String lastProgress = "-100";
        /**
         * Both are set from the execute arguments on the background thread and read later on the
         * main thread, in updateProgress and onDownloadFinished.
         */
        private int position;
        /**
         * Cleared by onCancelled. The read loop checks it but only logs.
         */
        private boolean running = true;
        private String target;

        protected String downloadFile(Object... objects) {
            URL url;
            String title;
            String extension;
            try {
                // Arguments are read in execute order: URL, title, extension, position, target. A
                // bad cast or URL lands in the catch and leaves path unset.
                position = (Integer) objects[3];
                target = (String) objects[4];
                url = new URL((String) objects[0]);
                title = (String) objects[1];
                extension = (String) objects[2];
                // A slash in the extension becomes an underscore, so it cannot start a subfolder.
                if (extension != null) extension = extension.replace("/", "_");
                String id = items.get(position).getId().toString();
                // Set on the background thread so that rows bound meanwhile show the progress
                // layout. onDownloadFinished clears it.
                items.get(position).setDownloading(true);

                URLConnection conection = url.openConnection();
                // Asks for an uncompressed body, so the reported content length matches the bytes
                // actually read.
                conection.setRequestProperty("Accept-Encoding", "identity");
                conection.connect();
                // The server's declared length, -1 when none is sent. The progress and
                // completeness checks below depend on it.
                int lenghtOfFile = conection.getContentLength();

                // The bytes come from a second stream on the same URL, buffered in 8 KB. The first
                // connection only supplies the length.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Files go into a folder on external storage, which is created when it is missing.
                String dir = Environment.getExternalStorageDirectory().toString() + "/Daily Status/";
                if (!directoryExists(dir)) {
                    File file = new File(dir);
                    // mkdirs creates any missing parents. The mkdir after it reports false once
                    // the folder exists, and both results are only logged.
                    boolean created1 = file.mkdirs();
                    Log.v("dir", created1 ? "is created 1" : "not created 1");
                    created1 = file.mkdir();
                    Log.v("dir", created1 ? "is created 2" : "not created 2");
                } else {
                    Log.v("dir", "is exist");
                }

                // The name is the title with slashes replaced, an underscore, the id, a dot and
                // the extension. Title Sunrise, id 42 and extension mp4 give Sunrise_42.mp4.
                File file = new File(dir + title.replace("/", "_") + "_" + id + "." + extension);
                // An existing file is not downloaded again, but its path is still recorded below.
                // The bytes go to a ".part" file that takes this name only once complete, so an
                // interrupted download leaves no file under it.
                if (!file.exists()) {
                    File part = new File(file.getPath() + ".part");
                    OutputStream output = new FileOutputStream(part);
                    byte buffer[] = new byte[1024];
                    long total = 0;
                    int count = 0;
                    // Reads up to 1 KB per pass until the stream reports end with -1.
                    while ((count = input.read(buffer)) != -1) {
                        total += count;
                        // The percentage uses long arithmetic before the cast, so large files do
                        // not overflow. For example, 4,096 of 8,192 bytes gives 50. One update is
                        // published per 1 KB read, and updateProgress drops repeats. An unknown
                        // length (-1) or 0 gives no percentage.
                        if (lenghtOfFile > 0) {
                            publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                        }
                        output.write(buffer, 0, count);
                        if (!running) {
                            Log.v("v", "not rurning");
                        }
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // A dropped connection can also end the stream early without an error.
                    if (total < lenghtOfFile) throw new IOException("Download ended after " + total + " bytes");
                    // Only at this point does the file take its final name.
                    part.renameTo(file);
                    // Asks the media scanner to index the new file. The completion callback does
                    // nothing.
                    MediaScannerConnection.scanFile(activity.getApplicationContext(),
                            new String[]{dir + title.replace("/", "_") + "_" + id + "." + extension}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                    Intent mediaScanIntent;
                    // From KitKat on, a single-file scan broadcast is sent. Older versions get a
                    // mounted broadcast covering all external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File f = new File(dir + title.replace("/", "_") + "_" + id + "." + extension);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        activity.sendBroadcast(mediaScanIntent);
                    } else {
                        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                        activity.sendBroadcast(mediaScanIntent);
                    }
                }
                // Path is set only after a complete download or when the file already existed.
                // onDownloadFinished reads a null path as failure.
                items.get(position).setPath(dir + title.replace("/", "_") + "_" + id + "." + extension);
            } catch (Exception e) {
                // Any failure, including a short download, lands here. The message is logged and
                // the method still returns null.
                Log.v("example error: ", String.valueOf(e.getMessage()));
            }
            // The result is always null, so success is judged only by the item's path.
            return null;
        }

        /**
         * Shares the file to the messaging app through a FileProvider content URI. It prefers the
         * item's local file whenever that file still exists.
         */
        void shareToWhatsapp(int position) {
            String path = items.get(position).getPath();
            if (items.get(position).getLocal() != null) {
                File file = new File(items.get(position).getLocal());
                // Falls back to the path from this download when local is unset or its file is
                // gone.
                if (file.exists()) path = items.get(position).getLocal();
            }
            File file = new File(path);

            // The authority is the package name plus ".provider", the same one playVideo uses.
            Uri uriPath = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    activity.getResources().getString(R.string.download_more_from_link));
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriPath);
            // The MIME type comes from the item's type field.
            sendIntent.setType(items.get(position).getType());
            // Lets the receiving app read the content URI.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(sendIntent);
                if (canShareToday())
                    markShared(position);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.whatsapp_not_installed), 0, true).show();
            }
        }

        /**
         * Adds the item to the saved downloads once, keyed by id. An item that is already saved is
         * left unchanged.
         */
        public void saveDownload(Integer position) {
            DownloadStore downloadStore = new DownloadStore(activity.getApplicationContext());
            List<coders.hub.daily_status.model.Status> statuses = downloadStore.getDownloads();
            if (statuses == null) statuses = new ArrayList<>();
            boolean contains = false;
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).getId().equals(items.get(position).getId())) {
                    contains = true;
                }
            }
            // if not contains  => add
            if (!contains) {
                List<coders.hub.daily_status.model.Status> updatedStatuses = new ArrayList<>(statuses);
                // This is the same object held in items, so setting local also changes
                // the row in the list.
                coders.hub.daily_status.model.Status returnedStatus = items.get(position);
                // local takes this download's path, so later shares, peeks and deletes find the
                // file.
                returnedStatus.setLocal(items.get(position).getPath());
                updatedStatuses.add(returnedStatus);
                downloadStore.saveDownloads(updatedStatuses);
            }
        }

        /**
         * Runs on the main thread. Only a changed percentage is stored in progress and triggers a full
         * list refresh.
         */
        protected void updateProgress(String... params) {
            try {
                // Repeated percentages skip the full refresh. The first call always passes,
                // because lastProgress starts at -100.
                if (!params[0].equals(lastProgress)) {
                    items.get(position).setProgress(Integer.valueOf(params[0]));
                    notifyDataSetChanged();
                    lastProgress = params[0];
                    Log.v("download", params[0] + "%");
                    // Marks the item as downloading, so the rebind shows the progress bar and
                    // text.
                    items.get(position).setDownloading(true);
                    items.get(position).setProgress(Integer.parseInt(params[0]));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * True only for an existing directory. A plain file at the path gives false.
         */
        boolean directoryExists(String path) {
            File fileOrDirectory = new File(path);
            if (fileOrDirectory.exists() && fileOrDirectory.isDirectory())
                return true;
            else return false;

        }

        /**
         * Shares through the system chooser. It uses the path from this download, or local when
         * path is null.
         */
        public void shareToOthers(int position) {

            String path = items.get(position).getPath() != null ? items.get(position).getPath() : items.get(position).getLocal();
            File file = new File(path);
            Uri uriPath = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    activity.getResources().getString(R.string.download_more_from_link));
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriPath);
            sendIntent.setType(items.get(position).getType());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // The chooser title is the literal "Shared via:-". A missing handler shows an
                // app_not_installed toast instead.
                activity.startActivity(Intent.createChooser(sendIntent, "Shared via:-"));
                if (canShareToday())
                    markShared(position);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(activity.getApplicationContext(),
                        activity.getResources().getString(R.string.app_not_installed), 0, true).show();
            }
        }

        /**
         * Runs on the main thread once downloadFile returns. It clears the downloading flag
         * whether the download worked or not.
         */
        protected void onDownloadFinished(String text) {
            items.get(position).setDownloading(false);
            // A null path means downloadFile failed before the file was recorded.
            if (items.get(position).getPath() == null) {
                // In the downloads list the item already has a local file, so sharing goes ahead
                // from it. Elsewhere a download_failed toast is shown.
                if (isDownloadsList) {
                    switch (target) {
                        case whatsappAction:
                            shareToWhatsapp(position);
                            break;
                        case shareAction:
                            shareToOthers(position);
                            break;
                    }
                } else
                    Toasty.error(activity.getApplicationContext(),
                            activity.getString(R.string.download_failed), 0, true).show();
            } else {
                // Recorded in the downloads store before sharing, which also sets local to the new
                // path.
                saveDownload(position);
                // Only the two share targets act. Any other target saves the file without sharing.
                switch (target) {
                    case whatsappAction:
                        shareToWhatsapp(position);
                        break;
                    case shareAction:
                        shareToOthers(position);
                        break;
                }
            }
            // Rebinding hides the progress layout, now that downloading is false.
            notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a pool thread, since performPendingAction starts the task on the thread-pool
            // executor.
            return downloadFile(objects);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPostExecute(Object o) {
            // downloadFile always returns null, so this passes null to onDownloadFinished.
            onDownloadFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            // publishProgress is handed a String[] as its varargs array, so the cast to String[]
            // holds.
            updateProgress((String[]) progress);
        }
    }

    /**
     * Image row views, looked up once when the holder is made so that binding never searches the
     * layout.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final RelativeLayout reviewLayout;
        private final RelativeLayout videoLayout;
        private final ImageView deleteButton;
        private final ImageView favoriteButton;
        private final ImageView shareButton;
        private final ImageView whatsappButton;
        private final ImageView iconView;
        private final TextView progressText;
        private final RelativeLayout progressLayout;
        private final ProgressBar progressBar;
        private final CircleImageView userImage;
        private final TextView userName;
        private final TextView titleText;
        private final TextView downloadsText;
        private final TextView createdText;
        private final TextView viewsText;

        ImageViewHolder(View view) {
            super(view);
            reviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_image_review);
            videoLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_image);
            deleteButton = (ImageView) view.findViewById(R.id.image_view_delete_item_image);
            favoriteButton = (ImageView) view.findViewById(R.id.image_view_fav_item_image);
            shareButton = (ImageView) view.findViewById(R.id.image_view_share_item_image);
            whatsappButton = (ImageView) view.findViewById(R.id.image_view_whatsapp_item_image);
            iconView = (ImageView) view.findViewById(R.id.image_view_icon_item_image);
            progressText = (TextView) view.findViewById(R.id.text_view_progress_item_image);
            progressLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_progress_item_image);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_image);
            userImage = (CircleImageView) view.findViewById(R.id.circle_image_view_item_image_user);
            userName = (TextView) view.findViewById(R.id.text_view_item_image_name_user);
            titleText = (TextView) view.findViewById(R.id.text_view_item_image_title);
            thumbnail = (ImageView) view.findViewById(R.id.image_view_thumbnail_item_image);
            downloadsText = (TextView) view.findViewById(R.id.text_view_downloads_item_image);
            createdText = (TextView) view.findViewById(R.id.text_view_created_item_image);
            viewsText = (TextView) view.findViewById(R.id.text_view_views_item_image);
        }
    }

    /**
     * GIF row views, with the same fields as the image row but their own ids.
     */
    public static class GifViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final RelativeLayout reviewLayout;
        private final RelativeLayout videoLayout;
        private final ImageView deleteButton;
        private final ImageView favoriteButton;
        private final ImageView shareButton;
        private final ImageView whatsappButton;
        private final ImageView iconView;
        private final TextView progressText;
        private final RelativeLayout progressLayout;
        private final ProgressBar progressBar;
        private final CircleImageView userImage;
        private final TextView userName;
        private final TextView titleText;
        private final TextView downloadsText;
        private final TextView createdText;
        private final TextView viewsText;

        GifViewHolder(View view) {
            super(view);
            reviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_gif_review);
            videoLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_gif);
            deleteButton = (ImageView) view.findViewById(R.id.image_view_delete_item_gif);
            favoriteButton = (ImageView) view.findViewById(R.id.image_view_fav_item_gif);
            shareButton = (ImageView) view.findViewById(R.id.image_view_share_item_gif);
            whatsappButton = (ImageView) view.findViewById(R.id.image_view_whatsapp_item_gif);
            iconView = (ImageView) view.findViewById(R.id.image_view_icon_item_gif);
            progressText = (TextView) view.findViewById(R.id.text_view_progress_item_gif);
            progressLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_progress_item_gif);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_gif);
            userImage = (CircleImageView) view.findViewById(R.id.circle_image_view_item_gif_user);
            userName = (TextView) view.findViewById(R.id.text_view_item_gif_name_user);
            titleText = (TextView) view.findViewById(R.id.text_view_item_gif_title);
            thumbnail = (ImageView) view.findViewById(R.id.image_view_thumbnail_item_gif);
            downloadsText = (TextView) view.findViewById(R.id.text_view_downloads_item_gif);
            createdText = (TextView) view.findViewById(R.id.text_view_created_item_gif);
            viewsText = (TextView) view.findViewById(R.id.text_view_views_item_gif);
        }
    }

    /**
     * Video row views, with the same fields as the image row but their own ids.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final RelativeLayout reviewLayout;
        private final RelativeLayout videoLayout;
        private final ImageView deleteButton;
        private final ImageView favoriteButton;
        private final ImageView shareButton;
        private final ImageView whatsappButton;
        private final ImageView iconView;
        private final TextView progressText;
        private final RelativeLayout progressLayout;
        private final ProgressBar progressBar;
        private final CircleImageView userImage;
        private final TextView userName;
        private final TextView titleText;
        private final TextView downloadsText;
        private final TextView createdText;
        private final TextView viewsText;

        VideoViewHolder(View view) {
            super(view);
            reviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_video_review);
            videoLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_video);
            deleteButton = (ImageView) view.findViewById(R.id.image_view_delete_item_video);
            favoriteButton = (ImageView) view.findViewById(R.id.image_view_fav_item_video);
            shareButton = (ImageView) view.findViewById(R.id.image_view_share_item_video);
            whatsappButton = (ImageView) view.findViewById(R.id.image_view_whatsapp_item_video);
            iconView = (ImageView) view.findViewById(R.id.image_view_icon_item_video);
            progressText = (TextView) view.findViewById(R.id.text_view_progress_item_video);
            progressLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_progress_item_video);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_video);
            userImage = (CircleImageView) view.findViewById(R.id.circle_image_view_item_video_user);
            userName = (TextView) view.findViewById(R.id.text_view_item_video_name_user);
            titleText = (TextView) view.findViewById(R.id.text_view_item_video_title);
            thumbnail = (ImageView) view.findViewById(R.id.image_view_thumbnail_item_video);
            downloadsText = (TextView) view.findViewById(R.id.text_view_downloads_item_video);
            createdText = (TextView) view.findViewById(R.id.text_view_created_item_video);
            viewsText = (TextView) view.findViewById(R.id.text_view_views_item_video);
        }
    }

    /**
     * Quote row views. backgroundLayout and statusText take the place of the thumbnail, and there
     * is no created date view.
     */
    public static class QuoteViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout reviewLayout;
        private final RelativeLayout quoteLayout;
        private final ImageView deleteButton;
        private final ImageView favoriteButton;
        private final ImageView shareButton;
        private final ImageView whatsappButton;
        private final ImageView iconView;
        private final TextView progressText;
        private final RelativeLayout progressLayout;
        private final ProgressBar progressBar;
        private final CircleImageView userImage;
        private final TextView userName;
        private final TextView titleText;
        private final RelativeLayout backgroundLayout;
        private final TextView statusText;
        private final TextView downloadsText;
        private final TextView viewsText;

        QuoteViewHolder(View view) {
            super(view);
            reviewLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_quote_review);
            quoteLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_item_quote);
            deleteButton = (ImageView) view.findViewById(R.id.image_view_delete_item_quote);
            favoriteButton = (ImageView) view.findViewById(R.id.image_view_fav_item_quote);
            shareButton = (ImageView) view.findViewById(R.id.image_view_share_item_quote);
            whatsappButton = (ImageView) view.findViewById(R.id.image_view_whatsapp_item_quote);
            iconView = (ImageView) view.findViewById(R.id.image_view_icon_item_quote);
            progressText = (TextView) view.findViewById(R.id.text_view_progress_item_quote);
            progressLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_progress_item_quote);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_item_quote);
            userImage = (CircleImageView) view.findViewById(R.id.circle_image_view_item_quote_user);
            userName = (TextView) view.findViewById(R.id.text_view_item_quote_name_user);
            titleText = (TextView) view.findViewById(R.id.text_view_item_quote_title);
            backgroundLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_background_item_quote);
            statusText = (TextView) view.findViewById(R.id.text_view_item_quote_status);
            downloadsText = (TextView) view.findViewById(R.id.text_view_downloads_item_quote);
            viewsText = (TextView) view.findViewById(R.id.text_view_views_item_quote);
        }
    }

    /**
     * Inner rather than static, so it can build its adapter from the outer activity and
     * categories. The nested list is set up once per holder.
     */
    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayoutManager categoriesLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        private final CategoryStatusAdapter categoriesAdapter = new CategoryStatusAdapter(categories, activity);
        RecyclerView categoriesList;

        CategoriesViewHolder(View view) {
            super(view);
            categoriesList = (RecyclerView) view.findViewById(R.id.recycler_view_item_categories);
            categoriesList.setHasFixedSize(true);
            categoriesList.setAdapter(categoriesAdapter);
            categoriesList.setLayoutManager(categoriesLayoutManager);
        }

    }

    /**
     * Row with no data. onBindViewHolder has no case for type 0.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Fills itself with a native ad when the holder is created, if one is ready. Nothing rebinds
     * it later, so a recycled ad row keeps its first ad or stays empty.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout adView;
        private NativeAdLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            loadNativeAd(view);
        }

        private void loadNativeAd(View view) {
            // Proceeds only once the manager has reported loaded ads. nextNativeAd may still
            // return null or an unloaded ad, and the row then stays empty.
            if (adsLoaded) {
                NativeAd nativeAd = nativeAdsManager.nextNativeAd();
                if (nativeAd != null) {
                    if (nativeAd.isAdLoaded()) {
                        bindNativeAd(nativeAd, view);
                    }
                }
            }
        }

        private void bindNativeAd(NativeAd ad, View view) {
            // Clear any earlier view registration of this ad
            ad.unregisterView();
            adContainer = view.findViewById(R.id.native_ad_container);
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The ad layout is inflated and added into the container from the row layout.
            adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, adContainer, false);
            adContainer.addView(adView);
            LinearLayout adChoicesContainer = view.findViewById(R.id.ad_choices_container);
            // Any earlier options view is cleared before the new one is put first in its
            // container.
            AdOptionsView adOptionsView = new AdOptionsView(activity, ad, adContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // The call-to-action button keeps its space but is hidden when the ad has no call to
            // action.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and the call-to-action respond to clicks. The media and icon views
            // are passed for the SDK to fill.
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Holds the horizontal list that shows the subscription tags.
     */
    public static class SubscriptionsViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView followList;

        SubscriptionsViewHolder(View itemView) {
            super(itemView);
            followList = (RecyclerView) itemView.findViewById(R.id.recycle_view_follow_items);
        }
    }

    /**
     * Pager and page indicator for the slide row, which onBindViewHolder attaches to each other.
     */
    private class SlideViewHolder extends RecyclerView.ViewHolder {
        private final ClickableViewPager slidePager;
        private final ViewPagerIndicator indicator;

        SlideViewHolder(View itemView) {
            super(itemView);
            indicator = (ViewPagerIndicator) itemView.findViewById(R.id.view_pager_indicator);
            slidePager = (ClickableViewPager) itemView.findViewById(R.id.view_pager_slide);
        }
    }

    /**
     * Holds the horizontal list that UserAdapter fills.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView usersList;

        UsersViewHolder(View itemView) {
            super(itemView);
            usersList = (RecyclerView) itemView.findViewById(R.id.recycle_view_users_items);
        }
    }
}
