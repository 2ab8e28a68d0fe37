package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the Weex image adapters' load tasks on the main thread and keeps the load record of each
 * image URL.
 */
public class ImageTaskManager {
    public static ImageTaskManager instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, ImageLoadRecord> imageLoadRecords = new ConcurrentHashMap<String, ImageLoadRecord>();

    public static synchronized ImageTaskManager getInstance() {
        if (instance == null) {
            instance = new ImageTaskManager();
        }
        return instance;
    }

    public void post(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public Map<String, ImageLoadRecord> getImageLoadRecords() {
        return imageLoadRecords;
    }
}
