/*
 * Holds two process-wide mutable switches; debug output starts off and verbose starts on.
 */
package unnamed;

public final class Flags {
    public static boolean debugEnabled = false;
    public static boolean verbose = true;
}
