/*
 * Signs the user in with a name and password and records the session in StatusPrefs for the other
 * screens. login reads the fields, shows a progress dialog and enqueues the API call. Each
 * callback dismisses the dialog first, then either stores the returned pairs and closes the screen
 * or shows an error toast. EarningActivity and EditActivity later read the stored LOGGED, ID_USER
 * and TOKEN_USER values.
 */
package coders.hub.daily_status.ui.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import coders.hub.daily_status.R;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.NameValue;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.StatusPrefs;
import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with a name and a password. A code 200 answer carries the name/value pairs "id",
 * "name", "token" and "image", which are stored as ID_USER, NAME_USER, TOKEN_USER and IMAGE_USER
 * with LOGGED "TRUE"; the screen then closes.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Kept in a field so the asynchronous callbacks can dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.sign_in));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.edit_text_name_login);
        passwordInput = findViewById(R.id.edit_text_password_login);
        loginButton = findViewById(R.id.button_login);
        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        String name = nameInput.getText().toString().trim();
        // Only the name is trimmed; the password is sent exactly as typed, including spaces.
        String password = passwordInput.getText().toString();
        // An indeterminate spinner with a message and no title, shown until a callback dismisses
        // it.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.operation_progress), true);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.login(name, password).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Dismissed before anything else so the dialog never outlives the request on
                // either path.
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body().getCode().equals(200)) {
                    StatusPrefs prefs = new StatusPrefs(getApplicationContext());
                    // Pairs with other names are skipped, and a name missing from the answer
                    // leaves any value stored by an earlier sign-in in place.
                    for (int i = 0; i < response.body().getValues().size(); i++) {
                        NameValue value = response.body().getValues().get(i);
                        if (value.getName().equals("id")) {
                            prefs.putString("ID_USER", value.getValue());
                        }
                        if (value.getName().equals("name")) {
                            prefs.putString("NAME_USER", value.getValue());
                        }
                        if (value.getName().equals("token")) {
                            prefs.putString("TOKEN_USER", value.getValue());
                        }
                        if (value.getName().equals("image")) {
                            prefs.putString("IMAGE_USER", value.getValue());
                        }
                    }
                    // Set only after the pairs are stored; EarningActivity compares it with the
                    // exact string "TRUE".
                    prefs.putString("LOGGED", "TRUE");
                    Toasty.success(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // Closing returns to whichever screen opened the sign-in.
                    finish();
                } else if (response.isSuccessful()) {
                    // The server answered, but with a code other than 200; its own message is
                    // shown.
                    Toasty.error(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // An HTTP error status gets the same message as having no connection.
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toasty.error(getApplicationContext(), getResources().getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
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
