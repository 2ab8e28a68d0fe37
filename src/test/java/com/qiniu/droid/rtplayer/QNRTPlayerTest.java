/*
 * Robolectric tests drive the real-time player against a local stub signalling server. Before each
 * test the server starts and a player is created with a listener that records every state, the
 * latest info per type and each error. A test then plays a webrtc URL and waits for the recorded
 * events. The tests check the state sequence, the media info and stats, the volume carried from
 * one stream to the next, and the error code each kind of failure produces.
 */
package com.qiniu.droid.rtplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.qiniu.droid.rtplayer.core.RTPlayerImpl;
import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StubServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.MediaTests;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QNRTPlayerTest {
    /**
     * The listener is called from player threads, so thread-safe collections hold what it reports.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final Map<Integer, Object> infos = new ConcurrentHashMap<>();
    private final List<QNError> errors = new CopyOnWriteArrayList<>();
    private QNRTPlayer player;
    private String host;

    @Before
    public void setUp() throws Exception {
        // Static route state is reset before each test's server starts.
        RtcRoutes.reset();
        host = MediaTests.startRtcServer();
        player = QNRTPlayerFactory.createQNRTPlayer(RuntimeEnvironment.getApplication());
        player.setEventListener(new QNRTPlayer.EventListener() {
            public void onPlayerStateChanged(int state) {
                states.add(state);
            }

            public void onPlayerInfo(int type, Object extra) {
                // A null extra is stored as an empty string because ConcurrentHashMap rejects null
                // values.
                infos.put(type, extra == null ? "" : extra);
            }

            public void onPlayerError(QNError error) {
                errors.add(error);
            }
        });
        player.initPlayer(new QNRTPlayerSetting());
    }

    @After
    public void tearDown() {
        player.releasePlayer();
        StubServer.stop();
    }

    private void play(String hostAndPort, String stream) {
        QNRTPlayerUrl url = new QNRTPlayerUrl();
        url.setURL("webrtc://" + hostAndPort + "/" + stream);
        url.setHttpPost(true);
        player.playUrl(url);
    }

    @Test
    public void playsStreamThroughStatesWithFirstFrameAndStats() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QNSurfaceView view = new QNSurfaceView(context);
        player.setSurfaceRenderWindow(view);
        QNConfiguration conf = new QNConfiguration();
        // Turns on the stats option with 500, so a stats info of type 5 with a nonzero video
        // bitrate can arrive while the test waits.
        conf.setConfigure("QNPlayConfStat", 500L);
        player.configurePlayer(conf);
        RtcRoutes.addStream("live/room1");

        play(host, "live/room1");
        MediaTests.await("stats with rates", () -> infos.get(5) instanceof QNRTPlayerStats
                && ((QNRTPlayerStats) infos.get(5)).videoBitrate > 0);

        // Only the first three states are checked, 1, 2 and 3 in that order; more may follow.
        assertEquals(List.of(1, 2, 3), states.subList(0, 3));
        assertTrue(player.isPlaying() && player.hasAudio() && player.hasVideo());
        // Info types 0, 1, 3 and 4 only need to have arrived, while type 2 must print as 640x480.
        assertTrue(infos.keySet().containsAll(List.of(0, 1, 3, 4)));
        assertEquals("640x480", infos.get(2).toString());
        QNRTPlayerStats stats = (QNRTPlayerStats) infos.get(5);
        assertTrue(stats.frameRate > 0 && stats.audioBitrate > 0);
        assertTrue(view.framesRendered > 0);
        assertTrue(errors.isEmpty());

        player.stopPlay();
        // Stopping must leave the player in state 4 and make 4 the last reported state.
        MediaTests.await("stop", () -> player.getPlayerState() == 4 && states.get(states.size() - 1) == 4);
        assertFalse(player.hasVideo());

        player.releasePlayer();
        // Release must report state 0 last; tearDown releases the player once more afterwards.
        MediaTests.await("idle", () -> states.get(states.size() - 1) == 0);
        assertEquals(0, player.getPlayerState());
    }

    @Test
    public void keepsTheVolumeForTheNextStream() throws Exception {
        RtcRoutes.addStream("live/room1");
        play(host, "live/room1");
        MediaTests.await("playing", player::isPlaying);
        player.setVolume(0.5f);
        player.stopPlay();
        MediaTests.await("stop", () -> player.getPlayerState() == 4);

        play(host, "live/room1");
        MediaTests.await("playing again", player::isPlaying);
        // The cast reaches the implementation's audio track to check that the 0.5 volume set
        // during the first stream applies to the second.
        assertEquals(0.5, ((RTPlayerImpl) player).audioTrack.volume, 0.001);
    }

    /**
     * Clears earlier errors, triggers the failure, waits for the first error, then checks its code
     * and that the player ended in state 5.
     */
    private void expectError(int code, Runnable cause) throws Exception {
        errors.clear();
        cause.run();
        MediaTests.await("error " + code, () -> !errors.isEmpty());
        assertEquals(code, errors.get(0).mCode);
        assertEquals(5, player.getPlayerState());
    }

    @Test
    public void mapsEachFailureToItsErrorCode() throws Exception {
        RtcRoutes.deny("live/closed");
        // A denied stream, an unregistered stream and a one-segment path are expected to give
        // 20002, 20003 and 20004 in turn.
        expectError(20002, () -> play(host, "live/closed"));
        expectError(20003, () -> play(host, "live/nobody"));
        expectError(20004, () -> play(host, "nostream"));
        int closedPort;
        // Binding port 0 gets a free port, which is closed again when the block ends, so
        // connecting to it is refused and gives 20001.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        int port = closedPort;
        expectError(20001, () -> play("127.0.0.1:" + port, "live/room1"));

        // the call is interrupted while the offer is on its way
        RtcRoutes.addStream("live/room1");
        // The replacement route interrupts every thread named RtcPlayer before it answers, so the
        // player's request is cut off and 20005 is expected.
        StubServer.route("/rtc/v1/play/", request -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("RtcPlayer")) {
                    thread.interrupt();
                }
            }
            return RtcRoutes.play(request);
        });
        expectError(20005, () -> play(host, "live/room1"));

        // the connection is lost while playing
        RtcRoutes.register();
        play(host, "live/room1");
        MediaTests.await("playing", player::isPlaying);
        // Stopping the server while the stream plays must produce 20006.
        expectError(20006, StubServer::stop);
    }

    @Test
    public void reportsAnAnswerTheConnectionCannotApply() throws Exception {
        // A success reply carrying an empty SDP answer must give 20004, the same code as a
        // malformed stream path.
        StubServer.route("/rtc/v1/play/", request -> StubServer.Reply.json(200, "{\"code\":0,\"sdp\":\"\"}"));
        expectError(20004, () -> play(host, "live/room1"));
    }
}
