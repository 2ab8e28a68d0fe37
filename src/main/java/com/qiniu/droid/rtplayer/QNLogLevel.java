package com.qiniu.droid.rtplayer;

/** In the order of WebRTC's Logging.Severity, which the player maps by ordinal. */
public enum QNLogLevel {
    VERBOSE, INFO, WARNING, ERROR, NONE
}
