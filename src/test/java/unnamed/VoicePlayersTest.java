/*
 * Plays voice streams with QNMediaPlayer over WebRTC and StreamPlayer over RTMP, logging listener
 * statuses and checking the stats records each player uploads with the result key
 * meeting_voicestream_read. Each test starts from reset RTC routes and cleared records, with
 * AppConfig.serverUrl pointing at the local RTC server, and tearDown stops that server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qiniu.droid.rtplayer.core.RTPlayerImpl;
import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StatsRoutes;
import com.ralreno.stub.server.StubServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoicePlayersTest {
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private String host;

    @Before
    public void setUp() throws Exception {
        RtcRoutes.reset();
        // Records are static, so they are cleared before the routes register again.
        StatsRoutes.records().clear();
        StatsRoutes.register();
        host = MediaTests.startRtcServer();
        AppConfig.serverUrl = "http://" + host;
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * True when any record has this result key and a detail containing detailPart; an empty part
     * matches every detail.
     */
    private boolean uploaded(String resultKey, String detailPart) {
        for (JSONObject record : StatsRoutes.records()) {
            if (record.optString("resultKey").equals(resultKey) && record.optString("detail").contains(detailPart)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void webrtcVoiceReportsErrorThenReconnectsMuted() throws Exception {
        QNMediaPlayer player = new QNMediaPlayer();
        player.init(RuntimeEnvironment.getApplication());
        // Status and detail are joined, so an error with detail W20003 is logged as errorW20003.
        player.setListener((status, detail) -> statuses.add(status + detail));
        player.setUrl("webrtc://" + host + "/live/voice");
        player.playerUrl.setHttpPost(true);

        // No stream live/voice exists yet, so this first connect fails with W20003.
        player.connect();
        MediaTests.await("error", () -> statuses.contains("errorW20003"));
        MediaTests.await("error upload", () -> uploaded("meeting_voicestream_read", "20003"));

        RtcRoutes.addStream("live/voice");
        // Once the stream exists, advancing the main looper 5 s runs the player's reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MediaTests.await("connected", () -> statuses.contains("connected"));
        // The whole sequence: a failed connect, then a second connect that prepares and connects.
        assertEquals(List.of("connect", "errorW20003", "connect", "prepared", "connected"), statuses);
        assertTrue(player.isPlaying());
        RTPlayerImpl impl = (RTPlayerImpl) player.player;
        // Video is off and audio on for a voice stream.
        assertFalse(impl.videoTrack.enabled());
        assertTrue(impl.audioTrack.enabled());

        player.stop();
        player.release();
    }

    @Test
    public void rtmpVoiceReportsConnectPreparedConnectedAndError() throws Exception {
        StreamPlayer player = new StreamPlayer();
        player.init(RuntimeEnvironment.getApplication());
        // Only statuses are kept here, without details.
        player.setListener((status, detail) -> statuses.add(status));
        // The socket never accepts, yet the player's connect completes in its backlog; closing it
        // later produces the error.
        ServerSocket rtmpServer = new ServerSocket(0);
        player.setUrl("rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/voice");

        player.connect();
        MediaTests.await("prepared", () -> statuses.contains("prepared"));
        player.start();
        MediaTests.await("connected", () -> statuses.contains("connected"));
        assertTrue(player.isPlaying());
        MediaTests.await("connected upload", () -> uploaded("meeting_voicestream_read", ""));

        rtmpServer.close();
        MediaTests.await("error", () -> statuses.contains("error"));
        assertEquals(List.of("connect", "prepared", "connected", "error"), statuses);
        // The error record's detail carries -3.
        MediaTests.await("error upload", () -> uploaded("meeting_voicestream_read", "-3"));

        player.stop();
        player.release();
    }
}
