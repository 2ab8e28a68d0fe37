package unnamed;

/** Whether the float could be shown (overlay permission). */
public interface FloatPermissionCallback {
    void onSuccess();

    void onFail();
}
