/*
 * Receives player messages through onEvent and a pause notification through onPause.
 */
package unnamed;

public interface ResponseHandler {

    void onEvent(PlayerMessage message);

    void onPause();
}
