/*
 * A contact form collects an email, a name and a message and posts them to the server's addSupport
 * endpoint. Each field is checked as it is typed and again on submit. InputWatcher sends every
 * text change to the validator for its field. Each validator sets or clears the error on the
 * matching TextInputLayout and moves focus to the field when it fails. submitForm checks email,
 * name and message in that order, stopping at the first failure. It then builds the message body,
 * posts it while a progress dialog shows, and finishes the screen on success. A clickable span in
 * the terms text opens the FAQ page in WebviewActivity when the network is available.
 */
package coders.hub.daily_status.ui.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import coders.hub.daily_status.App;
import coders.hub.daily_status.R;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.StatusPrefs;
import es.dmoral.toasty.Toasty;

import retrofit2.Response;

public class SupportActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    private EditText messageInput;
    private EditText nameInput;
    private EditText emailInput;
    private Button submitButton;

    /**
     * Filled from the "add_msg" intent extra. While null, the message is sent as typed.
     */
    private String prefillMessage = null;

    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout messageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_infos));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if(intent.hasExtra("add_msg")){
            prefillMessage = intent.getStringExtra("add_msg");
        }

        // bindViews must run before setupListeners, because the listeners are attached to the
        // fields it assigns.
        bindViews();
        setupListeners();
        setupTermsLink();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls the superclass directly and applies the back animation itself, so the Up
                // arrow behaves like the onBackPressed override.
                super.onBackPressed();
                overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The soft input mode is changed only if the view accepts focus. Once set, it stays on the
     * window for later fields.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        // An empty or null string fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void setupTermsLink(){
        final String termsHtml = getString(R.string.send_message_terms);
        SpannableString spannableString = new SpannableString(termsHtml);
        // The span covers the first occurrence of the faq_tutorials text inside the terms string.
        // That text must occur there, because an index of -1 makes setSpan throw.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                if(!App.isNetworkAvailable()){
                    Toasty.error(SupportActivity.this, getString(R.string.error_net)).show();
                } else {
                    Intent intent = new Intent(SupportActivity.this, WebviewActivity.class);
                    intent.putExtra("url", getString(R.string.faq_url));
                    SupportActivity.this.startActivity(intent);
                    SupportActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        }, termsHtml.indexOf(getString(R.string.faq_tutorials)), (termsHtml.indexOf(getString(R.string.faq_tutorials)) + getString(R.string.faq_tutorials).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(R.id.upload_terms);
        textView.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean validateName() {
        String name = nameInput.getText().toString().trim();

        // The check uses the trimmed text, so "Al  " becomes "Al" with length 2 and is rejected.
        // At least 4 characters are needed.
        if (name.isEmpty() || name.length() < 4) {
            nameLayout.setError(getString(R.string.error_short_value_name));
            focusAndShowKeyboard(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateMessage() {
        String mes = messageInput.getText().toString().trim();

        // Messages need at least 10 characters after trimming.
        if (mes.isEmpty() || mes.length() < 10) {
            messageLayout.setError(getString(R.string.error_short_value));
            focusAndShowKeyboard(messageInput);
            return false;
        } else {
            messageLayout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.error_mail_valide));
            focusAndShowKeyboard(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * One watcher is attached to each field. The id of the view it was built with picks the
     * validator, so an error appears while the user types, not only on submit.
     */
    private class InputWatcher implements TextWatcher {

        private View view;

        private InputWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An id that matches none of the cases runs no validator.
            switch (view.getId()) {
                case R.id.support_input_name:
                    validateName();
                    break;
                case R.id.support_input_email:
                    validateEmail();
                    break;
                case R.id.support_input_message:
                    validateMessage();
                    break;
            }
        }
    }

    public void bindViews() {
        emailInput = (EditText) findViewById(R.id.support_input_email);
        messageInput = (EditText) findViewById(R.id.support_input_message);
        nameInput = (EditText) findViewById(R.id.support_input_name);
        emailLayout = (TextInputLayout) findViewById(R.id.support_input_layout_email);
        messageLayout = (TextInputLayout) findViewById(R.id.support_input_layout_message);
        nameLayout = (TextInputLayout) findViewById(R.id.support_input_layout_name);
        submitButton = (Button) findViewById(R.id.support_button);
    }

    public void setupListeners() {
        emailInput.addTextChangedListener(new InputWatcher(emailInput));
        nameInput.addTextChangedListener(new InputWatcher(nameInput));
        messageInput.addTextChangedListener(new InputWatcher(messageInput));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    public void submitForm() {
        // Because the checks stop at the first failure, focus lands on the first invalid field in
        // the order email, name, message. The later fields are not rechecked.
        if (!validateEmail()) {
            return;
        }

        if (!validateName()) {
            return;
        }

        if (!validateMessage()) {
            return;
        }

        // Dismissed in both callbacks below, so every outcome of the request closes it.
        progressDialog = ProgressDialog.show(SupportActivity.this, null, getString(R.string.sending_msg));

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        String email = emailInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String message = messageInput.getText().toString().trim();

        // Parts are joined with "<br><br>". For example, prefill "P", typed "T", logged in as user
        // 7 with premium order "X" gives "Premium member:- X<br><br>User ID:-
        // 7<br><br>P<br><br>T".
        if(prefillMessage!=null){
            message = prefillMessage+"<br><br>"+message;
        }
        StatusPrefs prefs = new StatusPrefs(this);
        // Login is stored as the string "TRUE", not as a boolean. The premium line is added only
        // for logged-in users.
        if(prefs.getString("LOGGED").equals("TRUE")){
            message = "User ID:- "+prefs.getString("ID_USER")+"<br><br>"+message;
            if(prefs.getBoolean("premium")){
                message = "Premium member:- "+prefs.getString("orderId")+"<br><br>"+message;
            }
        }

        retrofit2.Call<ApiResponse> call = service.addSupport(email, name, message);
        call.enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {

                if (response.isSuccessful()) {
                    Toasty.success(getApplicationContext(), getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT).show();
                    emailInput.setText("");
                    messageInput.setText("");
                    nameInput.setText("");
                    finish();
                } else {
                    // A non-success reply shows the same toast as a network failure and keeps the
                    // form filled, so the user can retry.
                    Toasty.error(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
                }

                progressDialog.dismiss();
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                Toasty.error(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
