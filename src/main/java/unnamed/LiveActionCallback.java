package unnamed;

/** The result of an action on a live (0: delete). */
public interface LiveActionCallback {
    void onAction(int action, boolean result);
}
