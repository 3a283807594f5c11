/*
 * Loads every category from the API into a two-column grid. Pull-to-refresh, the retry button and
 * the first start all run the same loadCategories. Each load first hides the empty image and error
 * layout and shows the spinner. The answer either refills the list that the adapter shares or
 * swaps the grid for the error layout.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.CategoryAdapter;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of all categories from the server; a tap opens that category's statuses.
 */
public class AllCategoryActivity extends AppCompatActivity {

    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    /**
     * The adapter holds this same list object, so loads clear and refill it in place and then
     * notify the adapter instead of replacing it.
     */
    private final List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.all_categories));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyImage = findViewById(R.id.image_view_empty_all_category);
        retryButton = findViewById(R.id.button_try_again_all_category);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_all_category);
        errorLayout = findViewById(R.id.linear_layout_error_all_category);
        recyclerView = findViewById(R.id.recycler_view_all_category);
        categoryAdapter = new CategoryAdapter(categories, this);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(categoryAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
        // The retry button and the swipe share one load path, so both clear the error state in the
        // same way.
        retryButton.setOnClickListener(view -> loadCategories());
        loadCategories();
    }

    public void loadCategories() {
        // The spinner is switched on by hand because the first load and a retry do not come from a
        // swipe.
        swipeRefresh.setRefreshing(true);
        emptyImage.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                swipeRefresh.setRefreshing(false);
                if (response.isSuccessful()) {
                    // Clearing first makes a refresh replace the items instead of appending
                    // duplicates.
                    categories.clear();
                    categories.addAll(response.body());
                    categoryAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    // A successful but empty answer keeps the grid visible and shows the empty
                    // image over it.
                    emptyImage.setVisibility(categories.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    // On an HTTP error, the previous items stay in the list but are hidden behind
                    // the error layout.
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Every path turns the spinner off, so a failed load never leaves it spinning.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back and plays the reverse transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
