package unnamed;

/**
 * The app's IM engine: the connection session of the signed-in user and the contacts it knows.
 */
public class AppEngine {
    /** The IM connection of the signed-in user. */
    public static class Session {
        private volatile boolean connected;

        public boolean isConnected() {
            return connected;
        }

        public void connect() {
            connected = true;
        }

        public void disconnect() {
            connected = false;
        }
    }

    private static final AppEngine instance = new AppEngine();
    private static final Session session = new Session();
    private final ContactManager contactManager = new ContactManager();

    public static AppEngine getInstance() {
        return instance;
    }

    public static AppEngine get() {
        return instance;
    }

    public static Session getSession() {
        return session;
    }

    public static boolean isConnected() {
        return session.isConnected();
    }

    public ContactManager getContactManager() {
        return contactManager;
    }

    // live: the groups and their messages as the live screens read them
    private final java.util.Map<String, com.ralreno.oncon.api.SIXmppGroupInfo> groupInfos =
            new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.List<com.ralreno.oncon.api.SIXmppMessage>> groupMessages =
            new java.util.concurrent.ConcurrentHashMap<>();

    public com.ralreno.oncon.api.SIXmppGroupInfo getGroupInfo(String groupId) {
        return groupId == null ? null : groupInfos.get(groupId);
    }

    public java.util.Collection<com.ralreno.oncon.api.SIXmppGroupInfo> getGroupInfos() {
        return groupInfos.values();
    }

    public void putGroupInfo(com.ralreno.oncon.api.SIXmppGroupInfo info) {
        groupInfos.put(info.groupId, info);
    }

    public java.util.List<com.ralreno.oncon.api.SIXmppMessage> getGroupMessages(String groupId) {
        return groupId == null ? new java.util.ArrayList<>() : groupMessages.computeIfAbsent(groupId,
                k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    public void addGroupMessage(String groupId, com.ralreno.oncon.api.SIXmppMessage message) {
        if (groupId != null) {
            getGroupMessages(groupId).add(message);
        }
    }
}
