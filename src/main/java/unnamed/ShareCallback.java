package unnamed;

/** The outcome of the share sheet. */
public interface ShareCallback {
    void onSuccess();

    void onCancel();
}
