package unnamed;

/** The voice and live service of the signed-in user: started after login, stopped at logout. */
public class LiveManager {
    private static final LiveManager instance = new LiveManager();
    private volatile boolean running;

    public static LiveManager getInstance() {
        return instance;
    }

    public static void start() {
        instance.running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
