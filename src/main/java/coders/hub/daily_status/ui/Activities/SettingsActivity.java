/*
 * Runs the settings screen: the app's version name, a notification switch kept in the
 * "notifications" preference, and the combined size of the internal and external cache
 * directories, which a tap clears. It also links to PolicyActivity and SupportActivity.
 * getFolderSize sums the sizes recursively and formatSize turns them into 1024-based units.
 * Clearing runs deleteRecursive on both directories and then measures again, so the label shows
 * whatever is left. The switch stores the strings "true" and "false", and any stored value other
 * than "false" shows as on.
 */
package coders.hub.daily_status.ui.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.storage.StatusPrefs;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends AppCompatActivity {

    private StatusPrefs prefs;
    private Switch notificationSwitch;
    private TextView versionText;
    private TextView cacheValueText;
    private LinearLayout policyLayout;
    private LinearLayout contactLayout;
    private LinearLayout clearCacheLayout;

    /**
     * digitGroups is the whole part of log base 1024 of the size, and it picks the unit. For
     * example, 1536: log10(1536)/log10(1024) ≈ 1.06, giving 1; 1536/1024 = 1.5, formatted as "1.5
     * KB". Zero or negative sizes return "0 Byte".
     */
    public static String formatSize(long size) {
        if (size <= 0L) {
            return "0 Byte";
        }
        String[] units = new String[]{"Bytes", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Deletes the internal and the external cache directory, the two that updateCacheSize counts.
     * Each cache directory itself is removed along with its contents.
     */
    public static void clearCache(Context mContext) {
        // deleteRecursive's boolean result is dropped. A file that won't delete silently stops
        // that directory's walk and leaves it in place, while the external directory is still
        // tried. The catch only covers exceptions thrown along the way.
        try {
            deleteRecursive(mContext.getCacheDir());
            deleteRecursive(mContext.getExternalCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the item and everything beneath it were deleted. A directory's walk
     * stops at the first child that fails, and the directory itself is kept. Null, or anything
     * that is neither a file nor a directory, returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String f : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, f))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory == null || !fileOrDirectory.isFile()) {
            return false;
        } else {
            return fileOrDirectory.delete();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        prefs = new StatusPrefs(getApplicationContext());


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
        // loadSettings runs before setListeners, so its setChecked call can't fire the change
        // listener and write the value straight back to the preferences. initViews must come first
        // because both steps use the fields it sets.
        loadSettings();
        setListeners();
        updateCacheSize();
    }

    private void initViews() {
        clearCacheLayout = (LinearLayout) findViewById(R.id.linear_layout_clea_cache);
        cacheValueText = (TextView) findViewById(R.id.text_view_cache_value);
        notificationSwitch = (Switch) findViewById(R.id.switch_button_notification);
        versionText = (TextView) findViewById(R.id.text_view_version);
        policyLayout = (LinearLayout) findViewById(R.id.linearLayout_policy_privacy);
        contactLayout = (LinearLayout) findViewById(R.id.linearLayout_contact_us);
    }

    private void loadSettings() {
        if (prefs.getString("notifications").equals("false")) {
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }

        try {
            // Flags of 0 ask for no extra package data, since only versionName is read.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearCache(getApplicationContext());
                // Measured again right away so the label reflects what actually remains, which is
                // nonzero if any file couldn't be deleted.
                updateCacheSize();
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value;
                if (isChecked) {
                    value = "true";
                } else {
                    value = "false";
                }
                // The value is written as a string because loadSettings compares the stored string
                // against "false".
                prefs.putString("notifications", value);
            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent policy = new Intent(SettingsActivity.this, PolicyActivity.class);
                startActivity(policy);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent contact = new Intent(SettingsActivity.this, SupportActivity.class);
                startActivity(contact);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
    }

    private void updateCacheSize() {
        long cacheSize = 0;
        try {
            File cache = getCacheDir();
            // Both sums share one try block. If the external part throws, for example when
            // getExternalCacheDir returns null because external storage is unavailable, the
            // internal total already added is still shown.
            cacheSize = getFolderSize(cache);

            File externalCache = getExternalCacheDir();
            cacheSize = cacheSize + getFolderSize(externalCache);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, empty caches show the cache label followed by "0 Byte".
        cacheValueText.setText(getResources().getString(R.string.label_cache) + " " + formatSize(cacheSize));
    }

    /**
     * Adds the lengths of regular files at every depth, and directories themselves add nothing. f
     * must be a directory that can be listed, because the array from listFiles is iterated without
     * a check.
     */
    public long getFolderSize(File f) {
        long size = 0;
        File[] files = f.listFiles();
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getFolderSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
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
