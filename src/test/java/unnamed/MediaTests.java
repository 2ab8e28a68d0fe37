package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the media tests: the signalling stand-in and waiting on the players' threads. */
public final class MediaTests {
    private MediaTests() {
    }

    /** Starts the stand-in with the WebRTC routes; returns "127.0.0.1:port" for webrtc:// URLs. */
    public static String startRtcServer() throws Exception {
        RtcRoutes.register();
        return StubServer.start(0).substring("http://".length());
    }

    /**
     * Runs the main looper until the condition holds (the players call back on it), moving the
     * Android clock on with real time so the players' delayed tasks on their own threads run.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }
}
