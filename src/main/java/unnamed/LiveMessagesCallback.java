package unnamed;

/** The messages of a live. */
public interface LiveMessagesCallback {
    void onMessages(java.util.List<com.ralreno.oncon.api.SIXmppMessage> messages);
}
