/*
 * Exercises the two image adapters the Weex SDK hands out after app init. One is the
 * IWXImgLoaderAdapter, which fills ImageViews. The other is the IDrawableLoader, which must be a
 * RichtextImageAdapter and delivers drawables for rich text through a callback. Images come from a
 * data URI, so decoding needs no network, and a file URI that does not exist drives the error
 * path. Glide is torn down after each test, and asynchronous results only appear after the main
 * looper is idled.
 */
package com.ralreno.oncon.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.DrawableStrategy;
import com.taobao.weex.adapter.IDrawableLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeexImageAdaptersTest {
    // a 16x16 grey PNG
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGM4QyJgGNUwqmH4agAAWfdkH59x6WsAAAAASUVORK5CYII=";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Explicit layout params matter because the image adapter only loads into views with a fixed
     * size.
     */
    ImageView sized(int width, int height) {
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    @Test
    public void imageAdapterRegisteredAtInitDecodesDataUri() {
        ImageView view = sized(40, 40);
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(PNG, view, null, null);
        // The bitmap keeps its 16 px source width rather than being scaled to the 40 px view.
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void imageAdapterLeavesABadDataUriEmpty() {
        ImageView view = sized(40, 40);
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage("data:image/png;base64,A", view, null, null);
        // A payload too short to decode still leaves a BitmapDrawable on the view, but one with no
        // bitmap.
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void imageAdapterNeedsExplicitSizeAndPostsFromOtherThreads() throws Exception {
        // A WRAP_CONTENT width gives no explicit size, so the adapter sets no drawable at all.
        ImageView wrap = sized(ViewGroup.LayoutParams.WRAP_CONTENT, 40);
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(PNG, wrap, null, null);
        assertNull(wrap.getDrawable());

        ImageView view = sized(40, 40);
        // Called from a worker thread, the adapter sets nothing until the main looper runs, so the
        // drawable is posted to the main thread.
        Thread worker = new Thread(() -> WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(PNG, view, null, null));
        worker.start();
        worker.join();
        assertNull(view.getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void richtextLoaderDeliversBitmapOrErrorDrawable() throws Exception {
        IDrawableLoader loader = WXSDKManager.getInstance().getDrawableLoader();
        assertTrue(loader instanceof RichtextImageAdapter);
        // The strategy asks for a 16x16 result, matching the source PNG.
        DrawableStrategy strategy = new DrawableStrategy();
        strategy.width = 16;
        strategy.height = 16;
        List<Drawable> good = new ArrayList<>();
        List<Drawable> bad = new ArrayList<>();
        loader.setDrawable(PNG, (drawable, resetBounds) -> good.add(drawable), strategy);
        loader.setDrawable("file:///nonexistent/missing.png", (drawable, resetBounds) -> bad.add(drawable), strategy);
        // Both loads finish asynchronously. The loop idles the main looper and sleeps 10 ms up to
        // 500 times, about five seconds in all, until both callbacks have fired.
        for (int i = 0; i < 500 && (good.isEmpty() || bad.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(16, ((BitmapDrawable) good.get(0)).getBitmap().getWidth());
        // A failed load calls back exactly once, with the error drawable.
        assertEquals(1, bad.size());
        // the error drawable is the red "delete" art
        // the error drawable is the 24 px "delete" art
        assertEquals(24, bad.get(0).getIntrinsicWidth());
    }
}
