/*
 * Lets the user pick an image from the device gallery, give it a title and a description, tag it
 * with categories and languages fetched from the server, and upload it as a multipart request
 * while a progress dialog follows the bytes sent. onCreate runs initViews, which starts a chain in
 * which loadCategories, on success, calls loadLanguages, and a single loading dialog stays open
 * across both calls. A pick goes through pickImage to onActivityResult, which resolves the content
 * Uri to a file path in imagePath. The upload button validates the form before uploadImage checks
 * the file size and a cooldown kept under the "HOUR_TIME" preference, and only a successful upload
 * refreshes that stamp and closes the screen.
 */
package coders.hub.daily_status.ui.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import coders.hub.daily_status.App;
import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.CategorySelectAdapter;
import coders.hub.daily_status.adapter.CategorySelectHolder;
import coders.hub.daily_status.adapter.ItemSelectAdapter;
import coders.hub.daily_status.adapter.ItemSelectHolder;
import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.Language;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.network.FileRequestBody;
import coders.hub.daily_status.report.ReportDialog;
import coders.hub.daily_status.storage.StatusPrefs;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import es.dmoral.toasty.Toasty;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.MultipartBody;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as listener for both selection adapters and for FileRequestBody's progress. The selection
 * callbacks are empty because the upload reads the current choice from each adapter's
 * getSelectedItems when the button is tapped.
 */
public class UploadImageActivity extends AppCompatActivity implements CategorySelectHolder.CategorySelectionListener, ItemSelectHolder.ItemSelectionListener, FileRequestBody.ProgressListener {


    /**
     * Handed to CategorySelectAdapter, and refilled in place on every successful category load.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Filled from the language response without its first entry, and handed to ItemSelectAdapter.
     */
    private List<Language> languages = new ArrayList<>();
    private EditText descriptionEditText;
    private EditText titleEditText;
    private LinearLayoutManager categoryLayoutManager;
    private RecyclerView categoryRecyclerView;
    private CategorySelectAdapter categoryAdapter;
    private LinearLayoutManager languageLayoutManager;
    private RecyclerView languageRecyclerView;
    private ItemSelectAdapter languageAdapter;

    private ProgressDialog loadingDialog;
    private LinearLayoutManager selectedLayoutManager;
    private ProgressDialog uploadProgressDialog;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult, so both places must
     * use this same value.
     */
    private int pickImageRequestCode = 1002;
    private LinearLayout selectLayout;
    private LinearLayout languagesLayout;
    private LinearLayout categoriesLayout;
    private FloatingActionButton fabUpload;
    private RelativeLayout uploadLayout;
    /**
     * Stays null until a pick resolves to a real file path. The upload button refuses to go on
     * while it is null.
     */
    private String imagePath;

    private InterstitialAd interstitialAd;
    /**
     * Set from the "tag" intent extra in onCreate before initViews copies it into the description
     * field. The empty default means the field starts blank when no extra is sent.
     */
    private String tag = "";

    @Override
    public void onProgress(int progress) {
        // Called by FileRequestBody as the body is written. The dialog's maximum is left at its
        // default of 100, so the values are read on that scale.
        uploadProgressDialog.setProgress(progress);
    }

    /**
     * Selection changes need no handling here, because uploadImage and its id helpers query the
     * adapters directly.
     */
    @Override

    public void onItemSelected(Category category) {

    }

    @Override
    public void onItemSelected(Language language) {

    }

    /**
     * Must run after initViews, since both listeners use views and fields that initViews assigns.
     */
    private void setupListeners() {

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        fabUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEditText.getText().toString().trim();
                String description = descriptionEditText.getText().toString().trim();

                // Rules are checked in order, and the first failing one decides the message. The
                // image path comes first because uploadImage builds a File from it. An adapter is
                // null while its list has not loaded, which counts as nothing selected.
                if (imagePath == null) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.image_upload_error), Toast.LENGTH_SHORT).show();
                } else if (title.length() == 0) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.edit_text_upload_title_error0), Toast.LENGTH_SHORT).show();
                } else if (title.length() < 3) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.edit_text_upload_title_error), Toast.LENGTH_SHORT).show();
                } else if (title.contains("?????")) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.edit_text_upload_title_error1), Toast.LENGTH_SHORT).show();
                } else if (description.length() == 0) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.edit_text_upload_desc_error), Toast.LENGTH_SHORT).show();
                } else if (categoryAdapter == null || categoryAdapter.getSelectedItems().size() == 0) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.select_category), Toast.LENGTH_SHORT).show();
                } else if (categoryAdapter.getSelectedItems().size() > 4) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.select_category_max), Toast.LENGTH_SHORT).show();
                } else if (languageAdapter == null || languageAdapter.getSelectedItems().size() == 0) {
                    Toasty.error(UploadImageActivity.this, getResources().getString(R.string.select_correct_language), Toast.LENGTH_SHORT).show();
                } else {
                    // Only this branch reaches uploadImage, so it may rely on a non-null
                    // imagePath, a trimmed title of at least three characters, a non-empty
                    // description, and both adapters being loaded.
                    uploadImage(3001);
                }
            }
        });
    }

    private void pickImage() {

        // Only the storage permission decides the branch, even though the request also asks for
        // the camera. The request does not start the pick itself. Once the permission is granted,
        // a later tap on the select area reaches the else branch.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(UploadImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //Ask the user for permission
            ActivityCompat.requestPermissions(
                    UploadImageActivity.this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0
            );

        } else {
            Intent intent;
            // ACTION_PICK on the external images collection returns a content Uri of the chosen
            // row, which onActivityResult turns into a path.
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, pickImageRequestCode);
        }
    }

    /**
     * Binds the views, builds the reusable upload dialog, warns about an active cooldown, and
     * starts the category and language loads. It depends on tag having been read already.
     */
    private void initViews() {
        languagesLayout = (LinearLayout) findViewById(R.id.linear_layout_langauges);
        categoriesLayout = (LinearLayout) findViewById(R.id.linear_layout_categories);
        // Built once and shown again for each upload attempt. Making it non-cancelable keeps the
        // back key from closing it while an upload is running.
        uploadProgressDialog = new ProgressDialog(UploadImageActivity.this);
        uploadProgressDialog.setMessage("Uploading Image");
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressDialog.setCancelable(false);
        descriptionEditText = (EditText) findViewById(R.id.edit_text_upload_description);
        descriptionEditText.setText(tag);
        fabUpload = (FloatingActionButton) findViewById(R.id.fab_upload);
        selectLayout = (LinearLayout) findViewById(R.id.linear_layout_select);
        titleEditText = (EditText) findViewById(R.id.edit_text_upload_title);
        uploadLayout = (RelativeLayout) findViewById(R.id.relative_layout_upload);

        StatusPrefs prefs = new StatusPrefs(getApplicationContext());
        // "HOUR_TIME" holds the time of the last successful upload, written in uploadImage's
        // success callback. The warning here is only informational, because uploadImage repeats
        // the same check before sending.
        Long sinceLastUpload = System.currentTimeMillis() - prefs.getLong("HOUR_TIME");

        // toHours truncates, so 23 h 59 min elapsed counts as 23 and is still blocked when the
        // limit is 24.
        if (TimeUnit.MILLISECONDS.toHours(sinceLastUpload) < ReportDialog.uploadIntervalHours) {
            Toasty.info(getApplicationContext(), "You can post new status after " + ReportDialog.uploadIntervalHours + " hours only. Time left " + formatTimeLeft(sinceLastUpload), Toast.LENGTH_LONG).show();
        }

        selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        categoryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Each RecyclerView needs its own LayoutManager, because one manager can be attached to
        // only one RecyclerView at a time.
        languageLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_selected_category);
        languageRecyclerView = (RecyclerView) findViewById(R.id.recycle_view_selected_language);

        // The loading dialog opened here stays up until loadLanguages finishes, or until the
        // category request fails.
        loadCategories();
    }


    /**
     * Counts down from ReportDialog.uploadIntervalHours hours, the same limit the checks use. With 24 hours,
     * for example, 5 h 30 min elapsed (19,800,000 ms) leaves 66,600,000 ms, shown as "18:30".
     */
    private String formatTimeLeft(long diff) {
        long MS = 3600000L * ReportDialog.uploadIntervalHours;
        long remains = MS - diff;
        // The minutes are taken modulo 60 so that only the minutes left over after whole hours
        // show. The hours part is not wrapped.
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toHours(remains), TimeUnit.MILLISECONDS.toMinutes(remains) % TimeUnit.HOURS.toMinutes(1));
    }

    private void loadCategories() {

        // This dialog is indeterminate and not cancelable. A retry from the snackbar calls this
        // method again, which opens a new dialog.
        loadingDialog = ProgressDialog.show(UploadImageActivity.this, null, getResources().getString(R.string.operation_progress), true);

        ApiClient.getRetrofit().create(ApiService.class).getCategories().enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    // Clearing first keeps a retry or reload from adding the same categories twice
                    // to the list the adapter shows.
                    categories.clear();
                    categories.addAll(response.body());

                    categoryAdapter = new CategorySelectAdapter(UploadImageActivity.this, categories, true, UploadImageActivity.this);
                    categoryRecyclerView.setHasFixedSize(true);
                    categoryRecyclerView.setAdapter(categoryAdapter);
                    categoryRecyclerView.setLayoutManager(categoryLayoutManager);

                    // The categories section is made visible only when the server returned at
                    // least one category. Otherwise it keeps its layout visibility.
                    if(response.body().size()>0){
                        categoriesLayout.setVisibility(View.VISIBLE);
                    }

                    // Languages are requested only after categories succeed. When the loading
                    // dialog closes on success, both adapters are therefore in place.
                    loadLanguages();

                } else {

                    loadingDialog.dismiss();
                    // An indefinite snackbar stays until its Retry action is tapped. The action
                    // runs loadCategories again, which restarts the whole chain.
                    final Snackbar snack = Snackbar.make(uploadLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategories();
                        }
                    });
                    snack.setActionTextColor(Color.RED);
                    View sbView = snack.getView();
                    // snackbar_text is the id of the message view inside the support library's
                    // Snackbar layout, so its colour can be changed.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snack.show();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // A network failure is handled the same way as a non-2xx response: the loading
                // dialog closes and a retry is offered.
                loadingDialog.dismiss();
                final Snackbar snack = Snackbar.make(uploadLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCategories();
                    }
                });
                snack.setActionTextColor(Color.RED);
                View sbView = snack.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snack.show();
            }
        });


    }

    /**
     * Reached from a successful category load or from its own retry. It never reopens the loading
     * dialog, so on a retry the dismiss calls below act on a dialog that is already closed.
     */
    private void loadLanguages() {

        ApiClient.getRetrofit().create(ApiService.class).getLanguages().enqueue(new Callback<List<Language>>() {

            @Override
            public void onResponse(Call<List<Language>> call, Response<List<Language>> response) {
                if (response.isSuccessful()) {
                    List<String> languageNames = new ArrayList<String>();
                    languages.clear();

                    // the first language entry is skipped
                    for (int i = 0; i < response.body().size(); i++) {

                        if (i != 0) {

                            languages.add(response.body().get(i));
                            languageNames.add(response.body().get(i).getLanguage());
                        }
                    }


                    // This closes the dialog that loadCategories opened, ending the combined
                    // loading phase.
                    loadingDialog.dismiss();

                    languageAdapter = new ItemSelectAdapter(UploadImageActivity.this, languages, true, UploadImageActivity.this);
                    languageRecyclerView.setHasFixedSize(true);
                    languageRecyclerView.setAdapter(languageAdapter);
                    languageRecyclerView.setLayoutManager(languageLayoutManager);
                    // The threshold is greater than 1 because the first entry is dropped. A
                    // response with one language leaves the list empty and the section keeps its
                    // layout visibility.
                    if(response.body().size()>1){
                        languagesLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    loadingDialog.dismiss();
                    final Snackbar snack = Snackbar.make(uploadLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This retry reloads only the languages, and the categories already
                            // shown are kept.
                            loadLanguages();
                        }
                    });
                    snack.setActionTextColor(Color.RED);
                    View sbView = snack.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.YELLOW);
                    snack.show();
                }
            }

            @Override
            public void onFailure(Call<List<Language>> call, Throwable t) {
                loadingDialog.dismiss();
                final Snackbar snack = Snackbar.make(uploadLayout, getResources().getString(R.string.no_connexion), Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLanguages();
                    }
                });
                snack.setActionTextColor(Color.RED);
                View sbView = snack.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snack.show();
            }
        });

    }


    /**
     * Refuses files over 5 MiB, then enforces the upload cooldown, then sends the multipart
     * request with the form values. The caller must make sure imagePath is non-null and that both
     * adapters exist.
     */
    public void uploadImage(int pos) {

        File file = new File(imagePath);
        // Rounded up to whole MiB, so any file over 5 MiB gives 6 or more and is rejected.
        int file_size = (int) Math.ceil(file.length() / 1024.0 / 1024.0);


        // For example, 5,242,880 bytes gives exactly 5 and is accepted, while 5,300,000 bytes
        // rounds up to 6 and is refused.
        if (file_size > 5) {

            Log.v("SIZE", "" + file.getName());
            Toasty.error(getApplicationContext(), "Maximum file size is allowed 5MB", Toast.LENGTH_LONG).show();

        } else {


            StatusPrefs prefs = new StatusPrefs(getApplicationContext());
            // The cooldown is checked again at send time, because time may have passed since
            // initViews showed its warning.
            Long sinceLastUpload = System.currentTimeMillis() - prefs.getLong("HOUR_TIME");

            if (TimeUnit.MILLISECONDS.toHours(sinceLastUpload) < ReportDialog.uploadIntervalHours) {
                Toasty.info(getApplicationContext(), "You can post new status after " + ReportDialog.uploadIntervalHours + " hours only. Time left " + formatTimeLeft(sinceLastUpload), Toast.LENGTH_LONG).show();
            } else {


                // The dialog is shown before the request is queued, so progress reported by
                // FileRequestBody lands on a visible dialog.
                uploadProgressDialog.show();

                ApiService service = ApiClient.getRetrofit().create(ApiService.class);

                File uploadFile = new File(imagePath);
                FileRequestBody requestBody = new FileRequestBody(uploadFile, UploadImageActivity.this);
                // The file goes under the form field "uploaded_file", and FileRequestBody streams
                // it while reporting progress to this activity through onProgress.
                MultipartBody.Part partFilePart = MultipartBody.Part.createFormData("uploaded_file", uploadFile.getName(), requestBody);

                String userId = prefs.getString("ID_USER");
                String token = prefs.getString("TOKEN_USER");
                String imageTitle = titleEditText.getText().toString().trim();
                // Capitalises the first character. substring(0, 1) cannot fail here because
                // validation required at least three characters after trimming.
                imageTitle =imageTitle.substring(0, 1).toUpperCase() + imageTitle.substring(1);

                String imageDescription = descriptionEditText.getText().toString().trim();
                // The description was checked to be non-empty after trimming, so it has at least
                // one character to capitalise.
                imageDescription =imageDescription.substring(0, 1).toUpperCase() + imageDescription.substring(1);


                // Both values are underscore-joined id lists, as built by the two helpers below.
                String imageLanguages = getLanguageIdsString();
                String imageCategories = getCategoryIdsString();

                Call<ApiResponse> call = service.uploadImage(
                        partFilePart,
                        userId,
                        token,
                        imageTitle,
                        imageDescription,
                        imageLanguages,
                        imageCategories
                );
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            // Only a successful upload stamps the time, which starts the next
                            // cooldown. Failed attempts leave the earlier stamp unchanged.
                            prefs.putLong("HOUR_TIME", System.currentTimeMillis());
                            Toasty.success(getApplication(), getResources().getString(R.string.image_upload_success), Toast.LENGTH_LONG).show();
                            // The toast uses the application context, so it stays visible after
                            // finish closes this activity.
                            finish();
                        } else {
                            Toasty.error(getApplication(), getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                        }
                        // The dialog is closed on both outcomes. On success it is closed after
                        // finish has been requested.
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog.cancel();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toasty.error(getApplication(), getResources().getString(R.string.no_connexion), Toast.LENGTH_LONG).show();
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog.cancel();
                    }
                });

            }
        }


    }

    /**
     * Prefixes each selected id with an underscore. For example, ids 3 and 7 give "_3_7", and an
     * empty selection gives "". categoryAdapter must be non-null.
     */
    public String getCategoryIdsString() {

        String selectedCategories = "";
        int categorySize = categoryAdapter.getSelectedItems().size();
        for (int i = 0; i < categorySize; ++i) {
            selectedCategories += "_" + categoryAdapter.getSelectedItems().get(i).getId();
        }
        Log.v("categories", selectedCategories);

        return selectedCategories;
    }

    /**
     * Builds the same underscore format from the selected languages. For example, ids 2 and 5 give
     * "_2_5". languageAdapter must be non-null.
     */
    public String getLanguageIdsString() {

        String selectedLanguages = "";

        int languageSize = languageAdapter.getSelectedItems().size();
        for (int i = 0; i < languageSize; ++i) {
            selectedLanguages += "_" + languageAdapter.getSelectedItems().get(i).getId();
        }

        Log.v("colors", selectedLanguages);

        return selectedLanguages;
    }


    /**
     * Handles only a successful result for the pick request code that also carries data. Every
     * other result is just logged.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickImageRequestCode &&
                resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // Get the path from the Uri
            final String path = getPathFromURI(selectedImageUri);
            // A provider that gives no file path leaves the earlier choice in place.
            if (path == null) {
                Toasty.error(UploadImageActivity.this, getResources().getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                return;
            }

            // imagePath is replaced only once a usable path is known, and the chosen file's name
            // is then shown to the user.
            imagePath = path;

            File file = new File(imagePath);

            Log.v("SIZE", "" + file.getName());

            ((TextView) findViewById(R.id.file_name)).setText(file.getName());

        } else {
            // A cancelled pick arrives here with resultCode 0 (RESULT_CANCELED). This branch only
            // logs and changes no state.
            Log.i("SonaSys", "resultCode: " + resultCode);
            switch (resultCode) {
                case 0:
                    Log.i("SonaSys", "User cancelled");
                    break;
            }
        }
    }

    private String getPathFromURI(Uri selectedImageUri) {
        String result = null;
        // DATA is the shared _data column of MediaStore, so this projection returns the file path
        // of the picked row. Only the first row is read. No cursor, no row or no such column
        // gives null.
        String[] projection = {MediaStore.Video.Media.DATA};
        // The query goes through the content resolver on the Uri returned by the picker, so the
        // result depends on the providing app.
        Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndex(projection[0]);
        if (cursor.moveToFirst() && column_index != -1) {
            result = cursor.getString(column_index);
        }
        cursor.close();

        return result;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The order matters here. The toolbar is set first, tag is read before initViews writes it
     * into the description, and setupListeners runs only after initViews has bound the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.upload_image));

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent intent = getIntent();
        if (intent.hasExtra("tag")) {
            tag = intent.getStringExtra("tag");
        }

        initViews();
        setupListeners();

        // hide the upload button while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(UploadImageActivity.this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean b) {
                // The flag is true while the soft keyboard is open.
                if (b) {
                    fabUpload.hide();
                } else {
                    fabUpload.show();
                }
            }
        });

        // Starts loading the interstitial, which its listener shows as soon as it is ready.
        loadInterstitialAd();
        setupTermsText();
    }

    /**
     * Turns two phrases inside the terms string into tappable links. Each link opens
     * WebviewActivity with its URL, but only when the network is available.
     */
    private void setupTermsText() {

        String termsText = getString(R.string.upload_terms);
        SpannableString ss = new SpannableString(termsText);

        ClickableSpan clickPrivacy =  new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // Without a network only an error toast appears, and the web view is not opened.
                if(!App.isNetworkAvailable()){
                    Toasty.error(UploadImageActivity.this, getString(R.string.error_net)).show();
                }else{

                    Intent intent = new Intent(UploadImageActivity.this, WebviewActivity.class);
                    intent.putExtra("url", getString(R.string.policy_privacy_url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }

            }
        };

        ClickableSpan clickUploadGuide =  new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                if(!App.isNetworkAvailable()){
                    Toasty.error(UploadImageActivity.this, getString(R.string.error_net)).show();
                }else{

                    Intent intent = new Intent(UploadImageActivity.this, WebviewActivity.class);
                    intent.putExtra("url", getString(R.string.upload_guide_url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }

            }
        };


        // Each span covers the first occurrence of its phrase in the terms text. The phrase must
        // appear in that text, because a -1 index from indexOf would make the span range invalid
        // and setSpan would throw.
        ss.setSpan(clickPrivacy,termsText.indexOf(getString(R.string.policy_privacy)),termsText.indexOf(getString(R.string.policy_privacy))+getString(R.string.policy_privacy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickUploadGuide,termsText.indexOf(getString(R.string.upload_guide)),termsText.indexOf(getString(R.string.upload_guide))+getString(R.string.upload_guide).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView termsView =  findViewById(R.id.upload_terms);
        termsView.setText(ss);

        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void loadInterstitialAd() {
        // Created in each onCreate and released in onDestroy.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
            @Override
            public void onInterstitialActivityDestroyed() {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it loads, but only when the "premium" preference is
                // false.
                if (!new StatusPrefs(getApplicationContext()).getBoolean("premium")) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedAdCompleted() {

            }

            @Override
            public void onRewardedAdServerSucceeded() {

            }

            @Override
            public void onRewardedAdServerFailed() {

            }
        });

        // Loading is asynchronous, and the listener set above decides whether the loaded ad is
        // shown.
        interstitialAd.loadAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info_menu, menu);
        // Returning true makes the inflated menu visible in the toolbar.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad exists once onCreate has run, and it is released with the activity, as are the
        // dialogs.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Dismissing the dialogs here keeps them from outliving the activity's window.
        // uploadProgressDialog needs no null check because initViews always creates it during
        // onCreate.
        uploadProgressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The info item opens the upload guide, the same page as the guide link in the terms
            // text.
            case R.id.info_web:

                if(!App.isNetworkAvailable()){
                    Toasty.error(this, getString(R.string.error_net)).show();
                }else{

                    Intent intent = new Intent(UploadImageActivity.this, WebviewActivity.class);
                    intent.putExtra("url", getString(R.string.upload_guide_url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                break;
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key and closes the screen.
                super.onBackPressed();
                break;
        }

        // The super result is returned even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }
}
