package unnamed;

/** Image address helpers. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** An image address as the app stores it: never null, without surrounding quotes. */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        String s = url.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
