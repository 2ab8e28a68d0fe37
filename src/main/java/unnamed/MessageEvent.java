package unnamed;

/** Told when a built message has been dispatched. */
public interface MessageEvent {
    void onDispatched(BaseMessage message);
}
