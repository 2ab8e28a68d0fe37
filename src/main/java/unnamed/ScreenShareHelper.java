package unnamed;

import android.content.Context;

/**
 * The screen capture's state across the conference screen: whether a capture runs, and who is
 * told when the capture permission is ready.
 */
public class ScreenShareHelper {
    public interface Callback {
        void onReady();
    }

    private static Callback callback;
    private static boolean running;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /** The capture permission was granted: the screen waiting for it may share now. */
    public static void onReady() {
        running = true;
        if (callback != null) {
            callback.onReady();
        }
    }

    public static boolean isRunning() {
        return running;
    }

    public static void stop(Context context) {
        running = false;
    }
}
