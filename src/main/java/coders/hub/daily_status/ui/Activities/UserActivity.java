/*
 * Shows a user's profile screen. The name and picture come from the launching intent. Counts, the
 * verified mark, social links and follow state are fetched from the server, and a single video
 * page shows that user's videos. onCreate reads the intent extras, initViews finds the views and
 * builds the pager, setListeners wires the clicks, and populateProfile fills the header and then
 * calls refreshStats. refreshStats, toggleFollow, showFollowers and showFollowings each make an
 * asynchronous Retrofit call and update views in its callback. Login state and the current user's
 * id come from StatusPrefs, and toggleFollow adjusts the follower count that refreshStats last
 * fetched.
 */
package coders.hub.daily_status.ui.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.UserAdapter2;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.fragments.VideoListFragment;

import com.squareup.picasso.Picasso;
import es.dmoral.toasty.Toasty;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class UserActivity extends AppCompatActivity {

    /**
     * Thresholds for formatCount, keyed by the smallest value each suffix covers. As a TreeMap,
     * floorEntry returns the largest key not above a value, so 999_999 maps to 1_000L and "k".
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();

    private Button editButton, followButton;
    private TextView followersCountView;
    /**
     * Follower count last parsed in refreshStats. toggleFollow increments or decrements it after a
     * follow or unfollow, so the shown number changes without another fetch. It is 0 until the
     * stats response arrives.
     */
    private int followersCount;
    private TextView statusCountView;
    private TextView followingCountView;
    private LinearLayout followersLayout;
    /**
     * Set from the stats response and read by the matching click listener. It is null until that
     * response has set it.
     */
    private String facebookUrl;
    private String instagramUrl;
    private String twitterUrl;
    private String email;
    private LinearLayout followingLayout;
    private CoordinatorLayout coordinatorLayout;
    private ImageView verifiedImage;
    private Toolbar toolbar;
    /**
     * Id of the profile being shown, from the "id" extra. It is sent with every request and
     * compared with the logged-in id to choose between the follow and edit buttons.
     */
    private int userId;
    private CircleImageView profileImage;
    private TextView nameView;
    private ViewPager viewPager;
    private ImageView emailButton, facebookButton, instagramButton, twitterButton;
    private AlertDialog.Builder followingsDialog;
    private AlertDialog.Builder followersDialog;
    private ProgressDialog progressDialog;
    /**
     * from only matters as null or not null. When it is set, back navigation opens MainActivity
     * instead of returning to the previous screen.
     */
    private String userName, userImage, from;

    static {

        // Each step is a factor of 1000. The largest key, 10^18, still fits in a long, whose
        // maximum is about 9.22 * 10^18.
        SUFFIXES.put(1_000L, "k");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "G");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "P");
        SUFFIXES.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Pages and titles for the pager. FragmentAdapter appends to these lists, so the activity
     * holds them rather than the adapter.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> fragmentTitles = new ArrayList<>();
    private List<Tag> followingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because getExtras is used without a null check.
        // If an extra is absent, "id" reads as 0 and the strings read as null.
        Bundle extras = getIntent().getExtras();

        from = extras.getString("from");
        userId = extras.getInt("id");
        userName = extras.getString("name");
        userImage = extras.getString("image");
        // Order matters: initViews sets the content view and finds the views that setListeners and
        // populateProfile then use.
        initViews();
        setListeners();
        populateProfile();

    }

    // Shortens a count with a metric suffix, e.g. 1500 -> "1.5k"
    public static String formatCount(long value) {

        // Long.MIN_VALUE has no positive counterpart, so negating it would overflow back to
        // itself. It is raised by one first, and the negative branch below then handles it.
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);

        boolean hasDecimal = false;
        // Negative values are formatted by magnitude with a leading minus, e.g. -1500 -> "-1.5k".
        if (value < 0) return "-" + formatCount(-value);

        if (value < 1000) return Long.toString(value); //deal with easy case


        // The value is at least 1000 here, so floorEntry always finds an entry.
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1500 / 100 = 15, 12345 / 100
        // = 123, 2000 / 100 = 20.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only below 10 units and only when the tenths digit is nonzero. For
        // 15, 1.5 differs from 1, giving "1.5k". For 20, 2.0 equals 2, giving "2k". For 123 the
        // check is skipped.
        if (truncated < 100) {
            if (truncated / 10d != truncated / 10) {
                hasDecimal = true;
            }
        }
        // In the whole-number case, integer division drops the tenths digit: 123 / 10 = 12, so
        // 12345 becomes "12k".
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Builds a pager with one VideoListFragment. Its arguments carry this profile's id under
     * "user" and the type "video".
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentAdapter fAdapter = new FragmentAdapter(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putInt("user", userId);
        bundle.putString("type", "video");
        VideoListFragment videoFragment = new VideoListFragment();
        videoFragment.setArguments(bundle);
        fAdapter.addFragment(videoFragment, "Videos");
        viewPager.setAdapter(fAdapter);
        viewPager.setCurrentItem(0);
    }

    private void populateProfile() {
        nameView.setText(userName);

        // userImage must be non-null. An empty string loads the bundled profile drawable instead
        // of a URL, and that drawable is also the placeholder and error image.
        if (!userImage.isEmpty()) {
            Picasso.with(getApplicationContext())
                    .load(userImage)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .into(profileImage);
        } else {
            Picasso.with(getApplicationContext())
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .into(profileImage);
        }

        StatusPrefs prefs = new StatusPrefs(getApplicationContext());

        // The follow/edit choice is made only when logged in; otherwise both buttons keep their
        // layout visibility. ID_USER must hold a parseable integer.
        if (prefs.getString("LOGGED").toString().equals("TRUE")) {
            int myId = Integer.parseInt(prefs.getString("ID_USER"));

            // On one's own profile, editing is offered instead of following.
            if (userId == myId) {
                followButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            }
        }
        // Stats are requested last, after the header is filled.
        refreshStats();
    }

    private void initViews() {
        // The content view must be set before any findViewById below.
        setContentView(R.layout.activity_user);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar becomes the action bar here, so the next getSupportActionBar call returns
        // the action bar it now provides.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        verifiedImage = (ImageView) findViewById(R.id.image_view_status_verified);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        profileImage = (CircleImageView) findViewById(R.id.image_view_profile_user_activity);
        nameView = (TextView) findViewById(R.id.text_view_profile_user_activity);
        followersCountView = (TextView) findViewById(R.id.text_view_followers_count_user_activity);
        followingCountView = (TextView) findViewById(R.id.text_view_following_count_activity_user);
        followButton = (Button) findViewById(R.id.button_follow_user_activity);
        followersLayout = (LinearLayout) findViewById(R.id.linear_layout_followers);
        followingLayout = (LinearLayout) findViewById(R.id.linear_layout_following);
        emailButton = (ImageView) findViewById(R.id.image_view_activity_user_email);
        instagramButton = (ImageView) findViewById(R.id.image_view_activity_user_instagram);
        twitterButton = (ImageView) findViewById(R.id.image_view_activity_user_twitter);
        facebookButton = (ImageView) findViewById(R.id.image_view_activity_user_facebook);
        editButton = (Button) findViewById(R.id.button_edit_user_activity);
        statusCountView = (TextView) findViewById(R.id.text_view_status_count_activity_user);


        viewPager = (ViewPager) findViewById(R.id.main_view_pager);

        // userId was read from the extras before initViews ran, so the fragment arguments get the
        // right id.
        setupViewPager(viewPager);

    }

    /**
     * Wires every click handler. The email and social listeners read fields that refreshStats
     * fills from its response.
     */
    private void setListeners() {
        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a mailto URI from the address in the stats response, and the chooser lets
                // the user pick the mail app.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email, null));
                startActivity(Intent.createChooser(emailIntent, "Send email via:-"));
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the stored link with whatever app handles that URL.
                intent.setData(Uri.parse(facebookUrl));
                startActivity(intent);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(instagramUrl));
                startActivity(intent);
            }

        });

        twitterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(twitterUrl));
                startActivity(intent);
            }

        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                followingsDialog = new AlertDialog.Builder(UserActivity.this);
                followingsDialog.setIcon(R.drawable.ic_follow);
                followingsDialog.setTitle("Following");

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.user_row, null);
                ListView listView = (ListView) view.findViewById(R.id.user_rows);

                UserAdapter2 adapter2 = new UserAdapter2(followingList, UserActivity.this);

                listView.setAdapter(adapter2);


                followingsDialog.setView(view);

                followingsDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                followingsDialog.show();
            }

        });

        // The followers list is fetched from the server again on each tap.
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowers();
            }
        });
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowings();
            }
        });

        // The toolbar's up arrow uses the same routing as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Logged-out users are sent to login by toggleFollow itself.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id, name and image this screen received on to EditActivity.
                Intent userIntent = new Intent(UserActivity.this, EditActivity.class);
                userIntent.putExtra("id", userId);
                userIntent.putExtra("name", userName);
                userIntent.putExtra("image", userImage);
                startActivity(userIntent);
            }
        });
    }

    /**
     * Fetches the profile's stats and links and applies each named value to its view. When logged
     * in, the follow button stays disabled until the call finishes, so a follow cannot start
     * before the current follow state is known. Both callbacks enable it again.
     */
    private void refreshStats() {

        StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        // When not logged in, -1 is sent as the viewer id.
        int myId = -1;
        if (prefs.getString("LOGGED").equals("TRUE")) {
            followButton.setEnabled(false);
            myId = Integer.parseInt(prefs.getString("ID_USER"));
        }

        ApiClient.getRetrofit().create(ApiService.class).getUser(userId, myId).enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    // Values arrive as name/value pairs. Names not listed below are ignored, and
                    // every case reads getValue as a string.
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        switch (response.body().getValues().get(i).getName()) {

                            case "status":
                                statusCountView.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                                break;
                            case "followers":
                                // The parsed count is also stored in followersCount for
                                // toggleFollow to adjust, so the value must parse as an int.
                                followersCountView.setText(formatCount(followersCount = Integer.parseInt(response.body().getValues().get(i).getValue())));
                                break;
                            case "followings":
                                followingCountView.setText(formatCount(Integer.parseInt(response.body().getValues().get(i).getValue())));
                                break;
                            case "follow":
                                // Only the exact string "true" counts as following; anything else
                                // shows Follow.
                                if (response.body().getValues().get(i).getValue().equals("true")) {
                                    followButton.setText("UnFollow");
                                } else {
                                    followButton.setText("Follow");
                                }
                                break;

                            case "earning":
                                // The earning text view is looked up here, when needed, rather
                                // than held as a field.
                                TextView totalEarning = (TextView) findViewById(R.id.total_earning);
                                totalEarning.setText("TOTAL EARNING: " + response.body().getValues().get(i).getValue());

                                break;

                            // When this is the logged-in user's own profile, the verified state is
                            // also saved to prefs under "trusted".
                            case "trusted":
                                if (response.body().getValues().get(i).getValue().equals("true")) {
                                    verifiedImage.setVisibility(View.VISIBLE);
                                    if (prefs.getString("LOGGED").equals("TRUE")) {
                                        int myId = Integer.parseInt(prefs.getString("ID_USER"));

                                        if (userId == myId) {
                                            prefs.putBoolean("trusted", true);
                                        }
                                    }
                                } else {
                                    verifiedImage.setVisibility(View.GONE);
                                    if (prefs.getString("LOGGED").equals("TRUE")) {
                                        int myId = Integer.parseInt(prefs.getString("ID_USER"));

                                        if (userId == myId) {
                                            prefs.putBoolean("trusted", false);
                                        }
                                    }
                                }
                                break;

                            case "facebook":
                                facebookUrl = response.body().getValues().get(i).getValue();
                                if (facebookUrl != null && !facebookUrl.isEmpty()) {
                                    if (facebookUrl.startsWith("http://") || facebookUrl.startsWith("https://")) {
                                        facebookButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;

                            case "instagram":
                                instagramUrl = response.body().getValues().get(i).getValue();
                                if (instagramUrl != null && !instagramUrl.isEmpty()) {
                                    if (instagramUrl.startsWith("http://") || instagramUrl.startsWith("https://")) {
                                        instagramButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;

                            case "twitter":
                                twitterUrl = response.body().getValues().get(i).getValue();
                                if (twitterUrl != null && !twitterUrl.isEmpty()) {
                                    if (twitterUrl.startsWith("http://") || twitterUrl.startsWith("https://")) {
                                        twitterButton.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;

                            case "email":
                                email = response.body().getValues().get(i).getValue();
                                // Any non-empty address shows the email button; its format is not
                                // checked.
                                if (email != null && !email.isEmpty()) {
                                    emailButton.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }
                } else {

                    // A non-success status shows the no-connection message with a Retry action
                    // that runs refreshStats again. LENGTH_INDEFINITE keeps it on screen until it
                    // is acted on or replaced.
                    Snackbar snack = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    refreshStats();
                                }
                            });
                    // Changing action button text color
                    snack.setActionTextColor(Color.RED);

                    // Changing message text color
                    View sbView = snack.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snack.show();
                }

                // Re-enabled after either branch, so an unsuccessful load does not leave the
                // button disabled.
                followButton.setEnabled(true);
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                // A network failure gets the same retry bar as an unsuccessful response.
                followButton.setEnabled(true);

                Snackbar snack = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                refreshStats();
                            }
                        });
                // Changing action button text color
                snack.setActionTextColor(Color.RED);

                // Changing message text color
                View sbView = snack.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snack.show();
            }
        });
    }

    /**
     * Shows a blocking progress dialog, then fetches the accounts this user follows. Both
     * callbacks dismiss the progress dialog. An empty list gives a toast, a non-empty one opens a
     * dialog listing the accounts, and an unsuccessful response only closes the progress dialog.
     */
    public void showFollowings() {
        // The progress dialog is kept in a field so the callbacks can dismiss it.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.operation_progress), true);

        ApiClient.getRetrofit().create(ApiService.class).getFollowings(userId).enqueue(new retrofit2.Callback<List<Tag>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Tag>> call, Response<List<Tag>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().size() < 1) {
                        Toasty.info(UserActivity.this, "No following found!").show();
                    } else {

                        followingsDialog = new AlertDialog.Builder(UserActivity.this);
                        followingsDialog.setIcon(R.drawable.ic_follow);
                        followingsDialog.setTitle("Followings");

                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater.inflate(R.layout.user_row, null);
                        ListView listView = (ListView) view.findViewById(R.id.user_rows);

                        // The adapter gets the list straight from the response body.
                        UserAdapter2 adapter2 = new UserAdapter2(response.body(), UserActivity.this);

                        listView.setAdapter(adapter2);

                        followingsDialog.setView(view);

                        followingsDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        followingsDialog.show();

                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Tag>> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as showFollowings, but for the users who follow this profile.
     */
    public void showFollowers() {
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.operation_progress), true);

        ApiClient.getRetrofit().create(ApiService.class).getFollowers(userId).enqueue(new retrofit2.Callback<List<Tag>>() {
            @Override
            public void onResponse(retrofit2.Call<List<Tag>> call, Response<List<Tag>> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body().size() < 1) {
                        Toasty.info(UserActivity.this, "No followers found!").show();
                    } else {
                        followersDialog = new AlertDialog.Builder(UserActivity.this);
                        followersDialog.setIcon(R.drawable.ic_follow);
                        followersDialog.setTitle("Followers");

                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater.inflate(R.layout.user_row, null);
                        ListView listView = (ListView) view.findViewById(R.id.user_rows);

                        UserAdapter2 adapter2 = new UserAdapter2(response.body(), UserActivity.this);

                        listView.setAdapter(adapter2);

                        followersDialog.setView(view);

                        followersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        followersDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<List<Tag>> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Follows or unfollows this profile for the logged-in user. One endpoint does both, and the
     * response code says which happened. Logged-out users are sent to LoginActivity instead.
     */
    public void toggleFollow() {

        StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        if (prefs.getString("LOGGED").toString().equals("TRUE")) {
            // The button shows a loading text and stays disabled until a callback re-enables it,
            // so repeated taps cannot stack requests.
            followButton.setText(getResources().getString(R.string.loading));
            followButton.setEnabled(false);
            String myId = prefs.getString("ID_USER");
            String myToken = prefs.getString("TOKEN_USER");

            // Sends the profile id, the viewer's id parsed from prefs, and the stored token.
            ApiClient.getRetrofit().create(ApiService.class).followUser(userId, Integer.parseInt(myId), myToken).enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {

                        // Code 200 means the profile is now followed. The text flips to UnFollow
                        // and the count rises, e.g. 999 becomes 1000 and shows "1k".
                        if (response.body().getCode().equals(200)) {
                            followButton.setText("UnFollow");
                            // The follower count is adjusted locally from the count last received
                            // rather than fetched again, and shown in the same short form as the
                            // server value.
                            followersCountView.setText(formatCount(++followersCount));

                        } else if (response.body().getCode().equals(202)) {
                            // Code 202 means the follow was removed, so the button offers Follow
                            // again and the count drops by one.
                            followButton.setText("Follow");

                            followersCountView.setText(formatCount(--followersCount));
                        }
                    }
                    // Re-enabled whatever the status, so the button can be used again.
                    followButton.setEnabled(true);
                }

                @Override
                public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                    followButton.setEnabled(true);
                }
            });

        } else {
            Intent intent = new Intent(UserActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // With a from extra, back opens MainActivity and finishes this screen instead of returning
        // to whatever launched it. Both paths use the same reverse animation.
        if (from != null) {
            Intent main = new Intent(UserActivity.this, MainActivity.class);
            startActivity(main);
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // Mirrors onBackPressed. The else branch calls the superclass back handling
                // directly, which has the same effect as the else branch there.
                if (from != null) {
                    Intent main = new Intent(UserActivity.this, MainActivity.class);
                    startActivity(main);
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
     * Pager adapter backed by the activity's fragments and fragmentTitles lists. As an inner
     * class, it can reach those lists.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        FragmentAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        // Fragment shown at the given page
        @Override
        public Fragment getItem(int i) {
            // The pager passes an index from 0 to getCount() - 1; with the single page added here,
            // that is only 0.
            return fragments.get(i);
        }

        // Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds a page and its title at the same index in the two lists. Pages must be added before
         * the adapter is set on the pager, as setupViewPager does, because nothing here notifies
         * the pager of changes.
         */
        void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);
            fragmentTitles.add(title);
        }

    }

}
