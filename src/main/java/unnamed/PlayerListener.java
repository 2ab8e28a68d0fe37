package unnamed;

import com.ralreno.webrtc.publisher.RTCPublishError;

/** WebRtcPublisher's callbacks, made on its handler thread. */
public interface PlayerListener {
    void onMessage(Message2 message);

    void onError(RTCPublishError error);
}
