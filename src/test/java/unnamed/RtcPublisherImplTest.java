package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qiniu.droid.rtplayer.QNConfiguration;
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
public class RtcPublisherImplTest {
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Object> stats = new CopyOnWriteArrayList<>();
    private final List<RTCPublishError> errors = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void publishesPushedFramesThenStops() throws Exception {
        RtcRoutes.reset();
        String host = MediaTests.startRtcServer();
        RtcPublisherImpl publisher = new RtcPublisherImpl(RuntimeEnvironment.getApplication());
        publisher.setListener(new RTCPublisher.Listener() {
            public void onStateChanged(int state) {
                states.add(state);
            }

            public void onEvent(int code, Object extra) {
                if (code == 5) {
                    stats.add(extra);
                }
            }

            public void onError(RTCPublishError error) {
                errors.add(error);
            }
        });
        publisher.init(new PublishConfig());
        QNConfiguration conf = new QNConfiguration();
        conf.setConfigure("QNPlayConfStat", 500L);
        publisher.setConfiguration(conf);

        PlayRequest request = new PlayRequest("webrtc://" + host + "/live/pub1");
        request.setPlainHttp(true);
        publisher.play(request);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        MediaTests.await("sent video in stats", () -> {
            if (publisher.state == 3) {
                publisher.pushFrame(frame, 640, 480, System.nanoTime());
            }
            return !stats.isEmpty() && ((StatsSnapshot) stats.get(stats.size() - 1)).videoSecond > 0;
        });
        assertEquals(List.of(1, 2, 3), states.subList(0, 3));
        assertTrue(RtcRoutes.isPublished("live/pub1"));
        assertTrue(errors.isEmpty());

        publisher.stop();
        MediaTests.await("stopped", () -> publisher.state == 4);
        assertEquals(4, (int) states.get(states.size() - 1));

        // the server's refusal and a URL without a stream name come back as their codes
        RtcRoutes.deny("live/pub2");
        publisher.play(new PlayRequest("webrtc://" + host + "/live/pub2") {{ setPlainHttp(true); }});
        MediaTests.await("refused", () -> errors.size() == 1);
        publisher.play(new PlayRequest("webrtc://" + host + "/pub3") {{ setPlainHttp(true); }});
        MediaTests.await("bad stream", () -> errors.size() == 2);
        assertEquals(20002, errors.get(0).code);
        assertEquals(20004, errors.get(1).code);
        assertEquals(5, publisher.state);
    }
}
