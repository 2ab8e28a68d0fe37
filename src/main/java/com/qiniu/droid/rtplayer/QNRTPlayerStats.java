package com.qiniu.droid.rtplayer;

/** Receive rates over the last stats period: frames per second and bits per second. */
public class QNRTPlayerStats {
    public int frameRate;
    public int videoBitrate;
    public int audioBitrate;

    @Override
    public String toString() {
        return "QNRTPlayerStats{frameRate=" + frameRate + ", videoBitrate=" + videoBitrate
                + ", audioBitrate=" + audioBitrate + "}";
    }
}
