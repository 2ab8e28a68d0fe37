package unnamed;

/** A message the app sends. */
public class OutgoingMessage {
    public final String content;

    public OutgoingMessage(String content) {
        this.content = content;
    }
}
