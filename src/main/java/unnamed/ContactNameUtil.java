package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;

import java.util.Collections;
import java.util.List;

/**
 * Names of the signed-in user, of members and of message senders (an id may carry its IM domain,
 * "number@host"), the texts of notices, and message ordering.
 */
public class ContactNameUtil {
    /** The signed-in user as the live server and the IM messages name them (the bound phone). */
    public static String getCurrentUsername() {
        return AccountData.getInstance().getBindphonenumber();
    }

    public static String getCurrentUsername(android.content.Context context) {
        return getCurrentUsername();
    }

    /** Oldest first. */
    public static void sortMessages(List<SIXmppMessage> messages) {
        Collections.sort(messages, (a, b) -> Long.compare(a.time, b.time));
    }

    /** Resolves each sender's display name into the contact manager's cache. */
    public static void fillNames(List<SIXmppMessage> messages) {
        for (SIXmppMessage message : messages) {
            AppEngine.getInstance().getContactManager().getDisplayName(message.from);
        }
    }

    /** A member id without its IM domain ("number@host" gives "number"). */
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
        String name = fields.containsKey("name") ? contacts.getDisplayName(fields.get("name")) : "";
        return name + StringUtil.emptyIfNull(fields.get("content"));
    }

    /** An extension notice: its "content" field, or its "text". */
    public static String getExtendMsgText(com.ralreno.oncon.api.SIXmppMessage message, ContactManager contacts) {
        java.util.HashMap<String, String> fields = ImMessageUtil.parseFields(message.textContent);
        return StringUtil.emptyIfNull(fields.containsKey("content") ? fields.get("content") : fields.get("text"));
    }
}
