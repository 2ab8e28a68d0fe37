package unnamed;

/** Base of the component callbacks. */
public interface ValueCallback {
}
