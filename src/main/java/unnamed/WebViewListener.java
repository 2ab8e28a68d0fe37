package unnamed;

/** A web screen that closes when the app returns to its main screen. */
public interface WebViewListener {
    void onClose();
}
