/*
 * Treats null, empty and whitespace-only text as empty, e.g. "  " is empty.
 */
package unnamed;

public class StringChecker {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
