/*
 * Shows the current user's rewards in a vertical list, with pull-to-refresh and a retry button
 * that both run loadRewards. Each load reads the sign-in state from StatusPrefs as LoginActivity
 * left it. It then requests the rewards for that id and token and either refills the shared list
 * or shows the error layout.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.EarningAdapter;
import coders.hub.daily_status.model.Reward;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.StatusPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's rewards from the server.
 */
public class EarningActivity extends AppCompatActivity {

    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private EarningAdapter earningAdapter;
    /**
     * Shared with the adapter, so it is always refilled in place and then notified.
     */
    private final List<Reward> rewards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.earnings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyImage = findViewById(R.id.image_view_empty_earning);
        retryButton = findViewById(R.id.button_try_again_earning);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_earning);
        errorLayout = findViewById(R.id.linear_layout_error_earning);
        recyclerView = findViewById(R.id.recycler_view_earning);
        earningAdapter = new EarningAdapter(rewards, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(earningAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRewards();
            }
        });
        retryButton.setOnClickListener(view -> loadRewards());
        loadRewards();
    }

    public void loadRewards() {
        // Set by hand because the first load and a retry do not come from a swipe gesture.
        swipeRefresh.setRefreshing(true);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // When not logged in, the request goes out with user id 0 and an empty token.
        StatusPrefs prefs = new StatusPrefs(this);
        int userId = 0;
        String token = "";
        // getString returns "" for an unset key, so equals is safe here; only the exact "TRUE"
        // written at sign-in counts as logged in.
        if (prefs.getString("LOGGED").equals("TRUE")) {
            // ID_USER holds the id as text; parseInt throws NumberFormatException if it is empty
            // or not a number while LOGGED is "TRUE".
            userId = Integer.parseInt(prefs.getString("ID_USER"));
            token = prefs.getString("TOKEN_USER");
        }
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.getRewards(userId, token).enqueue(new Callback<List<Reward>>() {
            @Override
            public void onResponse(Call<List<Reward>> call, Response<List<Reward>> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // Clearing first keeps a refresh from duplicating rows.
                    rewards.clear();
                    rewards.addAll(response.body());
                    earningAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    // A successful empty answer shows the empty image, while the list itself stays
                    // visible.
                    emptyImage.setVisibility(rewards.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // On an HTTP error, the old rewards stay in the list but are hidden behind the
                    // error layout.
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Reward>> call, Throwable t) {
                // The spinner is stopped on every path, including a network failure.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back and plays the reverse transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
