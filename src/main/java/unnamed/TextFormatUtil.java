package unnamed;

/**
 * Text shortening for titles.
 */
public class TextFormatUtil {
    public static final int TITLE_MAX = 20;

    /**
     * Null is empty; a title longer than TITLE_MAX characters is cut to TITLE_MAX and ends in "...".
     */
    public static String subTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.length() > TITLE_MAX ? title.substring(0, TITLE_MAX) + "..." : title;
    }
}
