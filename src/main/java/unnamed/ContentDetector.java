package unnamed;

/** Recognises conference invites (fields confid, name) by their extension header. */
public class ContentDetector {
    public static final String CONF_INVITE_PREFIX = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=31|||";

    public static boolean isConfInviteMsg(String text) {
        return text != null && text.startsWith(CONF_INVITE_PREFIX);
    }
}
