// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioTrack extends MediaStreamTrack {
    private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
    public volatile double volume = 1.0;

    AudioTrack(String id) {
        super(id, "audio");
    }

    public void addSink(AudioSink sink) {
        sinks.add(sink);
    }

    public void removeSink(AudioSink sink) {
        sinks.remove(sink);
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /** 10 ms of 48 kHz stereo 16-bit audio (silence) arrives on this track. */
    void deliver() {
        if (disposed) {
            return;
        }
        frames++;
        bytes += 160;
        if (enabled()) {
            for (AudioSink sink : sinks) {
                sink.onData(ByteBuffer.allocate(1920), 16, 48000, 2, 480);
            }
        }
    }
}
