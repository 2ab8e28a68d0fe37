package unnamed;

/** A push message of type 4098 carrying content for the app to process. */
public class ProcessMessage extends BaseMessage {
    public final String content;

    public ProcessMessage(String content) {
        super(4098);
        this.content = content;
    }
}
