/*
 * Walks WebRtcPublisher2 through a successful publish and stop, a failing URL that is retried 5 s
 * later until stop cancels the retry, a refused stream that is not retried, and release. Each
 * failed attempt uploads a stats record, so counting records by error code counts attempts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StatsRoutes;
import com.ralreno.stub.server.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's WebRTC camera publisher runs in the app, which its settings come from. */
@RunWith(RobolectricTestRunner.class)
public class WebRtcPublisher2Test {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Counts records whose detail holds the code, one per failed attempt.
     */
    private static int uploads(String code) {
        int n = 0;
        for (org.json.JSONObject record : StatsRoutes.records()) {
            if (record.optString("detail").contains(code)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Advances the main looper by the 5 s retry delay so a pending retry runs.
     */
    private static void waitOutRetry() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void publishesAndRetriesOnlyOnRetryableErrorsUntilStopped() throws Exception {
        RtcRoutes.reset();
        StatsRoutes.records().clear();
        StatsRoutes.register();
        String host = MediaTests.startRtcServer();
        AppConfig.serverUrl = "http://" + host;
        AppConfig.rtcPlainHttp = true;
        Context context = RuntimeEnvironment.getApplication();
        WebRtcPublisher2 publisher = new WebRtcPublisher2(context, new SurfaceView(context));
        publisher.startCamera(null);

        publisher.startPublish("webrtc://" + host + "/live/host1");
        // State 3 is reached while publishing and 4 once stopped.
        MediaTests.await("publishing", () -> publisher.publishState.get() == 3);
        assertTrue(RtcRoutes.isPublished("live/host1"));
        publisher.stop();
        MediaTests.await("stopped", () -> publisher.publishState.get() == 4);

        // 20004 is retried 5 s later
        publisher.startPublish("webrtc://" + host + "/nostream");
        MediaTests.await("error", () -> uploads("20004") == 1);
        waitOutRetry();
        MediaTests.await("retried", () -> uploads("20004") == 2);

        // stop cancels the pending retry
        publisher.stop();
        waitOutRetry();
        // Gives any retry the idle may have started time to upload before the count is checked;
        // the count must stay at 2.
        Thread.sleep(500);
        assertEquals(2, uploads("20004"));

        // 20002 is not retried
        RtcRoutes.deny("live/host2");
        publisher.startPublish("webrtc://" + host + "/live/host2");
        MediaTests.await("refused", () -> uploads("20002") == 1);
        waitOutRetry();
        Thread.sleep(500);
        // Still one record: the refusal scheduled nothing for the idle to run.
        assertEquals(1, uploads("20002"));
        publisher.stop();
        // Taken before release so its thread, audio module and EGL state can be checked
        // afterwards.
        WebRtcPublisher connection = publisher.publisher.publisher.connection;
        publisher.release();
        // release ends the publisher's thread after freeing its engine
        connection.handler.getLooper().getThread().join(5000);
        assertFalse(connection.handler.getLooper().getThread().isAlive());
        assertTrue(connection.session.audioDeviceModule.released);
        assertTrue(connection.eglBase.released);
    }
}
