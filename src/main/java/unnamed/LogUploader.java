package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Runs log collection tasks and uploads the files they queue to the report server
 * ({@code serverUrl + /api/v2/log/upload}); an uploaded file leaves the queue and is deleted.
 */
public class LogUploader {
    public final Context context;
    public final List<UploadItem> pendingItems = new ArrayList<>();
    public long taskTime;

    public LogUploader(Context context) {
        this.context = context;
    }

    public static Context getContext(LogUploader uploader) {
        return uploader.context;
    }

    public static List<UploadItem> getPendingItems(LogUploader uploader) {
        return uploader.pendingItems;
    }

    public static void setTaskTime(LogUploader uploader, long time) {
        uploader.taskTime = time;
    }

    /** Runs a task on the caller's thread: collection, then its finish step. */
    public void runTask(Task task) {
        taskTime = System.currentTimeMillis();
        task.run();
        task.finish();
    }

    /** Uploads the queued files; returns how many were sent. */
    public int upload() {
        int sent = 0;
        for (Iterator<UploadItem> it = pendingItems.iterator(); it.hasNext(); ) {
            UploadItem item = it.next();
            try {
                byte[] data = Files.readAllBytes(item.file.toPath());
                if (item.compress) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                        gz.write(data);
                    }
                    data = out.toByteArray();
                }
                String url = Uri.parse(AppConfig.serverUrl + "/api/v2/log/upload").buildUpon()
                        .appendQueryParameter("tag", item.tag).appendQueryParameter("label", item.label)
                        .appendQueryParameter("gzip", item.compress ? "1" : "0").build().toString();
                if (HttpClientUtil.request(url, "POST", data, "application/octet-stream") != null) {
                    item.file.delete();
                    it.remove();
                    sent++;
                }
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
        return sent;
    }

    /** A collection step: run gathers, finish queues what was gathered. */
    public abstract class Task {
        public abstract void run();

        public abstract void finish();
    }

    public class UploadItem {
        public final String tag;
        public final String label;
        public final File file;
        public final boolean compress;

        public UploadItem(String tag, String label, File file, boolean compress) {
            this.tag = tag;
            this.label = label;
            this.file = file;
            this.compress = compress;
        }
    }
}
