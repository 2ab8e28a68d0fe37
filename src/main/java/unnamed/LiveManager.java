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

    // live: the running live known for each group (created here or loaded from the server), the
    // groups' live rights and their listeners
    private final java.util.Map<String, LiveInfo> lives = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.List<LiveCallback>> liveListeners =
            new java.util.concurrent.ConcurrentHashMap<>();

    public static LiveManager get() {
        return instance;
    }

    /** The group's running live: created here (until closed) or as last loaded from the server. */
    public LiveInfo getLive(String groupId) {
        return groupId == null ? null : lives.get(groupId);
    }

    public LiveInfo getLiveInfo(String groupId) {
        return getLive(groupId);
    }

    public void saveLive(LiveInfo live) {
        if (live != null && live.groupId != null) {
            lives.put(live.groupId, live);
        }
    }

    public void removeLive(LiveInfo live) {
        if (live != null && live.groupId != null) {
            lives.remove(live.groupId);
        }
    }

    /** The group's live right as last loaded from the server ("1" may start lives). */
    public String getLiveRight(String groupId) {
        return com.ralreno.oncon.application.MyApplication.getInstance().mPreferencesMan.getGLiveRight(groupId);
    }

    public String getLiveState(String groupId) {
        return getLiveRight(groupId);
    }

    /** Stores the group's live right on the server; on success the group's listeners are told. */
    public void setLiveAllow(final String groupId, String right, final LiveCallback callback) {
        new com.ralreno.oncon.app.live.LiveController(com.ralreno.oncon.application.MyApplication.getInstance())
                .saveLiveRight(groupId, right, new LiveCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        java.util.List<LiveCallback> list = liveListeners.get(groupId);
                        if (result && list != null) {
                            for (LiveCallback listener : list) {
                                listener.onResult(true);
                            }
                        }
                    }
                });
    }

    public void addLiveListener(String groupId, LiveCallback callback) {
        liveListeners.computeIfAbsent(groupId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(callback);
    }

    /** The group's past lives. */
    public void openPlayback(String groupId) {
        new com.ralreno.oncon.app.live.LiveController(com.ralreno.oncon.application.MyApplication.getInstance())
                .openLiveList(groupId);
    }

    /** A start/end message (type 59) that starts a live: subType 1. */
    public static boolean isStartMessage(java.util.Map<String, String> params) {
        return "1".equals(params.get("subType"));
    }

    /** A start/end message that ends a live: subType 2. */
    public static boolean isEndMessage(java.util.Map<String, String> params) {
        return "2".equals(params.get("subType"));
    }
}
