/*
 * Immutable pair set once in the constructor. kind comes back unchanged, so it can serve directly
 * as a RecyclerView view type.
 */
package coders.hub.daily_status.model;

import java.io.File;

/**
 * A media file on the device and its kind, which the media list uses as its row type
 * (0 video, 1 image).
 */
public class UploadTask {
    private File file;
    private int kind;

    public UploadTask(File file, int kind) {
        this.file = file;
        this.kind = kind;
    }

    public File getFile() {
        return file;
    }

    public int getKind() {
        return kind;
    }
}
