/*
 * Displays a fixed text resource under a titled toolbar with an up button, and plays a reverse
 * transition when leaving by back or up.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import coders.hub.daily_status.R;

/**
 * Shows the privacy policy text from the string resources.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView policyText = (TextView) findViewById(R.id.text_view_policy);
        policyText.setText(getResources().getString(R.string.policy_text));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routed through onBackPressed so that up also gets the back transition below.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started the finish, and replaces the default exit
        // animation with the back_enter/back_exit pair.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }
}
