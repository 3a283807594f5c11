/*
 * Loads the language list from the server, shows it in a one-column list with the languages
 * already saved under "LANGUAGE_DEFAULT" marked as selected, and on the select button stores the
 * new choice and closes. The network callback fills the shared languages list and creates the
 * adapter. The select handler reads the adapter's selection, marks the matching entries in that
 * same list, and saves both the comma-joined ids to StatusPrefs and the full list to
 * LanguageStore. onCreate creates prefs before loadLanguages because the callback reads the saved
 * ids from it.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.LanguageSelectAdapter;
import coders.hub.daily_status.adapter.LanguageViewHolder;
import coders.hub.daily_status.model.Language;
import coders.hub.daily_status.network.ApiClient;
import coders.hub.daily_status.network.ApiService;
import coders.hub.daily_status.storage.LanguageStore;
import coders.hub.daily_status.storage.StatusPrefs;

import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageActivity extends AppCompatActivity implements LanguageViewHolder.LanguageSelectListener {

    private SimpleArcLoader loader;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LanguageSelectAdapter languageAdapter;
    /**
     * Single list shared by the response callback, the adapter and the select handler, so marking
     * an entry here changes what the adapter shows and what gets stored.
     */
    private final List<Language> languages = new ArrayList<>();
    private Button backButton;
    private Button selectButton;
    private GridLayoutManager gridLayoutManager;

    private StatusPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new StatusPrefs(getApplicationContext());
        setContentView(R.layout.activity_language);
        // Must run before loadLanguages and setupClickListeners, which use the loader, list and
        // buttons looked up here.
        initViews();
        loadLanguages();
        setupClickListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        backButton = findViewById(R.id.button_back_langauge);
        selectButton = findViewById(R.id.button_select_langauge);
        loader = findViewById(R.id.simple_arc_loader_lang);
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView = findViewById(R.id.selection_list);
    }


    public void setupClickListeners() {
        selectButton.setOnClickListener(v -> {
            // The adapter only exists after a successful response, so tapping select before that
            // or after a failed load does nothing.
            if(languageAdapter == null){
                return;
            }
            // Ids are joined in selection order, for example selected ids 3 and 7 give "3,7"; with
            // nothing selected an empty string is stored, and loadLanguages then marks nothing.
            String idsComma = "";
            int languagesCount = languageAdapter.getSelectedItems().size();
            for(int item=0; languagesCount > item; item++){
                if(item == 0) idsComma += languageAdapter.getSelectedItems().get(item).getId().intValue();
                else idsComma += ","+ languageAdapter.getSelectedItems().get(item).getId();

                // Marks the matching entry in the full list so the stored list records the choice;
                // entries are only ever set to selected here, never cleared.
                for(int innerItem=0; languages.size() > innerItem; innerItem++){
                  if(languages.get(innerItem).getId().equals(languageAdapter.getSelectedItems().get(item).getId())){
                      languages.get(innerItem).setSelected(true);
                  }
                }
            }
            languageAdapter.notifyDataSetChanged();
            prefs.putString("LANGUAGE_DEFAULT", idsComma);

            // store the languages
            LanguageStore languageStore = new LanguageStore(getApplicationContext());
            // The copy is handed to the store, then the screen closes.
            languageStore.saveLanguages(new ArrayList<>(languages));
            finish();

        });
        backButton.setOnClickListener(v -> finish());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void loadLanguages() {
        // The list stays hidden behind the loader until the callback runs; an unsuccessful
        // response and a network failure both hide the list and the loader.
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.getLanguages().enqueue(new Callback<List<Language>>() {
            @Override
            public void onResponse(Call<List<Language>> call, Response<List<Language>> response) {
              if(response.isSuccessful()){
                  languages.addAll(response.body());
                  recyclerView.setVisibility(View.VISIBLE);
                  loader.setVisibility(View.GONE);
                  if(response.isSuccessful()){
                      // The list is rebuilt from the body, so it holds exactly the response items
                      // in response order.
                      languages.clear();
                      int size = response.body().size();
                      String saveItems = prefs.getString("LANGUAGE_DEFAULT");
                      // A saved value "3,7" splits into "3" and "7", and each is parsed and
                      // compared with the item's id; the length check below skips an empty saved
                      // value, whose split gives one empty element that Integer.parseInt would
                      // reject.
                      String[] splitItems = saveItems.split(",");
                      for(int item=0; item < size; item++){
                            languages.add(response.body().get(item));
                            if(saveItems.length() != 0) {
                                for (String splitItem : splitItems) {
                                    if (languages.get(item).getId() == Integer.parseInt(splitItem)) {
                                        languages.get(item).setSelected(true);
                                    }
                                }
                            }
                      }
                  }
                  recyclerView.setHasFixedSize(true);
                  recyclerView.setLayoutManager(gridLayoutManager);
                  // The adapter is created only once the list is filled; its existence is what
                  // lets the select button act.
                  languageAdapter = new LanguageSelectAdapter(LanguageActivity.this, languages, true, LanguageActivity.this);
                  recyclerView.setAdapter(languageAdapter);
              } else {
                  recyclerView.setVisibility(View.GONE);
                  loader.setVisibility(View.GONE);
              }
            }

            @Override
            public void onFailure(Call<List<Language>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemSelected(Language language) {

    }

}
