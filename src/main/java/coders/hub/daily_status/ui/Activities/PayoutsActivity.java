/*
 * Shows the logged-in user's withdrawals, with the list, an empty-state image or an error layout
 * with a retry button as the visible result. loadPayouts hides all three, sends the request with
 * the user id and token from StatusPrefs, and the callback shows one of them. Pull-to-refresh and
 * the retry button both call loadPayouts again. The "from" intent extra decides whether back and
 * the up arrow open MainActivity or return to the previous screen.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Intent;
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
import coders.hub.daily_status.adapter.PayoutsAdapter;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.model.Withdrawal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class PayoutsActivity extends AppCompatActivity {

    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PayoutsAdapter payoutsAdapter;
    private List<Withdrawal> payouts = new ArrayList<>();
    /**
     * Non-null when the activity was started with a "from" extra; back and up then start
     * MainActivity instead of using default back navigation.
     */
    private String source = null;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payouts);

        final Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras; the call then throws and the
        // catch leaves source null.
        try {
            source = extras.getString("from");
        } catch (Exception e) {
            e.printStackTrace();
            source = null;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.withdrawals));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Views must be looked up before the listeners are attached and the first load runs.
        initViews();
        setupClickListeners();
        loadPayouts();
    }

    private void setupClickListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPayouts();;
            }
        });


        retryButton.setOnClickListener(view -> loadPayouts());
    }

    private void initViews() {
        emptyImage = findViewById(R.id.imageView_empty_payout);
        retryButton = findViewById(R.id.button_try_again);
        swipeRefresh = findViewById(R.id.swipe_refreshl_image_payout);
        errorLayout = findViewById(R.id.linear_layout_page_error);
        recyclerView = findViewById(R.id.recycler_view_image_payout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter keeps the payouts list, so the callback refreshes the display by changing
        // that list and notifying, without creating a new adapter.
        payoutsAdapter = new PayoutsAdapter(payouts, this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(payoutsAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void loadPayouts() {

        // All three content views are hidden during a load; the callback shows the right one.
        swipeRefresh.setRefreshing(true);
        emptyImage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        StatusPrefs prefs = new StatusPrefs(this);
        int userId = 0;
        String token = "";
        // When not logged in the request is sent with user id 0 and an empty token; when logged
        // in, ID_USER must hold a numeric string or parseInt throws.
        if (prefs.getString("LOGGED").toString().equals("TRUE")) {
           userId = Integer.parseInt(prefs.getString("ID_USER"));
           token = prefs.getString("TOKEN_USER");
        }
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.getWithdrawals(userId, token).enqueue(new Callback<List<Withdrawal>>() {
            @Override
            public void onResponse(Call<List<Withdrawal>> call, Response<List<Withdrawal>> response) {
                swipeRefresh.setRefreshing(false);
                if(response.isSuccessful()){
                    // A non-empty body replaces the list contents. An empty body only hides the
                    // list and shows the empty image, so items from an earlier load stay in the
                    // adapter while hidden.
                    if(response.body().size() != 0){
                        payouts.clear();
                        payouts.addAll(response.body());
                        payoutsAdapter.notifyDataSetChanged();
                        emptyImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyImage.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // A non-2xx response shows the error layout, whose retry button calls
                    // loadPayouts again.
                    emptyImage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Withdrawal>> call, Throwable t) {
                // A network failure is shown the same way as an unsuccessful response.
                swipeRefresh.setRefreshing(false);
                emptyImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow follows the same rule as onBackPressed, and the back transition animation
        // runs in both branches.
        if (id == android.R.id.home) {
            if(source != null){
                Intent intent = new Intent(PayoutsActivity.this, MainActivity.class);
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

    @Override
    public void onBackPressed() {
        // For example, when opened with a "from" extra, MainActivity is started and this activity
        // finishes; without it, normal back navigation returns to the previous screen.
        if(source != null){
            Intent intent = new Intent(PayoutsActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }

}
