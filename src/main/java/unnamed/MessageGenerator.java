package unnamed;

/** Builds the push message for an outgoing one. */
public interface MessageGenerator {
    BaseMessage generate(OutgoingMessage message);
}
