package unnamed;

/** The result of a live request. */
public interface LiveCallback {
    void onResult(boolean result);
}
