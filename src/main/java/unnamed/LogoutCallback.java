package unnamed;

/** Called when a logout has finished. */
public interface LogoutCallback {
    void finish();
}
