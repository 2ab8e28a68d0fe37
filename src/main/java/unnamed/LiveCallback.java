package unnamed;

/** The result of a live call. */
public interface LiveCallback {
    void onResult(boolean result);
}
