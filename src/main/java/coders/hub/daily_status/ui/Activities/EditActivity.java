/*
 * Shows the profile edit form. The name and the avatar come from the intent extras, and loadLinks
 * fills the e-mail and link fields asynchronously from the server's name/value pairs. saveProfile
 * disables the button and sends all trimmed fields with the stored token. On code 200 it stores
 * the new name in StatusPrefs, reopens UserActivity with the original extras plus that name, and
 * finishes. Any other outcome shows an error toast, and the button is enabled again whenever an
 * answer or failure arrives.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.StatusPrefs;

import com.squareup.picasso.Picasso;
import es.dmoral.toasty.Toasty;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in user's profile: the name it was opened with (extras "id", "name", "image")
 * and the e-mail and Facebook, Instagram and Twitter links that UserActivity shows, which are
 * read from the server first. Saving sends them with the user's token and opens the profile afresh.
 */
public class EditActivity extends AppCompatActivity {

    /**
     * Read once from the extras; used as both arguments of getUser and as the id sent with the
     * edit.
     */
    private int userId;
    private EditText nameEditText, emailEditText, facebookEditText, instagramEditText, twitterEditText;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        userId = extras.getInt("id");
        // May be null or empty; both cases fall back to the bundled drawable.
        String userImage = extras.getString("image");

        CircleImageView profileImage = findViewById(R.id.image_view_profile_edit_activity);
        nameEditText = findViewById(R.id.edit_text_name_edit_activity);
        emailEditText = findViewById(R.id.edit_text_email_edit_activity);
        facebookEditText = findViewById(R.id.edit_text_facebook_edit_activity);
        instagramEditText = findViewById(R.id.edit_text_instagram_edit_activity);
        twitterEditText = findViewById(R.id.edit_text_twitter_edit_activity);
        saveButton = findViewById(R.id.button_save_edit_activity);

        // The name field starts from the extras, not from the server, so it is filled before any
        // request returns.
        nameEditText.setText(extras.getString("name"));
        // Same fallback as UserActivity: an empty image string shows the bundled profile drawable.
        if (userImage != null && !userImage.isEmpty()) {
            Picasso.with(getApplicationContext()).load(userImage).placeholder(R.drawable.profile).error(R.drawable.profile).into(profileImage);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.profile).into(profileImage);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        // Started last, after the save listener is set; any text typed into a link field before
        // the answer arrives is overwritten by the server's value.
        loadLinks();
    }

    private void loadLinks() {
        // The same user id is passed for both arguments of getUser.
        ApiClient.getRetrofit().create(ApiService.class).getUser(userId, userId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // On an HTTP error the fields simply stay empty; only a network failure shows a
                // toast.
                if (response.isSuccessful()) {
                    // Names other than the four cases are ignored, and a repeated name leaves the
                    // last value in the field.
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        String value = response.body().getValues().get(i).getValue();
                        switch (response.body().getValues().get(i).getName()) {
                            case "email":
                                emailEditText.setText(value);
                                break;
                            case "facebook":
                                facebookEditText.setText(value);
                                break;
                            case "instagram":
                                instagramEditText.setText(value);
                                break;
                            case "twitter":
                                twitterEditText.setText(value);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toasty.error(EditActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveProfile() {
        StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        // Disabled so repeated taps do not send several edits at once; both callbacks enable it
        // again first.
        saveButton.setEnabled(false);
        ApiClient.getRetrofit().create(ApiService.class).editUser(
                userId,
                prefs.getString("TOKEN_USER"),
                nameEditText.getText().toString().trim(),
                emailEditText.getText().toString().trim(),
                facebookEditText.getText().toString().trim(),
                instagramEditText.getText().toString().trim(),
                twitterEditText.getText().toString().trim()
        ).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                saveButton.setEnabled(true);
                // HTTP success alone is not enough; the body's own code must also be 200.
                if (response.isSuccessful() && response.body().getCode().equals(200)) {
                    // The profile menu opens the profile with the name kept at sign-in.
                    prefs.putString("NAME_USER", nameEditText.getText().toString().trim());
                    Toasty.success(getApplication(), getResources().getString(R.string.profile_updated), Toast.LENGTH_LONG).show();
                    // putExtras copies the original id, image and name, and the later putExtra
                    // replaces the name; CLEAR_TOP closes any activities above an existing
                    // UserActivity in the task.
                    startActivity(new Intent(EditActivity.this, UserActivity.class).putExtras(getIntent())
                            .putExtra("name", nameEditText.getText().toString().trim()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    // Finished so back from the reopened profile does not return to the form.
                    finish();
                } else if (response.isSuccessful()) {
                    // The server refused the change (e.g. an empty name); its message says why.
                    Toasty.error(EditActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // An HTTP error status gets the same message as a network failure.
                    Toasty.error(EditActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                saveButton.setEnabled(true);
                Toasty.error(EditActivity.this, getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, without a custom transition.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
