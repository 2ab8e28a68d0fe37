package unnamed;

/** Creates the IM manager at start; reset drops it so the next login builds a new one. */
public class AppInitializer {
    private static volatile ImManager manager;

    public static synchronized void init() {
        if (manager == null) {
            manager = new ImManager();
        }
    }

    public static boolean isReady() {
        return manager != null && manager.getCurrentUser() != null;
    }

    public static synchronized void reset() {
        manager = null;
    }

    public static synchronized ImManager getManager() {
        init();
        return manager;
    }
}
