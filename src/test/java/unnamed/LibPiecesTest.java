/*
 * Tests assorted small pieces, one per test: the launcher badge count, a reflective join point
 * factory, battery JSON, a prioritised task executor, session timer records, short packet parsing,
 * login and pair requests against a local HTTP server, a service connection, host and port
 * parsing, and icon drawing. The tests share only the application context. await() drives the main
 * looper while background work finishes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.ralreno.stub.server.ReportRoutes;
import com.ralreno.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records the method name and extras of the last call() in static fields, so the test can read
     * what the badge updater sent. The static fields keep their values across tests; the other
     * operations return null or 0.
     */
    public static class BadgeProvider extends ContentProvider {
        static String method;
        static Bundle extras;

        @Override public Bundle call(String method, String arg, Bundle extras) {
            BadgeProvider.method = method;
            BadgeProvider.extras = extras;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Alternates idling the main looper with 20 ms sleeps, at most 500 rounds or about ten seconds
     * of sleep, then asserts the condition, so a timeout fails the test instead of passing
     * silently.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void badgeCountGoesToTheBadgeProvider() throws Exception {
        // With the provider registered under com.android.badge, setBadgeCount is seen to call
        // setAppBadgeCount with the count 5 in the app_badge_count extra.
        Robolectric.setupContentProvider(BadgeProvider.class, "com.android.badge");
        new LauncherBadgeUpdater().setBadgeCount(app, null, 5);
        assertEquals("setAppBadgeCount", BadgeProvider.method);
        assertEquals(5, BadgeProvider.extras.getInt("app_badge_count"));
    }

    @Test
    public void factoryBuildsSignaturesAndJoinPoints() {
        ReflectMethodFactory factory = new ReflectMethodFactory("Greeter.java", LibPiecesTest.class);
        // The colon-separated type and name lists split into two parameters. Modifiers "1" print
        // as public, matching Modifier.PUBLIC, and java.lang.String appears as the declaring type
        // in the join point's text.
        ConstructorDescriptor sig = factory.newConstructor("1", "greet", "java.lang.String", "java.lang.String:int", "name:count", "", "void");
        assertArrayEquals(new Class[]{String.class, int.class}, sig.getParameterTypes());
        assertArrayEquals(new String[]{"name", "count"}, sig.getParameterNames());
        // Each new descriptor takes the next id, so two made in a row differ by 1. The line number
        // joins the file name, as in Greeter.java:12.
        Invocation.InvocationSpec first = factory.newDescriptor("method-execution", sig, 12);
        Invocation.InvocationSpec second = factory.newDescriptor("method-call", sig, 20);
        assertEquals(1, second.getId() - first.getId());
        assertEquals("Greeter.java:12", first.getSourceLocation().toString());
        // Arguments after this and target become the join point's args; newInvoker without extra
        // arguments yields an empty array.
        Invocation jp = ReflectMethodFactory.newInvokerWithArgs(first, "this", "target", "a", 2);
        assertArrayEquals(new Object[]{"a", 2}, jp.getArgs());
        assertEquals("execution(public void java.lang.String.greet(java.lang.String, int))", jp.toString());
        assertEquals(0, ReflectMethodFactory.newInvoker(second, null, null).getArgs().length);
        // For an unknown name, forName returns the ClassNotFoundException class instead of
        // throwing; for "*" it returns null.
        assertEquals(ClassNotFoundException.class, ReflectMethodFactory.forName("no.Such", getClass().getClassLoader()));
        assertNull(ReflectMethodFactory.forName("*", null));
    }

    @Test
    public void batteryIntentBecomesJson() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("plugged", 1));
        // The provider's JSON reports the sticky broadcast's int extras level and plugged as
        // strings.
        JSONObject json = new JSONObject(new BatteryInfoProvider(app, 10).getValue());
        assertEquals("80", json.getString("level"));
        assertEquals("1", json.getString("plugged"));
    }

    @Test
    public void tasksRunByPriorityThenOrder() throws Exception {
        // The list is synchronized because tasks may record names from other threads. The latch
        // waits for three runs, since one of the four tasks is cancelled.
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        TaskExecutor2 executor = new TaskExecutor2(app);
        Task dropped = null;
        for (String name : new String[]{"low", "high", "dropped", "low2"}) {
            // Each task records its name through a RunnableTask and then counts down the latch.
            Task task = new Task() {
                @Override public void run() {
                    new RunnableTask(() -> order.add(name)).execute();
                    done.countDown();
                }
            };
            // "high" gets priority 5 and the rest get 1. All tasks are submitted before start(),
            // so the run order is high, then low and low2 in submission order.
            task.priority = name.equals("high") ? 5 : 1;
            executor.submit(task);
            if (name.equals("dropped")) {
                dropped = task;
            }
        }
        // Cancelling a submitted task before start() keeps it from running, so "dropped" never
        // appears in the order list.
        executor.cancel(dropped);
        executor.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.stop();
        assertEquals(Arrays.asList("high", "low", "low2"), order);
    }

    @Test
    public void sessionTimerKeepsEachKeysRecord() {
        SessionTimer timer = new SessionTimer(app);
        // Switching to a new key saves the current key's record and starts a fresh one whose
        // startTime equals its createTime.
        timer.switchKey("s1");
        long created = timer.createTime;
        // Moving startTime back 1000 ms simulates elapsed time on s1 without sleeping.
        timer.startTime -= 1000;
        timer.switchKey("s2");                       // s1 saved as it was
        assertEquals(timer.startTime, timer.createTime);
        timer.startTime -= 2000;
        // finish() saves s2 with its start moved back 2000 ms, so a new timer that loads s2
        // reports at least 2000 ms active.
        timer.finish();
        SessionTimer again = new SessionTimer(app);
        again.load("s1");
        assertEquals(created, again.createTime);
        again.load("s2");
        assertTrue(again.getActiveDuration() >= 2000);
    }

    @Test
    public void shortPacketReadsAnUnsignedBigEndianShort() throws Exception {
        // The two bytes are read big-endian and unsigned: 1,2 gives 1*256+2 = 258, and -1,-1 gives
        // 65535. A single byte throws EOFException.
        assertEquals(258, new ShortPacket((byte) 0, new byte[]{1, 2}).value);
        assertEquals(65535, new ShortPacket((byte) 0, new byte[]{-1, -1}).value);
        try {
            new ShortPacket((byte) 0, new byte[]{1});
            fail();
        } catch (EOFException expected) {
        }
    }

    @Test
    public void codeAndLoginRequestsReachTheServer() throws Exception {
        // The routes are registered and serverUrl is set before any request object is built, so
        // the requests use this server, which is started with port 0.
        ReportRoutes.register();
        AppConfig.serverUrl = StubServer.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResponseData[] got = new ResponseData[1];
        // Results arrive through a callback, so the test stores each one in an array cell and
        // waits until the cell is filled.
        LoadingRequest request = new LoadingRequest(activity, data -> got[0] = data);
        request.startRequestWithCode("13800000001", "k", 86, "t", "1");
        await(() -> got[0] != null);
        got[0] = null;
        // Logging in with the code the routes hold for this number gives status 1 and an avatar
        // ending in the number; code 0000 gives status 0.
        request.startRequest("13800000001", "ann", ReportRoutes.smsCode("13800000001"), "1");
        await(() -> got[0] != null);
        assertEquals("1", got[0].getStatus());
        assertTrue(got[0].getAvatar().endsWith("13800000001.png"));
        got[0] = null;
        request.startRequest("13800000001", "ann", "0000", "1");
        await(() -> got[0] != null);
        assertEquals("0", got[0].getStatus());

        ApiResult[] result = new ApiResult[1];
        // requestPair delivers an ApiResult whose msg is "pair" and whose data JSON carries the
        // second argument under b.
        new RemoteApiDialog(activity, r -> result[0] = r).requestPair("x", "y");
        await(() -> result[0] != null);
        assertEquals("pair", result[0].getMsg());
        assertEquals("y", ((JSONObject) result[0].getData()).getString("b"));
    }

    @Test
    public void confServiceConnectionStoresTheRemoteAndWakesTheHandler() {
        ConfService service = new ConfService();
        ConfServiceConnection connection = new ConfServiceConnection(service);
        // The plain Binder is wrapped in the Proxy type as the remote service, and messages 3 and
        // 2 are queued on the service's handler. Disconnecting clears the remote.
        connection.onServiceConnected(null, new Binder());
        assertTrue(service.remoteService instanceof RemoteConfService.Stub.Proxy);
        assertTrue(service.handler.hasMessages(3) && service.handler.hasMessages(2));
        connection.onServiceDisconnected(null);
        assertNull(service.remoteService);
    }

    @Test
    public void hostPortAndSystemProperties() {
        // Port text that fails to parse, or is 0, falls back to the default. With no colon and a
        // default of 0, only the host is printed.
        assertEquals("h:8080", HostPort.parse("h:8080", 80).toString());
        assertEquals("h:80", HostPort.parse("h:x", 80).toString());
        assertEquals("h:80", HostPort.parse("h:0", 80).toString());
        assertEquals("h", HostPort.parse("h", 0).toString());
        assertEquals("35", SystemPropertiesReflect.getSystemProperty("ro.build.version.sdk", "?"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusIconIsMeasuredAndDrawnAtItsSize() {
        // Native graphics mode makes drawing produce real pixels. Measure specs of 0 mean
        // unspecified with size 0, and the icon still measures to its size argument of 120.
        StatusIconView icon = new StatusIconView(app, 2, 120);
        icon.measure(0, 0);
        assertEquals(120, icon.getMeasuredWidth());
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        assertEquals(0xFFFFFFFF, bitmap.getPixel(30, 60));   // inside the white disc
        assertEquals(0, bitmap.getPixel(2, 2));              // outside it
    }
}
