// Stand-in for the video player library's VideoView (tcking.github.com.giraffeplayer2.VideoView):
// a frame that holds the player of the video set on it and shows the video's uri and whether it
// plays, with a bottom bar (id app_video_bottom_box when the app defines it). It plays nothing.
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class VideoView extends FrameLayout {

    private final TextView label;
    private VideoInfo videoInfo;
    private GiraffePlayer player;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int bottomBoxId = getResources().getIdentifier("app_video_bottom_box", "id", context.getPackageName());
        if (bottomBoxId != 0) {
            // The box is empty here; the library's bottom box holds the playback controls.
            RelativeLayout bottomBox = new RelativeLayout(context);
            bottomBox.setId(bottomBoxId);
            bottomBox.setBackgroundColor(Color.argb(128, 0, 0, 0));
            int height = Math.round(40 * getResources().getDisplayMetrics().density);
            addView(bottomBox, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        }
    }

    /** Sets the video to play. */
    public VideoView videoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.player = null;
        showState(videoInfo, false);
        return this;
    }

    public GiraffePlayer getPlayer() {
        if (videoInfo == null) {
            throw new RuntimeException("no video info set");
        }
        if (player == null) {
            player = new GiraffePlayer(this, videoInfo);
        }
        return player;
    }

    void showState(VideoInfo videoInfo, boolean playing) {
        label.setText((playing ? "\u25B6 " : "\u275A\u275A ") + videoInfo.getUri());
    }
}
