/*
 * Runs the app's reporting code against a local HTTP server whose route classes keep what arrives:
 * the real-IP report and its callback, GET fallback to a second host with per-host stats, awake
 * events sent to the channels of a report mode, log capture into a file and its upload,
 * AES-encrypted cache entries uploaded in size-limited batches, and push dispatch through a
 * token-carrying bridge. Work that finishes off the test thread is polled with await, which idles
 * the main looper between sleeps. The route lists are static, so tests clear them or compare
 * against a size taken first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Environment;
import android.os.Looper;

import com.ralreno.stub.server.PushRoutes;
import com.ralreno.stub.server.ReportRoutes;
import com.ralreno.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportingTest {
    private Application app;
    private String base;

    /**
     * Context for the manager that also stores the last report string handed to onRealIpResult, so
     * a test can poll for it.
     */
    static class Host extends ContextWrapper implements RealIpCallback {
        String report;

        Host(Application app) {
            super(app);
        }

        @Override
        public void onRealIpResult(String report) {
            this.report = report;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReportRoutes.register();
        PushRoutes.register();
        // Port 0 lets the server take any free port; the returned base URL is also stored in
        // AppConfig.serverUrl so the code under test sends to this server.
        base = AppConfig.serverUrl = StubServer.start(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, before the final assertion gives up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void realIpReportIsPostedAndItsResultComesBack() throws Exception {
        Host host = new Host(app);
        PrefsStore.putString(app, "self_ip", "127.0.0.1");
        RealIpManager manager = new RealIpManager();
        manager.init(host);
        // Message 1 on the manager's handler starts the work; the result arrives through host's
        // callback.
        RealIpManager.getHandler(manager).sendEmptyMessage(1);
        await(() -> host.report != null);
        JSONObject report = new JSONObject(host.report);
        assertEquals("127.0.0.1", report.getString("realIp"));
        // The manager ends in state 4 once the report has come back.
        assertEquals(4, manager.state);
        JSONObject posted = ReportRoutes.realIpReports.get(ReportRoutes.realIpReports.size() - 1);
        assertEquals(report.getString("model"), posted.getString("model"));
        assertTrue(posted.getJSONArray("ipList").length() > 0);

        // only the resolver's entry: nothing remains, the state stays
        PrefsStore.putString(app, "resolver_ip", "127.0.0.53");
        RealIpManager other = new RealIpManager();
        other.init(host);
        other.state = 1;
        other.applyRealIps(new HashMap<>(java.util.Collections.singletonMap("127.0.0.53", "x")));
        assertEquals(1, other.state);
    }

    @Test
    public void getFallsBackToTheNextHostAndRecordsIt() throws Exception {
        // The backup is the server's host:port with the scheme stripped, matching the form of the
        // first host.
        String backup = base.substring("http://".length());
        // Nothing is expected to answer on port 1 of the loopback, so the request to the first
        // host fails and moves on to the backup.
        RequestReporter reporter = ReporterRegistry.getInstance().register(Arrays.asList("127.0.0.1:1", backup));
        String url = "http://127.0.0.1:1/api/v2/echo";
        String body = HttpRequestHelper.fetchUrl(app, url, Arrays.asList(new NamedValue("q", "1")));
        assertEquals("1", new JSONObject(body).getString("q"));
        // Index 1 of the first host's stats counts its failure, index 0 of the backup's counts its
        // success.
        assertEquals(1, reporter.stats.get("127.0.0.1:1")[1]);
        assertEquals(1, reporter.stats.get(backup)[0]);
        assertEquals(HttpRequestHelper.estimateGetSize((base + "/api/v2/echo").length(), body.length()),
                reporter.stats.get(backup)[2]);                  // traffic of the GET that answered
        // After the fallback the backup leads the candidate list for the same URL.
        assertTrue(reporter.getCandidateUrls(url).get(0).startsWith(base));
        // A path that yields no usable answer returns null instead of a body.
        assertNull(HttpRequestHelper.fetchUrl(app, "http://127.0.0.1:1/x", null));
    }

    @Test
    public void awakeEventsGoToTheChannelsOfTheMode() throws Exception {
        ReportRoutes.awakeEvents.clear();
        // In mode 3 one event becomes three posts, arriving in the order primary, tertiary,
        // secondary.
        ComponentProvider.getInstance(app).reportMode = 3;
        // enqueueEvent returns before sending, hence the await below; reportAwakeEvent further
        // down is checked without waiting.
        AwakeEventReporter.enqueueEvent(app, "boot", 2, null);
        await(() -> ReportRoutes.awakeEvents.size() == 3);
        List<String> channels = new ArrayList<>();
        for (java.util.Map<String, String> e : ReportRoutes.awakeEvents) {
            channels.add(e.get("channel"));
            assertEquals("boot", e.get("awake_info"));
            assertEquals("2", e.get("event_type"));
        }
        assertEquals(Arrays.asList("primary", "tertiary", "secondary"), channels);

        ReportRoutes.awakeEvents.clear();
        ComponentProvider.getInstance(app).reportMode = 2;
        AwakeEventReporter.reportAwakeEvent(app, "push", 1, "d");
        AwakeEventReporter.reportAwakeEvent(app, "", 1, "d");
        // Two calls give two posts in mode 2, so an empty awake info is still sent; the first post
        // went to the tertiary channel.
        assertEquals(2, ReportRoutes.awakeEvents.size());
        assertEquals("tertiary", ReportRoutes.awakeEvents.get(0).get("channel"));
    }

    @Test
    public void logFileTaskCollectsTheRangeAndTheUploaderSendsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] logcat = LogCollector.command;
        // The command is swapped for printf so the log holds two known lines, at 20:00 and 23:00;
        // the original is put back right after runTask.
        LogCollector.command = new String[]{"printf", "%s\n", "12-16 20:00:00.000 D/a( 1): in", "12-16 23:00:00.000 D/a( 1): out"};
        Calendar c = Calendar.getInstance();
        // Only month and day appear in the log lines, so the window 19:00 to 21:00 on 16 December
        // keeps the 20:00 line and drops the 23:00 one.
        c.set(2026, Calendar.DECEMBER, 16, 19, 0, 0);
        java.util.Date start = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 21);
        LogUploader uploader = new LogUploader(app);
        LogFileTask task = new LogFileTask(uploader, 100, start, c.getTime(), "crash", "v1", true);
        uploader.runTask(task);
        LogCollector.command = logcat;
        assertEquals(1, uploader.pendingItems.size());
        // The captured file lives in a .logcache directory until upload deletes it.
        assertTrue(task.logFile.getParent().endsWith(".logcache"));
        ReportRoutes.logUploads.clear();
        // upload returns the number of items sent and empties pendingItems.
        assertEquals(1, uploader.upload());
        assertEquals("12-16 20:00:00.000 D/a( 1): in\n", ReportRoutes.logUploads.get(0).get("content"));
        assertEquals("crash", ReportRoutes.logUploads.get(0).get("tag"));
        assertEquals("1", ReportRoutes.logUploads.get(0).get("gzip"));
        assertTrue(uploader.pendingItems.isEmpty());
        assertFalse(task.logFile.exists());
    }

    @Test
    public void logFileTaskReadsTheDeviceLogThroughTheDefaultCommand() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long now = System.currentTimeMillis();
        LogUploader uploader = new LogUploader(app);
        // The window spans a minute either side of now, and 5 caps the number of lines kept.
        LogFileTask task = new LogFileTask(uploader, 5, new java.util.Date(now - 60000), new java.util.Date(now + 60000), "anr", "v2", false);
        uploader.runTask(task);                                 // returns: logcat -d ends its stream
        ReportRoutes.logUploads.clear();
        assertEquals(1, uploader.upload());
        String[] lines = ReportRoutes.logUploads.get(0).get("content").split("\n");
        assertEquals(5, lines.length);                          // the last 5 lines of the log
        assertTrue(lines[4], lines[4].contains("other log line 20"));
    }

    @Test
    public void cachedEntriesAreUploadedInBatchesAndRemoved() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        // Entries are encrypted with this 16-byte AES key, and the URL points the upload at the
        // local server's cache route.
        CacheConfig config = new CacheConfig(dir.getPath(), "0123456789abcdef".getBytes(), base + "/api/v2/log/cache");
        for (String key : new String[]{"e1", "e2", "e3"}) {
            CacheUtil.writeEntry(key, ("entry " + key).getBytes(), config);
        }
        // Writing an existing key adds no file, and the decrypted batches below still hold the
        // first e1 text.
        CacheUtil.writeEntry("e1", "replaced?".getBytes(), config);
        assertEquals(3, dir.list((d, n) -> n.endsWith(".0")).length);
        config.uploadPolicy.maxUploadSize = 40;                 // 16-byte entries: two per batch
        int before = ReportRoutes.cacheBatches.size();
        // The return value is the bytes sent: two 16-byte entries fit under 40, a third would make
        // 48, so it waits for the next call; -1 means nothing was left.
        assertEquals(32, CacheUtil.uploadCached(config));
        assertEquals(1, dir.list((d, n) -> n.endsWith(".0")).length);
        assertEquals(16, CacheUtil.uploadCached(config));
        assertEquals(-1, CacheUtil.uploadCached(config));
        assertEquals(before + 2, ReportRoutes.cacheBatches.size());
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        List<String> kept = new ArrayList<>();
        for (byte[] batch : ReportRoutes.cacheBatches.subList(before, before + 2)) {
            // Each entry is one block and ECB encrypts blocks independently, so every 16-byte
            // slice of a batch decrypts on its own.
            for (int i = 0; i < batch.length; i += 16) {
                kept.add(new String(aes.doFinal(batch, i, 16)));
            }
        }
        // Sorted because the order of entries within and across batches is not what is checked.
        java.util.Collections.sort(kept);
        assertEquals(Arrays.asList("entry e1", "entry e2", "entry e3"), kept);
    }

    @Test
    public void pushMessagesAndBridgeCalls() throws Exception {
        List<ProcessMessage> got = new ArrayList<>();
        DispatchHandler handler = new DispatchHandler();
        handler.handle(app, new ProcessMessage("hi"), (ctx, m) -> got.add(m));
        handler.handle(app, new BaseMessage(4097), (ctx, m) -> got.add(m));
        handler.handle(app, null, (ctx, m) -> got.add(m));
        // Only the ProcessMessage reaches the callback; the BaseMessage of type 4097 and the null
        // are dropped.
        assertEquals(1, got.size());
        assertEquals("hi", got.get(0).content);

        TokenStore.getInstance(app).setToken("tok");
        ContextBridge bridge = new ContextBridge(app);
        assertEquals("tok", bridge.getToken());
        // Synchronized since answers are added while await keeps reading the size.
        List<BaseMessage> answered = java.util.Collections.synchronizedList(new ArrayList<>());
        // The bridge posts the message with the stored token, and the mapper turns the server's
        // reply into the ProcessMessage handed to answered.
        bridge.dispatch(new OutgoingMessage("x"), answered::add, m -> new ProcessMessage(m.content));
        await(() -> answered.size() == 1);
        assertEquals("x", ((ProcessMessage) answered.get(0)).content);   // as the push server kept it
        JSONObject kept = PushRoutes.messages.get(PushRoutes.messages.size() - 1);
        assertEquals("tok", kept.getString("token"));
        assertEquals(4098, kept.getInt("type"));
        assertEquals("x", kept.getString("content"));
    }
}
