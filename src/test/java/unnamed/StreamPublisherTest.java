/*
 * Drives StreamPublisher from camera frames to an RTMP connection on a local ServerSocket and
 * records the StreamSink callbacks as short event labels. The first test checks the
 * connect-to-stream order, the chosen filter and frame drawing, a restart with the same URL after
 * a network change, and an I/O error when the server closes; the second checks that unmuting a
 * publish started muted sends audio.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ossrs.yasea.SrsEncodeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamPublisherTest {
    /**
     * Copy-on-write, so the polling lambdas can read it while callbacks append to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Bandwidth reports add nothing, and the argument, state and throwable callbacks all share the
     * label error.
     */
    private StreamSink.Callback recorder() {
        return new StreamSink.Callback() {
            public void onRtmpConnecting(String msg) { events.add("connecting"); }
            public void onRtmpConnected(String msg) { events.add("connected"); }
            public void onPublishStart() { events.add("publishing"); }
            public void onRtmpVideoStreaming() { events.add("streaming"); }
            public void onBitrateChanged(double bitrate) { events.add("bitrate"); }
            public void onFpsChanged(double fps) { events.add("fps"); }
            public void onBandwidth(double bandwidth) { }
            public void onRtmpStopped() { events.add("stopped"); }
            public void onRtmpDisconnected() { events.add("disconnected"); }
            public void onRtmpSocketException(SocketException e) { events.add("socket error"); }
            public void onRtmpIOException(IOException e) { events.add("io error"); }
            public void onRtmpIllegalArgumentException(IllegalArgumentException e) { events.add("error"); }
            public void onRtmpIllegalStateException(IllegalStateException e) { events.add("error"); }
            public void onThrowable(Throwable e) { events.add("error"); }
        };
    }

    /**
     * Publishers are built the same way in both tests: encoder first, then the FLV output carrying
     * the recorder, preview 640x480 and a portrait 360x640 output.
     */
    private StreamPublisher newPublisher() {
        StreamPublisher publisher = new StreamPublisher(new SurfaceView(RuntimeEnvironment.getApplication()), FilterType.wm_meibai);
        publisher.createEncoder(new SrsEncodeHandler(null));
        publisher.setFlvOutput(new StreamSink(recorder()));
        publisher.setPreviewSize(640, 480);
        publisher.setOutputSize(360, 640);
        publisher.setCameraCallback(null);
        return publisher;
    }

    @Test
    public void publishesFilteredCameraOverRtmpAndRepublishesOnNetworkChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StreamPublisher publisher = newPublisher();
        // Port 0 takes a free port; the socket never calls accept, but connects still complete in
        // its backlog, which is enough for the connected events, and closing it breaks the link.
        ServerSocket rtmpServer = new ServerSocket(0);
        String url = "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/conf1";

        publisher.startPublish(url);
        CameraPreviewRenderer renderer = publisher.camera;
        // Each poll hands the renderer one preview frame, until the frames sent have produced an
        // fps report.
        MediaTests.await("frame rate from sent frames", () -> {
            // the camera delivers a preview frame
            renderer.onFrameAvailable(renderer.surfaceTexture);
            return events.contains("fps");
        });
        assertEquals(List.of("connecting", "connected", "publishing", "streaming"), events.subList(0, 4));
        assertEquals(FilterType.wm_meibai, renderer.filter.type);
        // framesDrawn shows the filter rendered at least once, and the shared CameraController
        // must be previewing.
        assertTrue(renderer.filter.framesDrawn > 0 && CameraController.getInstance().isPreviewing());

        // a network change stops everything and publishes again 5 s later
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network callback registered with the ConnectivityManager is told a network became
        // available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        MediaTests.await("stopped", () -> events.contains("stopped"));
        // Advances the main looper's clock by the 5 s delay so the republish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A second connected event marks exactly one restart.
        MediaTests.await("connected again", () -> Collections.frequency(events, "connected") == 2);
        assertEquals(url, publisher.publishUrl);

        // the server going away is an I/O error
        assertFalse(events.contains("io error"));
        rtmpServer.close();
        MediaTests.await("io error", () -> events.contains("io error"));
        publisher.stopAll();
        publisher.shutdown();
    }

    @Test
    public void unmutingAPublishStartedMutedSendsAudio() throws Exception {
        StreamPublisher publisher = newPublisher();
        ServerSocket rtmpServer = new ServerSocket(0);

        // Muted before startPublish, so audio only flows after the later unmute.
        publisher.setAudioMuted(true);
        publisher.startPublish("rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/conf1");
        MediaTests.await("connected", () -> events.contains("publishing"));
        publisher.setAudioMuted(false);
        MediaTests.await("audio sent", () -> publisher.flvMuxer.audioBytesSent > 0);
        // stopAll comes before shutdown in both tests.
        publisher.stopAll();
        publisher.shutdown();
        rtmpServer.close();
    }
}
