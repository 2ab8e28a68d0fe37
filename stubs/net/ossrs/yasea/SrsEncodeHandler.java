// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
package net.ossrs.yasea;

import android.os.Handler;
import android.os.Looper;

/** Carries the encoder's events to its listener on the main looper. */
public class SrsEncodeHandler extends Handler {
    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);

        void onEncodeThrowable(Throwable e);
    }

    public final SrsEncodeListener listener;

    public SrsEncodeHandler(SrsEncodeListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }
}
