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
}
