package unnamed;

import android.util.Base64;

/** Base64 forms used for stored keys and values. */
public class EncodeUtil {
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] encodeBytes(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
