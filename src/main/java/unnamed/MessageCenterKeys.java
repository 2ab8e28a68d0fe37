package unnamed;

/** Module key of the message center. */
public class MessageCenterKeys {
    public static final String KEY = "messageCenter";
}
