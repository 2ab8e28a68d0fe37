package com.ralreno.webrtc.publisher;

import com.qiniu.droid.rtplayer.QNConfiguration;

import unnamed.PlayRequest;
import unnamed.PublishConfig;

/**
 * Publishes pushed camera frames to a webrtc:// URL. States: 0 idle, 1 init, 2 ready, 3 publishing,
 * 4 stopped, 5 error. Events: 5 stats (StatsSnapshot), 2 video size. Listener calls come on the
 * main looper.
 */
public interface RTCPublisher {
    interface Listener {
        void onStateChanged(int state);

        void onEvent(int code, Object extra);

        void onError(RTCPublishError error);
    }

    void init(PublishConfig config);

    void pushFrame(byte[] data, int width, int height, long timestampNs);

    void setListener(Listener listener);

    void play(PlayRequest request);

    void setConfiguration(QNConfiguration configuration);

    void stop();
}
