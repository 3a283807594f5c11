/*
 * Scans one external-storage folder once, in onCreate, and hands the resulting UploadTask items to
 * MediaAdapter on a vertical RecyclerView; nothing reloads the list afterwards.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import coders.hub.daily_status.R;
import coders.hub.daily_status.adapter.MediaAdapter;
import coders.hub.daily_status.model.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the statuses WhatsApp keeps on external storage, videos (kind 0) and images (kind 1),
 * newest first, with MediaAdapter's save, WhatsApp and share actions. The folder is only read;
 * saving copies into "/Daily Status/".
 */
public class MediaActivity extends AppCompatActivity {

    /**
     * A path relative to the external storage root; loadMedia appends it to that root.
     */
    private String statusFolder = "/WhatsApp/Media/.Statuses/";
    private final ArrayList<UploadTask> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.whatsapp_statuses));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is filled before the adapter is built, so the adapter starts with every item
        // and needs no change notification.
        loadMedia();

        RecyclerView recyclerView = findViewById(R.id.recycler_view_media);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MediaAdapter(items, this));
    }

    private void loadMedia() {
        // listFiles returns null when the path is not a readable directory, and the next check
        // handles that case.
        File[] files = new File(Environment.getExternalStorageDirectory().toString() + statusFolder).listFiles();
        // No folder (WhatsApp absent or storage not readable) leaves the list empty.
        if (files == null) {
            return;
        }
        // Sorts by modification time, newest first. For files modified at 200 and at 100,
        // compare(200, 100) is positive, so the file at 100 sorts after the one at 200.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            // Lower-cased so that "CLIP.MP4" still matches as a video; files with any other ending
            // are skipped.
            String name = file.getName().toLowerCase();
            if (name.endsWith(".mp4")) {
                items.add(new UploadTask(file, 0));
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                items.add(new UploadTask(file, 1));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
