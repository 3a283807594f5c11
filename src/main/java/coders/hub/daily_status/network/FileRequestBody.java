/*
 * Streams a file into an OkHttp request and reports upload progress to a listener as it goes.
 * writeTo copies the file in fixed-size chunks and recomputes the percent after each chunk. Only
 * changed values are posted to the main looper, so the listener can update views whatever thread
 * writes the body. contentLength reports the same file size that writeTo divides by, so 100 is
 * reached exactly when the last byte is written.
 */
package coders.hub.daily_status.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A request body that sends a file and tells its listener, on the main thread, how much of it has
 * been written, in percent (0-100).
 */
public class FileRequestBody extends RequestBody {
    /**
     * Size of each read, so a 5000-byte file goes out as 2048, 2048 and 904 bytes.
     */
    private static final int BUFFER_SIZE = 2048;
    private final File file;
    private final ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public FileRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        int lastProgress = -1;
        Handler handler = new Handler(Looper.getMainLooper());
        FileInputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // Multiplying before dividing keeps the integer math exact, e.g. 4096 of 5000
                // bytes gives 409600 / 5000 = 81; the zero check avoids dividing by zero.
                final int progress = total == 0 ? 100 : (int) (100 * uploaded / total);
                // Many chunks of a large file map to the same percent, so each value reaches the
                // listener at most once per write.
                if (progress == lastProgress) continue;
                lastProgress = progress;
                // The value is posted rather than called directly so the listener always runs on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(progress);
                    }
                });
            }
        } finally {
            // Closed in finally so a failing sink write still releases the file handle.
            in.close();
        }
    }
}
