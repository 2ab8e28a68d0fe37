package com.qiniu.droid.rtplayer.core;

import com.qiniu.droid.rtplayer.QNError;

/** RtcPlayer's callbacks, made on its handler thread. */
public interface PlayerEventListener {
    void onEvent(PlayerEvent event);

    void onError(QNError error);
}
