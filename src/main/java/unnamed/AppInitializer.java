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

    // live: the IM message handler the live screens listen on, and group text sending
    /** Delivers received and sent IM messages to their listeners. */
    public static class MessageHandler {
        private final java.util.List<com.ralreno.oncon.api.SIXmppReceiveMessageListener> received =
                new java.util.concurrent.CopyOnWriteArrayList<>();
        private final java.util.List<com.ralreno.oncon.api.SIXmppSendMessageListener> sent =
                new java.util.concurrent.CopyOnWriteArrayList<>();

        public void addReceivedMessageListener(com.ralreno.oncon.api.SIXmppReceiveMessageListener l) {
            received.add(l);
        }

        public void removeReceivedMessageListener(com.ralreno.oncon.api.SIXmppReceiveMessageListener l) {
            received.remove(l);
        }

        public void addSendMessageListener(com.ralreno.oncon.api.SIXmppSendMessageListener l) {
            sent.add(l);
        }

        public void removeSendMessageListener(com.ralreno.oncon.api.SIXmppSendMessageListener l) {
            sent.remove(l);
        }

        /** A message arrived in the conversation `from` (a group id for group messages). */
        public void onReceived(String from, com.ralreno.oncon.api.SIXmppMessage message) {
            java.util.HashMap<String, String> values = com.ralreno.oncon.api.core.im.core.OnconIMMessage.parseExtMsg(message.textContent);
            if (values.containsKey("confno")) {
                // a conference push, not a chat message
                ConfManager.onPush(values);
                return;
            }
            AppEngine.getInstance().addGroupMessage(from, message);
            for (com.ralreno.oncon.api.SIXmppReceiveMessageListener l : received) {
                l.receiveMessage(from, message);
            }
            // a live's start/end, op and share messages also go to the live screens' listeners
            if (values.containsKey("liveId")) {
                for (Object l : com.ralreno.oncon.application.MyApplication.getInstance().getListeners("LISTENER_IM_LIVE_OP").toArray()) {
                    ((LiveMessageListener) l).onMessage(values);
                }
            }
        }

        public void onSent(com.ralreno.oncon.api.SIXmppMessage message) {
            AppEngine.getInstance().addGroupMessage(message.to, message);
            for (com.ralreno.oncon.api.SIXmppSendMessageListener l : sent) {
                l.statusChanged(message);
            }
        }
    }

    private static final AppInitializer instance = new AppInitializer();
    private final MessageHandler messageHandler = new MessageHandler();

    public static AppInitializer get() {
        return instance;
    }

    public static AppInitializer getInstance() {
        return instance;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Sends text to a group or a user through the IM server; an extend message (|||type=59/60/61)
     * keeps its live kind. The message shows at once as a draft and its status follows the reply.
     */
    public com.ralreno.oncon.api.SIXmppMessage sendMessage(String to, String text) {
        String type = com.ralreno.oncon.api.core.im.core.OnconIMMessage.parseExtMsg(text).get("type");
        com.ralreno.oncon.api.SIXmppMessage.ContentType kind = "59".equals(type)
                ? com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END
                : "60".equals(type) ? com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_LIVE_OP
                : "61".equals(type) ? com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_LIVE_OP_61
                : com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_TEXT;
        com.ralreno.oncon.api.SIXmppMessage message = com.ralreno.oncon.api.core.im.manager.MsgSender.getInstance()
                .createMessage(to, kind, com.ralreno.oncon.api.SIXmppThreadInfo.Type.GROUP);
        message.textContent = text;
        message.status = com.ralreno.oncon.api.SIXmppMessage.SendStatus.STATUS_DRAFT;
        messageHandler.onSent(message);
        new Thread(() -> {
            ApiResult result = ServerApi.post("/api/im/message/send", "id", message.id, "from", message.from, "to", to,
                    "type", kind.name(), "text", text, "time", String.valueOf(message.time));
            message.status = result.isSuccess() ? com.ralreno.oncon.api.SIXmppMessage.SendStatus.STATUS_SENT
                    : com.ralreno.oncon.api.SIXmppMessage.SendStatus.STATUS_ERROR;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> messageHandler.onSent(message));
        }, "im-send").start();
        return message;
    }

    /** The group's last message about the live. */
    public com.ralreno.oncon.api.SIXmppMessage getLastMessage(String groupId, String liveId) {
        java.util.List<com.ralreno.oncon.api.SIXmppMessage> list = AppEngine.getInstance().getGroupMessages(groupId);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (liveId != null && liveId.equals(com.ralreno.oncon.api.core.im.core.OnconIMMessage
                    .parseExtMsg(list.get(i).textContent).get("liveId"))) {
                return list.get(i);
            }
        }
        return null;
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
