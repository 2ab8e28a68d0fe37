/*
 * Reports readiness, or a failure with a code, a message and detail text.
 */
package unnamed;

public interface StatusListener {
    void onReady();

    void onError(int code, String message, String detail);
}
