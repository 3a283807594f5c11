// Stand-in for the video player library's video info (tcking.github.com.giraffeplayer2.VideoInfo):
// the uri of the video; the display options set on it change nothing here.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

public class VideoInfo {

    private final Uri uri;

    public VideoInfo(String uri) {
        this.uri = uri.startsWith("/") ? Uri.fromFile(new java.io.File(uri)) : Uri.parse(uri);
    }

    public VideoInfo setShowTopBar(boolean showTopBar) {
        return this;
    }

    public VideoInfo setPortraitWhenFullScreen(boolean portraitWhenFullScreen) {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
