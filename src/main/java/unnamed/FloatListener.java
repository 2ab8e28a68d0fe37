/*
 * Callbacks for a float's lifecycle. FloatWindow calls onShow, onHide and onDismiss.
 */
package unnamed;

/** The float's events. */
public interface FloatListener {
    void onStart();

    void onMove(int x, int y);

    void onHide();

    void onClick();

    void onEnd();

    void onShow();

    void onDismiss();
}
