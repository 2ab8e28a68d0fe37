/*
 * Runs the WebRTC side of conference video. The constructor sets up an RtcPublisherImpl with the
 * "QNPlayConfStat" option set to 3000, then starts PreviewManager's filtered preview on the view,
 * whose frames arrive in onFrame. Each frame is converted from packed RGBA to NV21 and pushed to
 * the publisher, but only while capturing and encoding are both on and the publisher state is 2 or
 * 3. startStreaming begins publishing to a URL, and release stops it and frees the connection and
 * the shared preview.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import com.qiniu.droid.rtplayer.QNConfiguration;
import com.ralreno.webrtc.publisher.RTCPublisher;

import java.nio.IntBuffer;

/**
 * The conference's WebRTC camera session: the filtered camera preview (PreviewManager's renderer
 * on the view) feeds its frames, turned into NV21, to an RtcPublisherImpl while encoding and
 * while the stream is ready or publishing.
 */
public class RtcSessionController {
    public final Context context;
    public final CameraPreviewRenderer camera;
    public final RtcPublisherImpl publisher;
    public volatile boolean capturing = true;
    public volatile boolean encoding = true;
    /**
     * Resolution and bitrate are only stored here; outgoing frames take their size from
     * CameraController's preview size.
     */
    public int outputWidth;
    public int outputHeight;
    public int lowKbps;
    public int highKbps;

    public RtcSessionController(SurfaceView targetView, FilterType filterType) {
        context = targetView.getContext();
        publisher = new RtcPublisherImpl(context);
        publisher.init(new PublishConfig());
        QNConfiguration configuration = new QNConfiguration();
        configuration.setConfigure("QNPlayConfStat", 3000L);
        publisher.setConfiguration(configuration);
        PreviewManager.getInstance().init(context);
        PreviewManager.getInstance().attachPreview(targetView, this::onFrame);
        camera = PreviewManager.getInstance().getRenderer();
        camera.setFilterType(filterType);
        camera.startPreview();
    }

    public void setListener(RTCPublisher.Listener listener) {
        publisher.setListener(listener);
    }

    public void setResolution(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setBitrate(int lowKbps, int highKbps) {
        this.lowKbps = lowKbps;
        this.highKbps = highKbps;
    }

    public void startCamera(CameraController.OpenCallback callback) {
        capturing = true;
        camera.openCamera(callback);
    }

    public void startCapture() {
        capturing = true;
        camera.openCamera(null);
    }

    public void stopCapture() {
        capturing = false;
        camera.releaseCamera();
    }

    public void startEncoding() {
        encoding = true;
    }

    public void pause() {
        encoding = false;
    }

    public void resume() {
        encoding = true;
    }

    public void switchCamera() {
        camera.switchCamera(null);
    }

    public void setScreenOrientation(Context context, int orientation) {
        CameraController.getInstance().setScreenOrientation(context, orientation);
    }

    public void startStreaming(String url) {
        PlayRequest request = new PlayRequest(url);
        request.setPlainHttp(AppConfig.rtcPlainHttp);
        publisher.play(request);
    }

    public void stopStreaming() {
        publisher.stop();
    }

    public void release() {
        publisher.stop();
        publisher.connection.release();
        PreviewManager.getInstance().release();
    }

    /** A preview frame (one RGBA int per pixel, the preview's size) goes out as NV21. */
    public void onFrame(IntBuffer frame) {
        // Frames are dropped while encoding is paused, while the camera is stopped, or until the
        // publisher reaches state 2 or 3.
        if (!capturing || !encoding || (publisher.state != 2 && publisher.state != 3)) {
            return;
        }
        CameraController holder = CameraController.getInstance();
        int width = holder.getPreviewWidth();
        int height = holder.getPreviewHeight();
        int[] rgba = frame.array();
        // A buffer smaller than the preview size would overrun the loops below, so the frame is
        // skipped.
        if (rgba.length < width * height) {
            return;
        }
        // NV21 is a full-size Y plane followed by interleaved V,U pairs at quarter resolution:
        // 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rgba[y * width + x];
                int r = (pixel >>> 24) & 0xff;
                int g = (pixel >>> 16) & 0xff;
                int b = (pixel >>> 8) & 0xff;
                // This is BT.601 limited-range luma; white (255,255,255) gives
                // ((220*255+128)>>8)+16 = 235.
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // One V,U pair is written per 2x2 block, taken from its top-left pixel. Each
                    // chroma row holds width/2 pairs, so chroma row y/2 starts at width*(y/2). For
                    // example, width 4, height 2, x=2, y=0 gives index 8+0+2 = 10.
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        publisher.pushFrame(nv21, width, height, System.nanoTime());
    }
}
