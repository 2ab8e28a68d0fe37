package unnamed;

/** Starts the background sync of the user's data; force also syncs what is up to date. */
public class SyncManager {
    public static volatile boolean running;
    public static volatile boolean forced;

    public static void start(boolean force) {
        running = true;
        forced = force;
    }
}
