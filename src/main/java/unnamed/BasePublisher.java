package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import org.json.JSONObject;

/**
 * A conference camera publisher on a preview view: the stream URL it publishes to, and the
 * statistics record ("meeting_videostream_upload") begun on each start and ended on an error.
 */
public abstract class BasePublisher {
    public final Context context;
    public final SurfaceView targetView;
    public String streamUrl = "";
    public CallReporter tracker = new CallReporter("webrtc");

    public BasePublisher(Context context, SurfaceView targetView) {
        this.context = context;
        this.targetView = targetView;
    }

    public abstract void setResolution(int width, int height);

    public abstract void setBitrate(int lowKbps, int highKbps);

    public abstract void startCamera(CameraController.OpenCallback callback);

    public abstract void startPublish(String url);

    public abstract void updateOrientation(int orientation, boolean shouldEncode);

    public abstract void switchCamera();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void release();

    /** The record's path: the stream and the remark, as JSON. */
    public String buildStartParams(String remark) {
        return toJson("path", streamUrl, "remark", remark);
    }

    /** The record's detail: the stream and the error, as JSON. */
    public String buildErrorParams(String error) {
        return toJson("path", streamUrl, "error", error);
    }

    private static String toJson(String... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            // string values only
        }
        return json.toString();
    }

    // conference: the conference the stream belongs to, and the camera's preview size
    public ConfData confData;

    public void setConfData(ConfData confData) {
        this.confData = confData;
    }

    public void setPreviewResolution(int width, int height) {
        CameraController.getInstance().setPreviewSize2(width, height);
    }
}
