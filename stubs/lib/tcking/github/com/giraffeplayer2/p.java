// Stand-in for the video player library's video info (tcking.github.com.giraffeplayer2.p): the
// uri of the video; the display options set on it change nothing here.
package tcking.github.com.giraffeplayer2;

import android.net.Uri;

public class p {

    private final Uri uri;

    public p(String uri) {
        this.uri = uri.startsWith("/") ? Uri.fromFile(new java.io.File(uri)) : Uri.parse(uri);
    }

    public p a(boolean showTopBar) {
        return this;
    }

    public p b(boolean portraitWhenFullScreen) {
        return this;
    }

    public Uri getUri() {
        return uri;
    }
}
