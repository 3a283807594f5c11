/*
 * Shows a card that asks for the storage read and write permissions, then opens MainActivity and
 * finishes once both are granted. On devices below API 23 the tap goes straight on. On creation
 * with network available, if the "first_lang_set" preference isn't "true", it sets the flag and
 * opens LanguageActivity on top, so language choice is shown once. Without network it only shows
 * an error toast and leaves the flag unset, so the language screen is tried again on a later
 * launch.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;

import coders.hub.daily_status.App;
import coders.hub.daily_status.R;
import coders.hub.daily_status.storage.StatusPrefs;
import es.dmoral.toasty.Toasty;

public class PermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback  {

    private CardView allowPermissionCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        allowPermissionCard = (CardView) findViewById(R.id.card_view_allow_permission);

        if (App.isNetworkAvailable()) {
            StatusPrefs statusPrefs = new StatusPrefs(getApplicationContext());
            if (!statusPrefs.getString("first_lang_set").equals("true")) {
                statusPrefs.putString("first_lang_set", "true");
                Intent language = new Intent(getApplicationContext(), LanguageActivity.class);
                startActivity(language);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }else{
            Toasty.error(this, getString(R.string.error_net)).show();
        }


        //----Click the Button----
        allowPermissionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });
    }

    private void requestStoragePermission() {

        // Runtime permission requests exist only from API 23 (M). Below that, the permissions are
        // granted at install, so the tap goes on to MainActivity as a grant does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 786 is the request code, and onRequestPermissionsResult checks for the same value,
            // so the two must change together. The outcome arrives asynchronously in that
            // callback, not here.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    786
            );
        } else {
            startActivity(new Intent(PermissionActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // finish removes this screen from the back stack, so pressing back in MainActivity
            // doesn't return to the permission card.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A value of 0 is PackageManager.PERMISSION_GRANTED. Index 0 is the read permission and
        // index 1 the write permission, in the order requested. If either is denied nothing
        // happens, and the card stays so the user can tap and ask again.
        if (requestCode == 786 && grantResults.length > 0 && grantResults[0] == 0 && grantResults[1] == 0) {
            startActivity(new Intent(PermissionActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        }
    }
}
