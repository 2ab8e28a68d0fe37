package unnamed;

/** A live-op message (its |||key=value content). */
public interface LiveMessageListener {
    void onMessage(java.util.HashMap<String, String> contentMap);
}
