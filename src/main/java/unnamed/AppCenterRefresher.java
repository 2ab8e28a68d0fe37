package unnamed;

/** Marks the app-center list stale so that it is fetched again when shown. */
public class AppCenterRefresher {
    public static volatile boolean stale;

    public static void refresh() {
        stale = true;
    }
}
