// Stand-in for PLDroidPlayer (com.pili.pldroid.player), a media engine: only the members the app calls.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    /** 200 connected to the server and playing, 10002 audio rendering started, 340 metadata. */
    void onInfo(int what, int extra);
}
