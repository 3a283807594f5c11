/*
 * Hosts the status list of one category. The intent extras supply the id for the list fragment and
 * the title for the toolbar. The up arrow and the back key both go through onBackPressed, so one
 * rule decides whether the screen returns to the previous one or opens MainActivity fresh.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import coders.hub.daily_status.R;
import coders.hub.daily_status.ui.fragments.VideoListFragment;

/**
 * The statuses of one category ("id" extra) under a toolbar with its "title". A non-null "from"
 * makes up and back open MainActivity instead of returning to the previous screen.
 */
public class CategoryActivity extends AppCompatActivity {

    private int categoryId;
    private String title;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getInt gives 0 when "id" is absent.
        categoryId = extras.getInt("id");
        title = extras.getString("title");
        from = extras.getString("from");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a rotation the fragment manager restores the existing fragment, so adding one
        // again would stack a second list.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            // The list fragment receives its arguments under the keys "type" and "category".
            bundle.putString("type", "category");
            bundle.putInt("category", categoryId);
            VideoListFragment fragment = new VideoListFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout_category, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed so the "from" rule covers the up arrow too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any non-null value, even an empty string, takes this branch.
        if (from != null) {
            Intent intent = new Intent(CategoryActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            // Finished after starting MainActivity, so this screen does not stay beneath it.
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }
    }
}
