package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** User details fetched in this session, by user id. */
public class UserCache {
    public static final ConcurrentHashMap<String, String> users = new ConcurrentHashMap<>();

    public static void clear() {
        users.clear();
    }
}
