/*
 * Holds two flags for a lazily created singleton, uploading and paused, which the methods set and
 * read.
 */
package unnamed;

/** The location upload of the signed-in user. */
public class LocationManager {
    private static LocationManager instance;
    private volatile boolean uploading;
    private volatile boolean paused;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Returns false, without creating the instance, when getInstance has never been called.
     */
    public static synchronized boolean isRunning() {
        return instance != null && instance.uploading;
    }

    public void startUpload() {
        uploading = true;
        // Starting an upload also clears a previous pause.
        paused = false;
    }

    public void stopUpload() {
        uploading = false;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }
}
