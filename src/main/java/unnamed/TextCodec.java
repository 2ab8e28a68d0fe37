package unnamed;

import android.util.Base64;

/** Base64 text of the byte fields the conference and live servers send and receive. */
public class TextCodec {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
