package unnamed;

/**
 * Told what the push server answered for a built message: the message as the server kept it, or
 * null when it was not sent.
 */
public interface MessageEvent {
    void onDispatched(BaseMessage message);
}
