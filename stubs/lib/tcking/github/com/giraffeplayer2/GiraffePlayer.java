// Stand-in for the video player library's player (tcking.github.com.giraffeplayer2.GiraffePlayer).
// It plays nothing: it keeps the play/pause state of its VideoView, and play hands the video to
// the device's video viewer.
package tcking.github.com.giraffeplayer2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GiraffePlayer {

    private final VideoView videoView;
    private final VideoInfo videoInfo;
    private boolean playing = false;

    GiraffePlayer(VideoView videoView, VideoInfo videoInfo) {
        this.videoView = videoView;
        this.videoInfo = videoInfo;
    }

    /** Plays the video full screen. */
    public static void play(Context context, VideoInfo videoInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoInfo.getUri(), "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Throws when no installed app can view the video; the library opens its own full-screen
        // player instead.
        context.startActivity(intent);
    }

    public void start() {
        playing = true;
        videoView.showState(videoInfo, playing);
    }

    public void pause() {
        playing = false;
        videoView.showState(videoInfo, playing);
    }
}
