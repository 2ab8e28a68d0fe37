package unnamed;

/** Takes the device off the push service at logout. */
public class PushRegistrar {
    public static void unregister() {
        PushManager.getInstance().stop();
    }
}
