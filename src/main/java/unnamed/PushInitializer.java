package unnamed;

/** Starts the push channels for the signed-in user once the app's push manager is set up. */
public class PushInitializer {
    public static void init() {
        PushManager.getInstance().start();
    }
}
