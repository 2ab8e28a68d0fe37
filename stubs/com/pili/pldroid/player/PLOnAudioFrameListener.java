// Stand-in for PLDroidPlayer (com.pili.pldroid.player), a media engine: only the members the app calls.
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts);
}
