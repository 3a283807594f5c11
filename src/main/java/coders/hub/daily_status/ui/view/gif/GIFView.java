/*
 * Each setGifResource call clears the view, then downloads and decodes on a new background thread.
 * The result is posted back through a main-looper Handler and applied only if no newer call has
 * been made since. A decoded Movie is drawn by onDraw, which keeps scheduling redraws to animate
 * it. When only a still bitmap decodes, ImageView draws that instead.
 */
package coders.hub.daily_status.ui.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows an animated GIF. setGifResource("url:<address>") downloads the file off the main thread,
 * then the view plays it in a loop; the listener hears whether it could be set.
 */
public class GIFView extends ImageView {
    /**
     * Only sources starting with this prefix are accepted, and the rest of the string is the
     * download address.
     */
    private static final String URL_PREFIX = "url:";
    /**
     * Posts decoding results back to the UI thread, where the view's fields and listener are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GifSettingListener listener;
    private Movie movie;
    /**
     * The uptime at which playback started; onDraw measures the frame offset from it.
     */
    private long movieStart;
    /**
     * The source most recently asked for; a download that finishes after a newer request is
     * dropped.
     */
    private String resource;

    public interface GifSettingListener {
        void onSuccess(GIFView view, Exception e);

        void onFailure(GIFView view, Exception e);
    }

    public GIFView(Context context) {
        super(context);
        // Movie frames are drawn straight onto the view's canvas on a software layer, and both
        // constructors set it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnSettingGifListener(GifSettingListener listener) {
        this.listener = listener;
    }

    public void setGifResource(final String resource) {
        // Recorded on the calling thread before the worker starts. A later call replaces it, and
        // earlier results are then dropped at the check in the posted task.
        this.resource = resource;
        // The old animation and image are cleared at once, so the view stays blank while loading.
        movie = null;
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Movie decoded = null;
                Bitmap still = null;
                Exception error = null;
                try {
                    if (!resource.startsWith(URL_PREFIX))
                        throw new IllegalArgumentException("Unknown GIF source: " + resource);
                    byte[] bytes = download(resource.substring(URL_PREFIX.length()));
                    decoded = Movie.decodeByteArray(bytes, 0, bytes.length);
                    // Where the platform cannot play it as a movie, the first frame is shown.
                    if (decoded == null) still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (decoded == null && still == null)
                        throw new IllegalStateException("Not a GIF: " + resource);
                } catch (Exception e) {
                    // Discarded so that a failure never applies a partly decoded result.
                    decoded = null;
                    error = e;
                }
                final Movie result = decoded;
                final Bitmap frame = still;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares against the current field, not just the captured argument.
                        // After setGifResource("url:a") and then ("url:b"), the late result for
                        // "url:a" is ignored and no listener hears of it.
                        if (!resource.equals(GIFView.this.resource)) return;
                        if (result != null || frame != null) {
                            movie = result;
                            movieStart = SystemClock.uptimeMillis();
                            // movie stays null in this case, so onDraw falls back to ImageView
                            // drawing this bitmap.
                            if (frame != null) setImageBitmap(frame);
                            invalidate();
                            // Success always reports a null exception; failure passes the
                            // exception that ended decoding.
                            if (listener != null) listener.onSuccess(GIFView.this, null);
                        } else if (listener != null) {
                            listener.onFailure(GIFView.this, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole response body into memory in 8192-byte chunks, and the stream is closed even
     * when reading throws.
     */
    private static byte[] download(String address) throws Exception {
        InputStream input = new URL(address).openStream();
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With nothing decoded, or a movie without size, plain ImageView drawing applies, for
        // example of the still frame.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = movie.duration();
        // The time wraps at the duration: with 1000 ms and 2350 ms since the start, frame time 350
        // is drawn. A zero duration shows frame 0.
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0);
        // Scaled to fit the view, keeping the aspect ratio, and centred.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        // For a 300×600 view and a 100×100 movie, the scale is min(3, 6) = 3, so the 300×300 image
        // is shifted down by (600 − 300) / 2 = 150.
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Requesting the next frame from inside onDraw keeps the animation running; a
        // zero-duration movie is drawn once only.
        if (duration > 0) postInvalidateOnAnimation();
    }
}
