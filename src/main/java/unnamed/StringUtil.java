package unnamed;

import java.util.ArrayList;
import java.util.List;

/** String helpers of the app. */
public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** The text cut into pieces of the given length from its start; the last may be shorter. */
    public static List<String> splitByLength(String s, int length) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < s.length(); i += length) {
            parts.add(s.substring(i, Math.min(s.length(), i + length)));
        }
        return parts;
    }

    /** null becomes "", other values are trimmed. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** Drops spaces and dashes and a leading +86 / 0086 country code from a mobile number. */
    public static String formatMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String m = mobile.replace(" ", "").replace("-", "");
        if (m.startsWith("+86")) {
            m = m.substring(3);
        } else if (m.startsWith("0086")) {
            m = m.substring(4);
        }
        return m;
    }

    // live: text put into a message's JSON, null as empty
    public static String escapeText(String s) {
        return s == null ? "" : s;
    }

    // IM
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An http(s) address ending in an image extension. */
    public static boolean isImageUrl(String s) {
        return s != null && s.matches("(?i)https?://\\S+\\.(png|jpe?g|gif|bmp|webp)(\\?\\S*)?");
    }
}
