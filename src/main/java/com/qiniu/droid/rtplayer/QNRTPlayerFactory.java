/*
 * Each call returns a new RTPlayerImpl built on the given context, typed as a QNRTPlayer.
 */
package com.qiniu.droid.rtplayer;

import android.content.Context;

import com.qiniu.droid.rtplayer.core.RTPlayerImpl;

public class QNRTPlayerFactory {
    public static QNRTPlayer createQNRTPlayer(Context context) {
        return new RTPlayerImpl(context);
    }
}
