/*
 * Moves RTMP publishing events from whatever thread raises them onto the main looper, where each
 * notify method posts one matching call to the callback. Events reach the callback in the order
 * they were posted, and exceptions are handed over as objects instead of being thrown.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

/** Carries the RTMP muxer's events to its callback on the main looper. */
public class StreamSink extends Handler {
    /**
     * Every method runs on the main thread, so it may update views, and slow work there holds up
     * the UI.
     */
    public interface Callback {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onPublishStart();

        void onRtmpVideoStreaming();

        void onBitrateChanged(double bitrate);

        void onFpsChanged(double fps);

        void onBandwidth(double bandwidth);

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onThrowable(Throwable e);
    }

    public final Callback callback;

    public StreamSink(Callback callback) {
        // Bound to the main looper whichever thread creates the sink.
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    public void notifyRtmpConnecting(String msg) {
        // The message is captured now and delivered later; the notify call returns at once without
        // waiting for the callback.
        post(() -> callback.onRtmpConnecting(msg));
    }

    public void notifyRtmpConnected(String msg) {
        post(() -> callback.onRtmpConnected(msg));
    }

    public void notifyPublishStart() {
        post(callback::onPublishStart);
    }

    public void notifyRtmpVideoStreaming() {
        post(callback::onRtmpVideoStreaming);
    }

    public void notifyRtmpVideoBitrateChanged(double bitrate) {
        // The value is passed on unchanged to onBitrateChanged.
        post(() -> callback.onBitrateChanged(bitrate));
    }

    public void notifyRtmpVideoFpsChanged(double fps) {
        post(() -> callback.onFpsChanged(fps));
    }

    public void notifyRtmpStopped() {
        post(callback::onRtmpStopped);
    }

    public void notifyRtmpDisconnected() {
        post(callback::onRtmpDisconnected);
    }

    public void notifyRtmpSocketException(SocketException e) {
        post(() -> callback.onRtmpSocketException(e));
    }

    public void notifyRtmpIOException(IOException e) {
        post(() -> callback.onRtmpIOException(e));
    }
}
