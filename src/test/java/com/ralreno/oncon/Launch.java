package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.stub.server.AllRoutes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppConfig;

/**
 * The start command (not matched by surefire's default includes, so it runs only when named):
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false \
 *       [-Dlaunch.activity=.app.conf.ConfActivity] [-Dlaunch.extras=ROOMID=1001,other=x] [-Dlaunch.port=0]
 * Robolectric starts MyApplication from the manifest; this starts the server stand-in on
 * 127.0.0.1 (on AppConfig.serverUrl's port unless launch.port is given), points the app at it, opens the launcher (or the named activity with string
 * extras, as an intent would), writes target/screenshots/launch.png and prints the texts shown,
 * a dialog open over the screen (its own window) drawn and listed with it.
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
        List<View> shown = new ArrayList<>(Collections.singletonList(activity.getWindow().getDecorView()));
        Canvas canvas = new Canvas(bmp);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            // a dialog has a window of its own: dim the screen behind it and draw it where its window stands
            View decor = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity, decor.getWidth(), decor.getHeight(), new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            decor.draw(canvas);
            canvas.restore();
            shown.add(decor);
        }
        File png = Screens.writePng(bmp, System.getProperty("launch.name", "launch"));
        System.out.println("LAUNCH application=" + ctx.getClass().getName() + " server=" + AppConfig.serverUrl);
        System.out.println("LAUNCH activity=" + cls.getName() + " extras=" + intent.getExtras());
        System.out.println("LAUNCH screenshot=" + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        for (View window : shown) {
            for (String t : Screens.visibleTexts(window)) {
                System.out.println("LAUNCH text: " + t);
            }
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
