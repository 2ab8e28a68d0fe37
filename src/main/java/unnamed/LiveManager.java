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

    // IM: a group's live switch ("1" lives allowed), kept on the IM server, and its playback page
    private final java.util.Map<String, String> liveStates = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.List<LiveCallback>> liveListeners = new java.util.concurrent.ConcurrentHashMap<>();

    public static LiveManager get() {
        return instance;
    }

    public String getLiveState(String groupId) {
        return liveStates.get(groupId);
    }

    public void addLiveListener(String groupId, LiveCallback callback) {
        liveListeners.computeIfAbsent(groupId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(callback);
    }

    /** Sets the switch on the server; the callback and the group's listeners hear the result. */
    public void setLiveAllow(final String groupId, final String state, final LiveCallback callback) {
        final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(() -> {
            ApiResult result = ServerApi.post("/api/im/group/live_allow", "groupid", groupId, "state", state,
                    "operator", com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber());
            final boolean ok = result.isSuccess();
            if (ok) {
                liveStates.put(groupId, state);
            }
            handler.post(() -> {
                if (callback != null) {
                    callback.onResult(ok);
                }
                for (LiveCallback listener : liveListeners.getOrDefault(groupId, java.util.Collections.emptyList())) {
                    listener.onResult(ok);
                }
            });
        }).start();
    }

    /** Opens the group's live playback page (AppConfig.LIVE_WEB_URL). */
    public void openPlayback(String groupId) {
        android.content.Context context = com.ralreno.oncon.application.MyApplication.getInstance();
        android.content.Intent intent = new android.content.Intent(context, com.ralreno.oncon.activity.WebViewActivity.class);
        intent.putExtra("url", AppConfig.LIVE_WEB_URL + "?groupid=" + groupId);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
