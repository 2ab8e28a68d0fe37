package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ralreno.stub.server.AllRoutes;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppConfig;

/**
 * The start command (not matched by surefire's default includes, so it runs only when named):
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false \
 *       [-Dlaunch.activity=.app.conf.ConfActivity] [-Dlaunch.extras=ROOMID=1001,other=x] [-Dlaunch.port=0]
 * Robolectric starts MyApplication from the manifest; this starts the server stand-in on
 * 127.0.0.1 (on AppConfig.serverUrl's port unless launch.port is given), points the app at it, opens the launcher (or the named activity with string
 * extras, as an intent would), writes target/screenshots/launch.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(Integer.getInteger("launch.port", java.net.URI.create(AppConfig.serverUrl).getPort()));
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        } else {
            if (name.startsWith(".")) {
                name = ctx.getPackageName() + name;
            }
            intent = new Intent().setClassName(ctx, name);
        }
        for (String kv : System.getProperty("launch.extras", "").split(",")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
            }
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bmp = Screens.capture(activity);
        File png = Screens.writePng(bmp, System.getProperty("launch.name", "launch"));
        System.out.println("LAUNCH application=" + ctx.getClass().getName() + " server=" + AppConfig.serverUrl);
        System.out.println("LAUNCH activity=" + cls.getName() + " extras=" + intent.getExtras());
        System.out.println("LAUNCH screenshot=" + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        for (String t : Screens.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("LAUNCH text: " + t);
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("LAUNCH started: " + next);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.WARN) {
                System.out.println("LAUNCH log " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
    }
}
