package unnamed;

/** Checks on message text; instant-meeting (video conference) notices by their extension header. */
public class TextChecker {
    /** Null, empty or only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static final String VIDEO_CONF_PREFIX = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=30|||";

    public static boolean isVideoConfMsg(String text) {
        return text != null && text.startsWith(VIDEO_CONF_PREFIX);
    }
}
