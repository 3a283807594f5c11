/*
 * Collects a withdrawal request: the user picks a payment method from a spinner filled from the
 * payments_methodes array and types details. The send button posts both through
 * ApiService.requestWithdrawal with the stored user id and token. Details shorter than 5
 * characters after trimming are rejected with an error toast before any network call. A cancelable
 * progress dialog covers the call. The callback dismisses it and shows the server's message, as
 * success when its code is 200 and as error otherwise. An HTTP or transport failure shows the
 * no_connexion text. Toolbar up and hardware back both leave with the back animations.
 */
package coders.hub.daily_status.ui.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import coders.hub.daily_status.R;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.model.ApiResponse;
import es.dmoral.toasty.Toasty;

public class RequestActivity extends AppCompatActivity {

    private Button sendButton;
    private EditText detailsInput;
    private Spinner paymentMethodSpinner;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        setupViews();
        setupSendListener();
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.request_withdrawal));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sendButton = (Button) findViewById(R.id.send_button);
        // The layout ids are spelled as they are in the layout resource, so they must match it
        // exactly.
        paymentMethodSpinner = (Spinner) findViewById(R.id.spinner_payments_methode);
        detailsInput = (EditText) findViewById(R.id.payments_details_input_input);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.payments_methodes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(adapter);
    }

    public void setupSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimming first means whitespace alone doesn't count. For example, "  abc "
                // becomes "abc", which has 3 characters and is refused, while "12345" passes.
                if (detailsInput.getText().toString().trim().length() < 5) {
                    Toasty.error(getApplicationContext(), getResources().getString(R.string.error_short_value)).show();
                } else {
                    submitRequest();
                }
            }
        });
    }

    private void submitRequest() {

        // A new dialog is made per submission and kept in the field so the asynchronous callback
        // can dismiss it. Because it is cancelable, the user can close it early, and the request
        // still completes and its toast still appears.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.operation_progress));
        progressDialog.show();

        StatusPrefs statusPrefs = new StatusPrefs(getApplicationContext());
        // These defaults are what gets sent when LOGGED isn't "TRUE": user id 0 and an empty
        // token.
        int userId = 0;
        String token = "";

        if (statusPrefs.getString("LOGGED").toString().equals("TRUE")) {
            // ID_USER is stored as a string, so parseInt throws NumberFormatException if it holds
            // anything but a decimal integer.
            userId = Integer.parseInt(statusPrefs.getString("ID_USER"));
            token = statusPrefs.getString("TOKEN_USER");
        }


        // The spinner's current item text and the trimmed details are sent as they are. enqueue
        // runs the call off the main thread, and Retrofit on Android delivers both callbacks on
        // the main thread, so they can touch the dialog and toasts directly.
        ApiClient.getRetrofit().create(ApiService.class)
                .requestWithdrawal(userId, token, paymentMethodSpinner.getSelectedItem().toString(), detailsInput.getText().toString().trim())
                .enqueue(new retrofit2.Callback<ApiResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            // equals(200) boxes 200 to an Integer, so only an Integer code of
                            // exactly 200 counts as success. In both branches the text shown is
                            // the message from the response body.
                            Toast toast = (response.body().getCode().equals(200)) ? Toasty.success(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG) : Toasty.error(getApplicationContext(), response.body().getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // A non-2xx HTTP status is reported with the same no_connexion text as
                            // a network failure, so the user can't tell them apart.
                            Toasty.error(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toasty.error(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // This calls super.onBackPressed, not this class's override, so the back transition
            // has to be set here as well.
            super.onBackPressed();
            overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }
}
