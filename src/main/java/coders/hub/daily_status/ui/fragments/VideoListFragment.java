/*
 * Each instance reads its arguments in onCreateView, builds the FeedAdapter variant for its list,
 * then loads rows either from local stores or by a chain of Retrofit calls. Every network path
 * ends in statusesCallback or showError. showStatuses rebuilds the shared statuses list from the
 * strip lists plus the loaded statuses, then notifies the adapter. The strip lists are filled only
 * by the chains that show them, so a "followed" instance never has slides or categories.
 * Swipe-to-refresh and the retry button both rerun loadStatuses from the start.
 */
package coders.hub.daily_status.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.FeedAdapter;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.FeedItem;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.DownloadStore;
import coders.hub.daily_status.storage.FavoritesStore;
import coders.hub.daily_status.storage.StatusPrefs;

import com.peekandpop.shalskar.peekandpop.PeekAndPop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of statuses shown with FeedAdapter. The "type" argument picks the list: "home" (slides,
 * categories strip and the feed), "followed" (subscriptions and users strips and the statuses of
 * the followed users), "favorites", "downloads", "category" (with the "category" id argument), or,
 * when a "user" argument is given, that user's statuses of the kind named by "type".
 */
public class VideoListFragment extends Fragment {

    private String type;
    /**
     * This is 0 when no "user" argument was given, which isList relies on.
     */
    private int userId;
    private int categoryId;
    private String language;
    /**
     * Ads stay off unless the string resource enables them and the user is not subscribed;
     * adsInterval is read only when ads are on.
     */
    private boolean nativeAdsEnabled = false;
    private int adsInterval = 0;

    private View view;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private LinearLayout errorLayout;
    private Button retryButton;
    private PeekAndPop peekAndPop;
    private FeedAdapter feedAdapter;
    /**
     * The adapter keeps these same list instances, so they are cleared and refilled, never
     * reassigned.
     */
    private final List<Status> statuses = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<Tag> subscriptions = new ArrayList<>();
    private final List<FeedItem> slides = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that initViews can look up the child views.
        view = inflater.inflate(R.layout.fragment_video_list, container, false);

        Bundle args = getArguments();
        // getArguments must be non-null, so the fragment must be created with a bundle holding at
        // least "type".
        type = args.getString("type");
        // Bundle.getInt returns 0 for a missing key, so a list without "user" or "category" gets 0
        // for that id.
        userId = args.getInt("user");
        categoryId = args.getInt("category");

        StatusPrefs prefs = new StatusPrefs(getActivity().getApplicationContext());
        if (getResources().getString(R.string.FACEBOOK_ADS_ENABLED_NATIVE).equals("true")) {
            nativeAdsEnabled = true;
            // The resource must hold a decimal integer, or parseInt throws.
            adsInterval = Integer.parseInt(getResources().getString(R.string.FACEBOOK_ADS_ITEM_BETWWEN_ADS));
        }
        // Checked after the resource, so a subscriber never gets native ads even when the resource
        // enables them.
        if (prefs.getString("SUBSCRIBED").equals("TRUE")) {
            nativeAdsEnabled = false;
        }

        // The views must be bound first, because loadStatuses touches swipeRefresh, emptyImage and
        // errorLayout straight away.
        initViews();
        loadStatuses();
        return view;
    }

    private void initViews() {
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout_video_list);
        recyclerView = view.findViewById(R.id.recycler_view_video_list);
        emptyImage = view.findViewById(R.id.image_view_empty_video_list);
        errorLayout = view.findViewById(R.id.linear_layout_error_video_list);
        retryButton = view.findViewById(R.id.button_try_again_video_list);

        // Built before the adapter because every FeedAdapter constructor below receives it.
        peekAndPop = new PeekAndPop.Builder(getActivity())
                .parentViewGroupToDisallowTouchEvents(recyclerView)
                .peekLayout(R.layout.dialog_view)
                .build();
        // Each list gets the FeedAdapter constructor whose rows it shows.
        if (isList("favorites")) {
            feedAdapter = new FeedAdapter(statuses, categories, getActivity(), peekAndPop, true);
        } else if (isList("downloads")) {
            feedAdapter = new FeedAdapter(statuses, categories, getActivity(), peekAndPop, false, true);
        } else if (isList("followed")) {
            feedAdapter = new FeedAdapter(statuses, categories, getActivity(), peekAndPop, false, false, subscriptions);
        } else if (isList("home")) {
            feedAdapter = new FeedAdapter(statuses, categories, getActivity(), peekAndPop, slides);
        } else {
            feedAdapter = new FeedAdapter(statuses, categories, getActivity(), peekAndPop);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(feedAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStatuses();
            }
        });
        // Retry, like pull-to-refresh, restarts the whole chain, strips included.
        retryButton.setOnClickListener(v -> loadStatuses());
    }

    private boolean isList(String name) {
        // A "user" argument overrides every named list. With user 7 and type "favorites" this
        // returns false, so that user's statuses load from the server.
        return userId == 0 && type.equals(name);
    }

    public void loadStatuses() {
        // The spinner shows and old messages hide before any branch runs; each path stops the
        // spinner again in showStatuses or showError.
        swipeRefresh.setRefreshing(true);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // Read on each load, so that languages chosen meanwhile reach a refresh.
        language = new StatusPrefs(getActivity().getApplicationContext()).getString("LANGUAGE_DEFAULT");
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        if (isList("favorites")) {
            // Local lists are shown at once, synchronously, and never get ad placeholders.
            showStatuses(new FavoritesStore(getActivity().getApplicationContext()).getFavorites(), false);
        } else if (isList("downloads")) {
            showStatuses(new DownloadStore(getActivity().getApplicationContext()).getDownloads(), false);
        } else if (isList("home")) {
            loadSlides(apiService);
        } else if (isList("followed")) {
            loadFollowings(apiService);
        } else if (isList("category")) {
            // Filtered by category id only, with user 0 and a null kind.
            apiService.getStatuses(language, categoryId, 0, null).enqueue(statusesCallback);
        } else {
            // Any other type, a user's list included, is sent as the kind filter together with the
            // user id.
            apiService.getStatuses(language, 0, userId, type).enqueue(statusesCallback);
        }
    }

    /**
     * Home feed: slides, then categories, then statuses. A failed slides or categories request
     * only leaves its strip out.
     */
    private void loadSlides(final ApiService apiService) {
        apiService.getSlides().enqueue(new Callback<List<FeedItem>>() {
            @Override
            public void onResponse(Call<List<FeedItem>> call, Response<List<FeedItem>> response) {
                // An unsuccessful or failed answer leaves this list empty, so showStatuses adds no
                // slides row.
                slides.clear();
                if (response.isSuccessful()) {
                    slides.addAll(response.body());
                }
                // The next request starts from inside this callback, so categories load only after
                // the slides request has settled.
                loadCategories(apiService);
            }

            @Override
            public void onFailure(Call<List<FeedItem>> call, Throwable t) {
                slides.clear();
                loadCategories(apiService);
            }
        });
    }

    private void loadCategories(final ApiService apiService) {
        apiService.getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                categories.clear();
                // An empty body is treated like a failure: no strip, and not even the null entry.
                if (response.isSuccessful() && response.body().size() != 0) {
                    categories.addAll(response.body());
                    // A null entry is the "all categories" item of the strip.
                    categories.add(null);
                }
                // Both outcomes move on to the unfiltered feed, which carries the language only,
                // with no category, user or kind.
                apiService.getStatuses(language, 0, 0, null).enqueue(statusesCallback);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                categories.clear();
                apiService.getStatuses(language, 0, 0, null).enqueue(statusesCallback);
            }
        });
    }

    /**
     * Followed users of the signed-in user, then their statuses. Without a login the list stays
     * empty.
     */
    private void loadFollowings(final ApiService apiService) {
        final StatusPrefs prefs = new StatusPrefs(getActivity().getApplicationContext());
        // Without a sign-in no request is made, and the list shows the empty image because this
        // list fills no strips.
        if (!prefs.getString("LOGGED").equals("TRUE")) {
            subscriptions.clear();
            showStatuses(new ArrayList<Status>(), false);
            return;
        }
        // ID_USER must be a decimal integer once LOGGED is "TRUE".
        final int myId = Integer.parseInt(prefs.getString("ID_USER"));
        apiService.getFollowings(myId).enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                subscriptions.clear();
                if (response.isSuccessful()) {
                    subscriptions.addAll(response.body());
                }
                // The followed users' statuses are requested even after an unsuccessful followings
                // answer; the strip rows are then left out.
                apiService.getFollowedStatuses(myId, language).enqueue(statusesCallback);
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
                // Unlike the home chain, a failure here stops the chain and shows the error
                // layout.
                showError();
            }
        });
    }

    /**
     * One shared instance serves every network list, and it is the only path that can add ad
     * placeholders.
     */
    private final Callback<List<Status>> statusesCallback = new Callback<List<Status>>() {
        @Override
        public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
            if (response.isSuccessful()) {
                showStatuses(response.body(), nativeAdsEnabled);
            } else {
                showError();
            }
        }

        @Override
        public void onFailure(Call<List<Status>> call, Throwable t) {
            showError();
        }
    };

    /**
     * Rebuilds the rows: the strips this list shows, then the statuses with an ad placeholder
     * after every adsInterval statuses when ads are on.
     */
    private void showStatuses(List<Status> loaded, boolean withAds) {
        statuses.clear();
        // Header rows are Status objects carrying only a view type: 8 for the slides, 1 for
        // categories, and 7 and 9 for the followed strips. FeedAdapter receives them as ordinary
        // list entries.
        if (slides.size() != 0) {
            statuses.add(new Status().setViewType(8));
        }
        if (categories.size() != 0) {
            statuses.add(new Status().setViewType(1));
        }
        if (subscriptions.size() != 0) {
            statuses.add(new Status().setViewType(7));
            statuses.add(new Status().setViewType(9));
        }
        // gap counts the statuses since the last ad. With adsInterval 3 and 7 statuses,
        // placeholders follow the 3rd and 6th, giving 9 rows. With adsInterval 0, gap never equals
        // it, so no placeholder is added.
        int gap = 0;
        for (int i = 0; i < loaded.size(); i++) {
            statuses.add(loaded.get(i));
            if (withAds) {
                gap = gap + 1;
                if (gap == adsInterval) {
                    // placeholder entry for a native ad
                    statuses.add(new Status().setViewType(6));
                    gap = 0;
                }
            }
        }
        // The adapter holds this same list, so a full notify is enough to show the rebuilt rows.
        feedAdapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        recyclerView.setVisibility(View.VISIBLE);
        // Strip rows count here, so the empty image shows only when there are neither strips nor
        // statuses.
        emptyImage.setVisibility(statuses.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves statuses as they were but hides the list; the retry button inside errorLayout calls
     * loadStatuses again.
     */
    private void showError() {
        swipeRefresh.setRefreshing(false);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
}
