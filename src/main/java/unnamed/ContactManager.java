package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The names known for numbers (contacts and group members); a number without one shows as is. */
public class ContactManager {
    private final ConcurrentHashMap<String, String> names = new ConcurrentHashMap<>();

    public void putName(String number, String name) {
        names.put(number, name);
    }

    public String getDisplayName(String number) {
        if (number == null) {
            return "";
        }
        String name = names.get(number);
        return name == null || name.isEmpty() ? number : name;
    }

    // IM
    public String getName(String number) {
        return getDisplayName(number);
    }

    // IM: a member's name in a group
    public String getMemberName(String number, String groupId) {
        return getDisplayName(number);
    }
}
