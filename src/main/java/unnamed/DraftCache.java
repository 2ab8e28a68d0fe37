package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** Unsent message drafts, by conversation id. */
public class DraftCache {
    public static final ConcurrentHashMap<String, String> drafts = new ConcurrentHashMap<>();

    public static void clear() {
        drafts.clear();
    }
}
