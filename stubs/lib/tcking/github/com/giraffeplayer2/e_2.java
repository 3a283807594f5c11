// Stand-in for the video player library's player (tcking.github.com.giraffeplayer2.e_2). It plays
// nothing: it keeps the play/pause state of its VideoView, and play hands the video to the
// device's video viewer.
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class e_2 {

    private final VideoView videoView;
    private final p videoInfo;
    private boolean playing = false;

    e_2(VideoView videoView, p videoInfo) {
        this.videoView = videoView;
        this.videoInfo = videoInfo;
    }

    /** Plays the video full screen. */
    public static void b(Context context, p videoInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoInfo.getUri(), "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void start() {
        playing = true;
        videoView.showState(videoInfo, playing);
    }

    /** Pauses. */
    public void b() {
        playing = false;
        videoView.showState(videoInfo, playing);
    }
}
