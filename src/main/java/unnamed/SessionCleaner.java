package unnamed;

import android.content.Context;

/** Drops the signed-in session: the token in memory, and with a context the cached user data. */
public class SessionCleaner {
    public static void clear() {
        AppConfig.currentToken = "";
    }

    public static void clear(Context context) {
        clear();
        UserCache.clear();
        DraftCache.clear();
    }
}
