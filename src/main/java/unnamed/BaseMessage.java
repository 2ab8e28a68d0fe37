package unnamed;

/** A push message; its type picks the handling. */
public class BaseMessage {
    public final int type;

    public BaseMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
