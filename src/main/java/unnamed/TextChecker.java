package unnamed;

/** Checks on message text. */
public class TextChecker {
    /** Null, empty or only white space. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
