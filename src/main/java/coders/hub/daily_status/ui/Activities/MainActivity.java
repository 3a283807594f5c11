/*
 * Builds the home screen: a toolbar titled with the app name, a tab strip bound to a pager of four
 * VideoListFragment pages, and an options menu whose items start other activities. onCreate fills
 * the activity's two parallel lists through FragmentAdapter.addFragment and only then attaches the
 * adapter, so the pager and tab strip see all four pages at once. Each page learns which list to
 * show from its "type" argument alone. The profile item reads the sign-in state from StatusPrefs
 * to choose between the user screen and the login screen.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import coders.hub.daily_status.R;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.fragments.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen after the splash: one tab per list (feed, following, favorites, downloads), and an
 * options menu that opens the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * fragments and fragmentTitles are parallel lists, so index i in one matches index i in the
     * other.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> fragmentTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager_main);
        TabLayout tabLayout = findViewById(R.id.tab_layout_main);
        // The call order of addFragment fixes the tab order, with position 0 the feed and 3 the
        // downloads. All pages are added before setAdapter, so getCount is already 4 when the
        // pager first asks.
        FragmentAdapter fAdapter = new FragmentAdapter(getSupportFragmentManager());
        // No "user" argument is set, so the fragment reads user id 0 and treats "home" as one of
        // its own named lists.
        fAdapter.addFragment(newList("home"), getResources().getString(R.string.tab_home));
        fAdapter.addFragment(newList("followed"), getResources().getString(R.string.tab_following));
        fAdapter.addFragment(newList("favorites"), getResources().getString(R.string.tab_favorites));
        fAdapter.addFragment(newList("downloads"), getResources().getString(R.string.tab_downloads));
        viewPager.setAdapter(fAdapter);
        // The tab labels come from FragmentAdapter.getPageTitle, that is, from fragmentTitles at
        // the same index.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Passes the list name as the "type" argument, which the fragment reads in onCreateView; the
     * fragment gets no other arguments.
     */
    private VideoListFragment newList(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any item id not listed below, and such an item then goes to the
        // superclass handler.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_upload:
                intent = new Intent(MainActivity.this, UploadImageActivity.class);
                break;
            case R.id.action_surveys:
                intent = new Intent(MainActivity.this, SurveyActivity.class);
                break;
            case R.id.action_request:
                intent = new Intent(MainActivity.this, RequestActivity.class);
                break;
            case R.id.action_payouts:
                intent = new Intent(MainActivity.this, PayoutsActivity.class);
                break;
            case R.id.action_settings_main:
                intent = new Intent(MainActivity.this, SettingsActivity.class);
                break;
            case R.id.action_categories:
                intent = new Intent(MainActivity.this, AllCategoryActivity.class);
                break;
            case R.id.action_language:
                intent = new Intent(MainActivity.this, LanguageActivity.class);
                break;
            case R.id.action_profile:
                // The profile screen needs a signed-in user. LOGGED must equal "TRUE" exactly, and
                // ID_USER must then hold a decimal integer for parseInt; otherwise the login
                // screen opens.
                StatusPrefs prefs = new StatusPrefs(getApplicationContext());
                if (prefs.getString("LOGGED").equals("TRUE")) {
                    intent = new Intent(MainActivity.this, UserActivity.class);
                    intent.putExtra("id", Integer.parseInt(prefs.getString("ID_USER")));
                    intent.putExtra("name", prefs.getString("NAME_USER"));
                    intent.putExtra("image", prefs.getString("IMAGE_USER"));
                } else {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                }
                break;
            case R.id.action_earnings:
                intent = new Intent(MainActivity.this, EarningActivity.class);
                break;
            case R.id.action_media:
                intent = new Intent(MainActivity.this, MediaActivity.class);
                break;
        }
        // Every handled item opens its screen with the same enter/exit animation pair and consumes
        // the click.
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so it reads and appends to the activity's fragments and
     * fragmentTitles lists directly.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance built in onCreate. FragmentPagerAdapter calls this only for a
            // position whose fragment is not already in the fragment manager.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragmentTitles.get(i);
        }

        /**
         * Appends to both lists together, which keeps a fragment and its title at the same index.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }
}
