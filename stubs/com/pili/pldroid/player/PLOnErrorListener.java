// Stand-in for PLDroidPlayer (com.pili.pldroid.player), a media engine: only the members the app calls.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int ERROR_CODE_OPEN_FAILED = -2;
    int ERROR_CODE_IO_ERROR = -3;

    boolean onError(int errorCode);
}
