/*
 * Runs GifActivity's full setup, then hides the GIF view and loads the "original" extra into the
 * still image view with Picasso. A transparent drawable is shown while the image loads and if it
 * fails.
 */
package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import coders.hub.daily_status.R;
import coders.hub.daily_status.ui.view.gif.GIFView;

import com.squareup.picasso.Picasso;

/**
 * An image status: the extras and jobs of GifActivity, with the picture itself shown in place of
 * the GIF.
 */
public class ImageActivity extends GifActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups rely on super.onCreate having already set the shared layout.
        GIFView gifView = findViewById(R.id.gif_view_image_view_activity_gif);
        // No GIF is played, so the picture's layout is never hidden.
        gifView.setOnSettingGifListener(null);
        gifView.setVisibility(View.GONE);
        // The intent must carry an "original" extra with the image address.
        Picasso.with(getApplicationContext())
                .load(getIntent().getExtras().getString("original"))
                .placeholder(R.drawable.bg_transparant)
                .error(R.drawable.bg_transparant)
                .into((ImageView) findViewById(R.id.image_view_activity_gif_original));
    }
}
