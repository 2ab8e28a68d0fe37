package com.qiniu.droid.rtplayer;

/**
 * 20001 no reply from the signalling server, 20002 refused (403), 20003 no such stream (404),
 * 20004 other server error or bad reply, 20005 interrupted, 20006 connection lost (ICE).
 */
public class QNError {
    public final int mCode;
    public final String mDescription;

    public QNError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    @Override
    public String toString() {
        return mCode + ": " + mDescription;
    }
}
