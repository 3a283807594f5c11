package coders.hub.daily_status.model;

import java.io.File;

/**
 * A media file on the device and its kind, which the media list uses as its row type
 * (0 video, 1 image).
 */
public class UploadTask {
    private File file;
    private int progress;

    public UploadTask(File file, int progress) {
        this.file = file;
        this.progress = progress;
    }

    public File getFile() {
        return file;
    }

    public int getProgress() {
        return progress;
    }
}
