package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The stored form of a gesture-lock pattern: Base64 of its text; "" stays "". */
public class LockPatternCodec {
    public static String encode(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(pattern.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A value that is not Base64 is returned as it was stored. */
    public static String decode(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return stored;
        }
    }
}
