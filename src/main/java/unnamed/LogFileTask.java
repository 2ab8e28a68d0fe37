/*
 * Collects logs between two dates into a file under the app's external files directory and then
 * queues that file for upload on the owning LogUploader. finish reads the logFile that run leaves,
 * so it is meant to follow run. finish also clears the uploader's task time whether or not a file
 * was produced.
 */
package unnamed;

import java.io.File;
import java.util.Date;

public class LogFileTask extends LogUploader.Task {
    public final Date endDate;
    public final Date startDate;
    public final String tag;
    public final String label;
    public final boolean compress;
    public File logFile;
    public final int limit;

    public final LogUploader uploader;

    public LogFileTask(final LogUploader uploader, int limit, Date startDate, Date endDate, String tag, String label, boolean compress) {
        // Task is an inner class of LogUploader, so its constructor must be bound to an enclosing
        // instance with this qualified super call.
        uploader.super();
        this.uploader = uploader;
        this.limit = limit;
        this.startDate = startDate;
        this.endDate = endDate;
        this.tag = tag;
        this.label = label;
        this.compress = compress;
    }

    @Override
    public void run() {
        if (!StorageHelper.isExternalStorageAvailable()) {
            return;
        }
        try {
            final File externalFilesDir = new File(LogUploader.getContext(this.uploader).getExternalFilesDir(null) + "/.logcache");
            externalFilesDir.mkdirs();
            // mkdirs returns false when the directory already exists, so success is checked with
            // isDirectory rather than its return value.
            if (!externalFilesDir.isDirectory()) {
                return;
            }
            final LogCollector collector = new LogCollector();
            collector.setLimit(this.limit);
            // A NullPointerException during collection is swallowed, leaving logFile null so
            // finish queues nothing.
            this.logFile = collector.collect(LogUploader.getContext(this.uploader), this.startDate, this.endDate, externalFilesDir);
        } catch (NullPointerException ex) {
        }
    }

    @Override
    public void finish() {
        if (this.logFile != null && this.logFile.exists()) {
            LogUploader.getPendingItems(this.uploader).add(this.uploader.new UploadItem(this.tag, this.label, this.logFile, this.compress));
        }
        LogUploader.setTaskTime(this.uploader, 0L);
    }
}
