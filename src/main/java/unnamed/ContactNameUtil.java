package unnamed;

/** Member ids and the names shown for them; an id may carry its IM domain ("number@host"). */
public class ContactNameUtil {
    public static String toPhoneNumber(String id) {
        if (id == null) {
            return "";
        }
        int at = id.indexOf('@');
        return at >= 0 ? id.substring(0, at) : id;
    }

    public static String getDisplayName(String id) {
        return AppEngine.getInstance().getContactManager().getDisplayName(toPhoneNumber(id));
    }

    /** A message's time as shown above it ("" hides the time row). */
    public static String formatTime(String time4show) {
        return time4show == null ? "" : time4show;
    }

    /** A chat-room notice: "name" field (the member) and its "content". */
    public static String getChatroomMsgText(com.ralreno.oncon.api.SIXmppMessage message, ContactManager contacts) {
        java.util.HashMap<String, String> fields = ImMessageUtil.parseFields(message.textContent);
        String name = fields.containsKey("username") ? contacts.getDisplayName(fields.get("username")) : "";
        return name + StringUtil.emptyIfNull(fields.get("content"));
    }

    /** An extension notice: its "content" field, or its "text". */
    public static String getExtendMsgText(com.ralreno.oncon.api.SIXmppMessage message, ContactManager contacts) {
        java.util.HashMap<String, String> fields = ImMessageUtil.parseFields(message.textContent);
        return StringUtil.emptyIfNull(fields.containsKey("content") ? fields.get("content") : fields.get("text"));
    }
}
