package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;

import java.util.Collections;
import java.util.List;

/** Names of the signed-in user and of message senders, and message ordering. */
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
}
