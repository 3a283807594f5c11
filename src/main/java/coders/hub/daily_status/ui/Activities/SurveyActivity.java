/*
 * Lists surveys fetched through the survey SDK in a RecyclerView, and pull-to-refresh fetches them
 * again. loadSurveys shows a progress bar and asks the SDK for surveys. In the result callback it
 * either installs a new PayoutAdapter over the list or shows an empty image with a toast. The SDK
 * client is built once in onCreate and reused by every load.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.PayoutAdapter;

import com.obrirex.surveysdk.Survey;
import com.obrirex.surveysdk.ScreenStyle;
import es.dmoral.toasty.Toasty;

import java.util.List;

public class SurveyActivity extends AppCompatActivity {

    private PayoutAdapter surveyAdapter;
    private com.obrirex.surveysdk.SurveySdk surveyManager;
    private ProgressBar progressBar;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_survey);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Survey List");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Built before the first loadSurveys call, which depends on this client.
        surveyManager = new com.obrirex.surveysdk.SurveySdk.SurveySdkBuilder(this, "YOUR_SURVEY_SDK_KEY")
                .setScreenStyle(ScreenStyle.FULL_SCREEN)
                .build();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        emptyImage = (ImageView) findViewById(R.id.imageView_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSurveys();
                // The pull-to-refresh spinner is cleared as soon as the load starts, not when
                // results arrive. The progress bar shows the load instead.
                swipeLayout.setRefreshing(false);
            }
        });

        loadSurveys();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
               // Unlike onBackPressed above, the Up arrow applies no back animation.
               return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadSurveys(){
        progressBar.setVisibility(View.VISIBLE);
        surveyManager.loadSurveys(new com.obrirex.surveysdk.ResultCallback<List<Survey>>() {
            @Override
            public void onResult(List<Survey> surveyList) {
                progressBar.setVisibility(View.GONE);
                System.out.println(surveyList.toString());
                // Each non-empty result sets the layout manager again and replaces the adapter
                // with a new one over that list.
                if(surveyList.size()>0){

                    emptyImage.setVisibility(View.GONE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(SurveyActivity.this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    surveyAdapter = new PayoutAdapter(surveyList,SurveyActivity.this);
                    recyclerView.setAdapter(surveyAdapter);
                }
                else {

                    // An empty load shows emptyImage, and a later non-empty one hides it again.
                    emptyImage.setVisibility(View.VISIBLE);
                    Toasty.info(SurveyActivity.this,"No survey available right now. Try Later!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
