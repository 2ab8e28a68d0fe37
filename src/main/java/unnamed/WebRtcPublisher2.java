/*
 * Streams camera video to a URL through an RtcSessionController and retries after certain errors.
 * PublisherListener records the controller's state code, its latest stats and the video size. On
 * an error it ends and uploads the tracking event, and for three error codes it calls
 * restartPublish. restartPublish stops streaming and schedules a retry on handler after five
 * seconds, using the saved streamUrl. stop sets stopped, clears streamUrl and cancels any pending
 * retry, so the retry path exits; startPublish clears stopped again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.qiniu.droid.rtplayer.QNSize;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.webrtc.publisher.RTCPublishError;
import com.ralreno.webrtc.publisher.RTCPublisher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WebRtcPublisher2 extends BasePublisher {
    private static final String TAG = "WebRtcPublisher";

    public RtcSessionController publisher;
    public StatsSnapshot streamInfo;
    /**
     * Holds the last state code from the listener; startPublish refuses to start while it is 2 or
     * 3.
     */
    public AtomicInteger publishState = new AtomicInteger(0);
    public QNSize videoSize;
    public String publishUrl;
    /**
     * Set by stop and cleared by startPublish; both restartPublish and the queued retry check it
     * first.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * built on a Looper thread, and retries run there.
     */
    public Handler handler = new Handler();
    /**
     * Keeps the latest scheduled retry so cancelReconnect can remove it.
     */
    public Runnable reconnectTask;

    public WebRtcPublisher2(Context context, SurfaceView targetView) {
        super(context, targetView);
        // The watermark filter comes from the saved conference filter preference before the
        // controller is built.
        FilterType filterType = ConferenceController.getWatermarkFilter(MyApplication.getInstance().mPreferencesMan.getConfFilterType());
        publisher = new RtcSessionController(targetView, filterType);
        PublisherListener listener = new PublisherListener();
        publisher.setListener(listener);
    }

    @Override
    public void setResolution(int w, int h) {
        publisher.setResolution(w, h);
    }

    @Override
    public void setBitrate(int lowKbps, int highKbps) {
        publisher.setBitrate(lowKbps, highKbps);
    }

    @Override
    public void resume() {
        Log.debug(TAG, "resume");
        publisher.resume();
    }

    @Override
    public void stop() {
        Log.debug(TAG, "stop");
        // The empty streamUrl also stops a retry that is already running, because the retry bails
        // out on an empty URL.
        stopped.compareAndSet(false, true);
        streamUrl = "";
        publisher.stopStreaming();
        publisher.stopCapture();
        // Cancelling after streaming stops keeps a queued retry from restarting the stream.
        cancelReconnect();
    }

    @Override
    public void switchCamera() {
        Log.debug(TAG, "switchCamera");
        publisher.switchCamera();
    }

    public final void cancelReconnect() {
        Log.debug(TAG, "cancelConnHandler");
        if (handler != null && reconnectTask != null) {
            handler.removeCallbacks(reconnectTask);
        }
    }

    public void restartPublish() {
        if (stopped.get()) {
            Log.debug(TAG, "restartrtmp.willEnd");
            return;
        }

        if (publisher == null) {
            Log.debug(TAG, "restartrtmp.mPublisher is null");
            return;
        }

        // The current stream is stopped and any earlier retry is dropped, so at most one retry is
        // queued at a time.
        publisher.stopStreaming();
        cancelReconnect();
        // While offline, the task calls restartPublish again, adding another 5000 ms wait, until
        // the network returns or stop is called.
        handler.postDelayed(reconnectTask = () -> {
            try {
                if (stopped.get()) {
                    Log.debug(TAG, "willEnd");
                    return;
                }

                if (TextUtils.isEmpty(streamUrl)) {
                    Log.debug(TAG, "url is null");
                    return;
                }

                if (NetworkUtil.isConnected(context)) {
                    // startPublish itself returns early if the state is still 2 or 3.
                    startPublish(streamUrl);
                } else {
                    Log.debug(TAG, "no net");
                    restartPublish(); // reinvoke
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }, 5000L);
    }

    @Override
    public void updateOrientation(int newOrientation, boolean shouldEncode) {
        Log.debug(TAG, "setScreenOrientation." +
                "orientation:" + newOrientation + "," +
                "willEncode:" + shouldEncode);

        // Capture is restarted around the orientation change; encoding resumes only when
        // shouldEncode is true.
        publisher.stopCapture();
        publisher.setScreenOrientation(context, newOrientation);
        publisher.startCapture();
        if (shouldEncode) {
            publisher.startEncoding();
        }
    }

    @Override
    public void release() {
        Log.debug(TAG, "release");
        publisher.release();
    }

    @Override
    public void startPublish(String url) {
        Log.debug(TAG, "start.url:" + url);
        // 3 and 2: already connected or connecting
        if (publishState.get() == 3 ||
                publishState.get() == 2) {
            return;
        }
        streamUrl = url;
        // Clearing stopped lets later errors schedule retries again.
        stopped.compareAndSet(true, false);
        publisher.startStreaming(url);
        // Begins the "meeting_videostream_upload" tracking event that onError later ends.
        tracker.begin("meeting_videostream_upload", url, buildStartParams(""));
    }

    @Override
    public void pause() {
        Log.debug(TAG, "pause");
        publisher.pause();
    }

    @Override
    public void startCamera(CameraController.OpenCallback callback) {
        Log.debug(TAG, "startCamera");
        publisher.startCamera(callback);
    }

    public class PublisherListener implements RTCPublisher.Listener {
        @Override
        public void onStateChanged(int state) {
            publishState.set(state);
        }

        @Override
        public void onEvent(int code, Object extra) {
            Log.info(TAG, "info: " + code + ", " + extra);
            // Code 5 carries a StatsSnapshot and code 2 a QNSize; the casts rely on that pairing.
            if (code == 5) {
                streamInfo = (StatsSnapshot) extra;
            } else if (code == 2) {
                videoSize = (QNSize) extra;
            }
        }

        @Override
        public void onError(RTCPublishError error) {
            // publishUrl receives the error message text.
            publishUrl = error.message;
            String errorMsg = error.code + ":" + error.message;
            Log.debug(TAG, errorMsg);
            tracker.end("meeting_videostream_upload", buildErrorParams(errorMsg));
            ServerConfigManager.upload(tracker);
            // Only 20001, 20004 and 20006 trigger a retry; every other code just ends tracking.
            switch (error.code) {
                case 20001:
                case 20004:
                case 20006:
                    // restart publish
                    restartPublish();
                    break;
                default:
                    break;
            }
        }
    }
}
