/*
 * Implements BasePublisher over an RTMP StreamPublisher, created on first use with the watermark
 * filter for the stored conference filter type. Each control call goes to that publisher.
 * startPublish opens a "meeting_videostream_upload" span on the tracker, and any RTMP error closes
 * it with the error message and uploads it. stop halts encoding and pauses the camera but keeps
 * the publisher, while release shuts it down so the next call builds a fresh one.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import com.ralreno.oncon.application.MyApplication;

import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsEncoder;

/** The camera published over RTMP (members that are not the host), with the chosen filter. */
public class RtmpPublisher extends BasePublisher {
    public StreamPublisher publisher;

    public RtmpPublisher(Context context, SurfaceView targetView) {
        super(context, targetView);
    }

    private StreamPublisher publisher() {
        if (publisher == null) {
            // The filter type is read from preferences only when the publisher is built, so a
            // later change takes effect only after release.
            publisher = new StreamPublisher(targetView, ConferenceController.getWatermarkFilter(
                    MyApplication.getInstance().mPreferencesMan.getConfFilterType()));
            publisher.createEncoder(new SrsEncodeHandler(null));
            publisher.setFlvOutput(new StreamSink(new StreamSink.Callback() {
                public void onRtmpConnecting(String msg) { }
                public void onRtmpConnected(String msg) { }
                public void onPublishStart() { }
                public void onRtmpVideoStreaming() { }
                public void onBitrateChanged(double bitrate) { }
                public void onFpsChanged(double fps) { }
                public void onBandwidth(double bandwidth) { }
                public void onRtmpStopped() { }
                public void onRtmpDisconnected() { }
                public void onRtmpSocketException(java.net.SocketException e) { onThrowable(e); }
                public void onRtmpIOException(java.io.IOException e) { onThrowable(e); }
                public void onRtmpIllegalArgumentException(IllegalArgumentException e) { onThrowable(e); }
                public void onRtmpIllegalStateException(IllegalStateException e) { onThrowable(e); }
                public void onThrowable(Throwable e) {
                    // Socket, IO, argument and state errors all end up here, so each one ends the
                    // upload span with its message and uploads the tracker.
                    tracker.end("meeting_videostream_upload", buildErrorParams(String.valueOf(e.getMessage())));
                    ServerConfigManager.upload(tracker);
                }
            }));
        }
        return publisher;
    }

    @Override
    public void setResolution(int width, int height) {
        publisher().setPreviewSize(width, height);
    }

    @Override
    public void setBitrate(int lowKbps, int highKbps) {
        // The encoder bitrate is a static field in bits per second, shared by every SrsEncoder:
        // 800 kbps sets it to 800000.
        SrsEncoder.vBitrate = highKbps * 1000;
    }

    @Override
    public void startCamera(CameraController.OpenCallback callback) {
        publisher().setCameraCallback(callback);
    }

    @Override
    public void startPublish(String url) {
        streamUrl = url;
        tracker.begin("meeting_videostream_upload", url, buildStartParams(""));
        publisher().startPublish(url);
    }

    @Override
    public void updateOrientation(int orientation, boolean shouldEncode) {
    }

    @Override
    public void switchCamera() {
        publisher().switchCamera();
    }

    @Override
    public void pause() {
        publisher().pauseCamera();
    }

    @Override
    public void resume() {
        publisher().setCameraCallback(null);
    }

    @Override
    public void stop() {
        // Without a built publisher there is nothing to stop, so stop does not create one.
        if (publisher != null) {
            publisher.stopEncode();
            // the camera is closed too, so opening it again calls back
            publisher.pauseCamera();
        }
    }

    @Override
    public void release() {
        if (publisher != null) {
            publisher.shutdown();
            // Cleared so that the next call through publisher() builds a new instance instead of
            // reusing the shut-down one.
            publisher = null;
        }
    }
}
