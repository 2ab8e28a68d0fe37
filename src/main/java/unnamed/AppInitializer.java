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

    // IM: the IM client (the manager) as the screens reach it, and the message search page
    private static final AppInitializer instance = new AppInitializer();

    public static AppInitializer get() {
        return instance;
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public ImManager getClient() {
        return getManager();
    }

    public ImManager getXmppManager() {
        return getManager();
    }

    /** Opens the message search page (AppConfig.SEARCH_MSG_URL) for a conversation. */
    public static void openMessageSearch(android.content.Context context, String threadId,
            com.ralreno.oncon.api.SIXmppThreadInfo.Type type) {
        android.content.Intent intent = new android.content.Intent(context, com.ralreno.oncon.activity.WebViewActivity.class);
        intent.putExtra("url", AppConfig.SEARCH_MSG_URL + (AppConfig.SEARCH_MSG_URL.contains("?") ? "&" : "?")
                + "id=" + threadId + "&type=" + type.name().toLowerCase());
        context.startActivity(intent);
    }
}
