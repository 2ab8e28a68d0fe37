package unnamed;

/** Item keys in the message center's bucket. */
public class MessageKeys {
    public static final String KEY_DATA = "data";
    public static final String KEY_ENTRANCE = "entrance";
}
