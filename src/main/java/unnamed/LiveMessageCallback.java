package unnamed;

/** A comment the user sent. */
public interface LiveMessageCallback {
    void onMessage(com.ralreno.oncon.api.SIXmppMessage message);
}
