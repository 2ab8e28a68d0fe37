package unnamed;

/**
 * The app's IM engine: the connection session of the signed-in user and the contacts it knows.
 */
public class AppEngine {
    /**
     * The IM connection of the signed-in user: while connected, a receiver asks the IM server for
     * the user's messages about once a second and hands each to the message handler on the main
     * thread, in its conversation.
     */
    public static class Session {
        private volatile boolean connected;
        private volatile Thread receiver;

        public boolean isConnected() {
            return connected;
        }

        public synchronized void connect() {
            connected = true;
            if (receiver == null) {
                receiver = new Thread(this::receive, "im-receiver");
                receiver.setDaemon(true);
                receiver.start();
            }
        }

        public synchronized void disconnect() {
            connected = false;
            receiver = null;
        }

        private void receive() {
            while (receiver == Thread.currentThread()) {
                String me = com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber();
                ApiResult result = ServerApi.post("/api/im/message/receive", "user", me);
                if (result.isSuccess() && result.getData() instanceof org.json.JSONArray) {
                    org.json.JSONArray list = (org.json.JSONArray) result.getData();
                    java.util.List<com.ralreno.oncon.api.SIXmppMessage> messages = new java.util.ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            messages.add(SyncHelper.toMessage(list.getJSONObject(i), me));
                        } catch (Exception e) {
                            com.ralreno.core.util.Log.e(e);
                        }
                    }
                    if (!messages.isEmpty()) {
                        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                            // a message to this user is in the sender's conversation, else in the group's
                            for (com.ralreno.oncon.api.SIXmppMessage message : messages) {
                                AppInitializer.getInstance().getMessageHandler()
                                        .onReceived(me.equals(message.to) ? message.from : message.to, message);
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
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

    // IM and live: the user's groups and the messages of each conversation
    private final java.util.concurrent.ConcurrentHashMap<String, ChatGroup> groups =
            new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.concurrent.ConcurrentHashMap<String, java.util.LinkedHashMap<String, com.ralreno.oncon.api.SIXmppMessage>> threads =
            new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Set<String> topThreads = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public ChatGroup findGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public ChatGroup getGroup(String groupId) {
        return findGroup(groupId);
    }

    public com.ralreno.oncon.api.SIXmppGroupInfo getGroupInfo(String groupId) {
        return findGroup(groupId);
    }

    public java.util.Collection<com.ralreno.oncon.api.SIXmppGroupInfo> getGroupInfos() {
        return new java.util.ArrayList<>(groups.values());
    }

    /** Keeps a group the user is in, with its name. */
    public void putGroupInfo(com.ralreno.oncon.api.SIXmppGroupInfo info) {
        obtainGroup(info.groupid).name = info.name;
    }

    /** The group's entry, made when the user has none for it yet. */
    public ChatGroup obtainGroup(String groupId) {
        return groups.computeIfAbsent(groupId, ChatGroup::new);
    }

    public void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    /** Sets one of the user's flags for a group (push, tone, top, save); false for no such group. */
    public boolean updateGroupField(String groupId, String field, String value) {
        ChatGroup group = findGroup(groupId);
        if (group == null) {
            return false;
        }
        switch (field) {
            case "push":
                group.push = value;
                return true;
            case "tone":
                group.tone = value;
                return true;
            case "top":
                group.top = value;
                return true;
            case "save":
                group.save = value;
                return true;
            default:
                return false;
        }
    }

    public void setThreadTop(String threadId, String top, boolean group) {
        if ("1".equals(top)) {
            topThreads.add(threadId);
        } else {
            topThreads.remove(threadId);
        }
    }

    public boolean isThreadTop(String threadId) {
        return topThreads.contains(threadId);
    }

    /** A message's conversation: the group or person it went to when sent, else its sender. */
    public String threadOf(com.ralreno.oncon.api.SIXmppMessage message) {
        boolean toThread = message.sourceType == com.ralreno.oncon.api.SIXmppMessage.SourceType.SEND_MESSAGE
                || groups.containsKey(String.valueOf(message.to));
        return toThread ? message.to : message.from;
    }

    public void saveMessage(com.ralreno.oncon.api.SIXmppMessage message) {
        addGroupMessage(threadOf(message), message);
    }

    /** Saves a message into the conversation threadId (one copy per id). */
    public void addGroupMessage(String threadId, com.ralreno.oncon.api.SIXmppMessage message) {
        if (threadId == null) {
            return;
        }
        java.util.LinkedHashMap<String, com.ralreno.oncon.api.SIXmppMessage> thread =
                threads.computeIfAbsent(threadId, k -> new java.util.LinkedHashMap<>());
        synchronized (thread) {
            thread.put(message.id != null ? message.id : java.util.UUID.randomUUID().toString(), message);
        }
    }

    /** Saves the messages a sync brought, each into its conversation (one copy per id). */
    public void saveSyncMessages(java.util.Map<String, com.ralreno.oncon.api.SIXmppMessage> messages) {
        for (com.ralreno.oncon.api.SIXmppMessage message : messages.values()) {
            saveMessage(message);
        }
    }

    /** A conversation's messages, oldest first. */
    public java.util.ArrayList<com.ralreno.oncon.api.SIXmppMessage> getMessages(String threadId) {
        java.util.ArrayList<com.ralreno.oncon.api.SIXmppMessage> list = new java.util.ArrayList<>();
        java.util.LinkedHashMap<String, com.ralreno.oncon.api.SIXmppMessage> thread = threads.get(threadId);
        if (thread != null) {
            synchronized (thread) {
                list.addAll(thread.values());
            }
        }
        list.sort((a, b) -> Long.compare(a.time, b.time));
        return list;
    }

    public java.util.List<com.ralreno.oncon.api.SIXmppMessage> getGroupMessages(String groupId) {
        return getMessages(groupId);
    }

    public void clearMessages(String threadId) {
        threads.remove(threadId);
    }

    /** Forgets the signed-in user's groups, conversations and pinned chats (logout, exit). */
    public void clearUserData() {
        groups.clear();
        threads.clear();
        topThreads.clear();
    }

    // conference: the engine is ready before the tiles look names up; the IM session carries the
    // conference's signals
    public AppEngine ensureInitialized() {
        getContactManager();
        return this;
    }

    public void initImSession() {
        if (!isConnected()) {
            getSession().connect();
        }
    }

    public boolean isShowMemberName() {
        return true;
    }
}
