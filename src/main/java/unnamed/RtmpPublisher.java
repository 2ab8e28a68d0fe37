package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import com.ralreno.oncon.application.MyApplication;

import net.ossrs.yasea.SrsEncoder;

/** The camera published over RTMP (members that are not the host), with the chosen filter. */
public class RtmpPublisher extends BasePublisher {
    public StreamPublisher publisher;

    public RtmpPublisher(Context context, SurfaceView targetView) {
        super(context, targetView);
    }

    private StreamPublisher publisher() {
        if (publisher == null) {
            publisher = new StreamPublisher(targetView, ConferenceController.getWatermarkFilter(
                    MyApplication.getInstance().mPreferencesMan.getConfFilterType()));
        }
        return publisher;
    }

    @Override
    public void setResolution(int width, int height) {
        publisher().setPreviewSize(width, height);
    }

    @Override
    public void setBitrate(int lowKbps, int highKbps) {
        SrsEncoder.vBitrate = highKbps * 1000;
    }

    @Override
    public void startCamera(CameraController.OpenCallback callback) {
        publisher().setCameraCallback(callback);
    }

    @Override
    public void startPublish(String url) {
        streamUrl = url;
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
        if (publisher != null) {
            publisher.stopEncode();
        }
    }

    @Override
    public void release() {
        if (publisher != null) {
            publisher.shutdown();
            publisher = null;
        }
    }
}
