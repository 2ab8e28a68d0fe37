/*
 * Renders an activity's window into an ARGB bitmap, saves a bitmap as a PNG in a directory set by
 * a system property, and collects the texts of the views shown in a view tree by a depth-first
 * walk. capture drains the main looper before drawing so that posted layout work has run, and
 * writePng calls dir so that the folder exists before the file is opened.
 */
package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helper (not a test: surefire's default includes do not match it). */
public final class Screens {
    private Screens() {}

    /**
     * The screenshot.dir property can replace the default target/screenshots. The result of mkdirs
     * is ignored, so a folder that already exists is fine.
     */
    public static File dir() {
        File d = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        d.mkdirs();
        return d;
    }

    /** Draws the activity's decor view into a bitmap (needs @GraphicsMode(NATIVE) for real pixels/PNG). */
    public static Bitmap capture(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size, and createBitmap rejects a zero
        // width or height. So the view is measured EXACTLY to the display's pixel size and laid
        // out from 0,0 before drawing.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }

    public static File writePng(Bitmap bmp, String name) throws IOException {
        File f = new File(dir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // compress returns false rather than throwing when encoding fails, so that case is
            // turned into an IOException. The try-with-resources closes the stream on both paths.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG encoding failed");
        }
        return f;
    }

    /** Texts of all shown TextViews (Buttons included), in layout order. */
    public static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Returning here drops the whole subtree of an INVISIBLE or GONE view, including children
        // whose own visibility is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Null or empty texts are skipped. A view that is both a TextView and a ViewGroup adds
            // its own text before its children's, which keeps the layout order.
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
