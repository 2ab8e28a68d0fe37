package unnamed;

/** What the push client asks of the app: its token, and sending a message. */
public interface ClientBridge {
    String getToken();

    void dispatch(OutgoingMessage message, MessageEvent event, MessageGenerator generator);
}
