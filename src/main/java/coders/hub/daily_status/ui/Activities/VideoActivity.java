package coders.hub.daily_status.ui.Activities;

import android.os.Bundle;
import android.view.View;

import coders.hub.daily_status.R;
import coders.hub.daily_status.ui.view.gif.GIFView;

import tcking.github.com.giraffeplayer2.VideoView;
import tcking.github.com.giraffeplayer2.p;

/**
 * A video status: the extras and jobs of GifActivity, with the video played in place of the GIF.
 */
public class VideoActivity extends GifActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GIFView gifView = findViewById(R.id.gif_view_image_view_activity_gif);
        gifView.setOnSettingGifListener(null);
        gifView.setVisibility(View.GONE);
        findViewById(R.id.relative_layout_activity_gif_thumbnail).setVisibility(View.GONE);
        VideoView videoView = findViewById(R.id.video_view_activity_video);
        videoView.setVisibility(View.VISIBLE);
        videoView.videoInfo(new p(getIntent().getExtras().getString("original"))).getPlayer().start();
    }
}
