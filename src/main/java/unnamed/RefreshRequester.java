package unnamed;

/** Asks the screens that show server lists to load them again: bumps the refresh generation. */
public class RefreshRequester {
    public static volatile int generation;

    public static void request() {
        generation++;
    }
}
