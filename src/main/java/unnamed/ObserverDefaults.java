/*
 * Provides empty static default bodies for the connection-change and track callbacks of
 * PeerConnection.Observer. Each takes the observer as its first argument and is marked callable
 * from native code.
 */
package unnamed;

import org.webrtc.CalledByNative;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;

public final class ObserverDefaults {

    @CalledByNative("Observer")
    public static void $default$onConnectionChange(PeerConnection.Observer observer, PeerConnection.PeerConnectionState state) {
    }

    @CalledByNative("Observer")
    public static void $default$onTrack(PeerConnection.Observer observer, RtpTransceiver rtpTransceiver) {
    }
}
