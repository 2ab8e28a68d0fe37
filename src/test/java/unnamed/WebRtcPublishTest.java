/*
 * Publishes camera frames through RtcSessionController to the local RTC server and follows the
 * listener: states must run 1, 2, 3 while publishing and end at 4 after stopStreaming, stats
 * arrive as event code 5, and errors carry codes. The same session is then reused for a denied
 * stream and a URL without a stream name, leaving the publisher in state 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceView;

import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StubServer;
import com.ralreno.webrtc.publisher.RTCPublishError;
import com.ralreno.webrtc.publisher.RTCPublisher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebRtcPublishTest {
    /**
     * Copy-on-write lists, read by the polling lambdas while the listener appends.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Object> stats = new CopyOnWriteArrayList<>();
    private final List<RTCPublishError> errors = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void publishesCameraFramesThenStops() throws Exception {
        RtcRoutes.reset();
        String host = MediaTests.startRtcServer();
        AppConfig.rtcPlainHttp = true;
        RtcSessionController session = new RtcSessionController(new SurfaceView(RuntimeEnvironment.getApplication()), FilterType.wm_qingxin);
        session.setListener(new RTCPublisher.Listener() {
            public void onStateChanged(int state) {
                states.add(state);
            }

            public void onEvent(int code, Object extra) {
                // Only code 5 events are kept, which the cast to StatsSnapshot below relies on.
                if (code == 5) {
                    stats.add(extra);
                }
            }

            public void onError(RTCPublishError error) {
                errors.add(error);
            }
        });
        session.startCamera(null);

        session.startStreaming("webrtc://" + host + "/live/pub1");
        // Each poll feeds one preview frame, until the newest snapshot has a positive videoSecond.
        MediaTests.await("sent video in stats", () -> {
            // the camera delivers a preview frame
            session.camera.onFrameAvailable(session.camera.surfaceTexture);
            return !stats.isEmpty() && ((StatsSnapshot) stats.get(stats.size() - 1)).videoSecond > 0;
        });
        assertEquals(List.of(1, 2, 3), states.subList(0, 3));
        // The server side must now list live/pub1 as published.
        assertTrue(RtcRoutes.isPublished("live/pub1"));
        assertTrue(errors.isEmpty());

        session.stopStreaming();
        // Waits for state 4 before reading the last listener state.
        MediaTests.await("stopped", () -> session.publisher.state == 4);
        assertEquals(4, (int) states.get(states.size() - 1));

        // the server's refusal and a URL without a stream name come back as their codes
        RtcRoutes.deny("live/pub2");
        session.startStreaming("webrtc://" + host + "/live/pub2");
        // Each error is awaited before the next start, so errors keeps the order of the attempts.
        MediaTests.await("refused", () -> errors.size() == 1);
        session.startStreaming("webrtc://" + host + "/pub3");
        MediaTests.await("bad stream", () -> errors.size() == 2);
        assertEquals(20002, errors.get(0).code);
        assertEquals(20004, errors.get(1).code);
        // State 5 follows the failed attempts.
        assertEquals(5, session.publisher.state);
        session.release();
    }
}
