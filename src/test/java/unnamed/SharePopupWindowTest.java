/*
 * Fills and shows SharePopupWindow with a title, a message and a two-item grid, then checks what
 * it displays and each way it closes: picking an item, the cancel button, an ACTION_UP touch above
 * the panel, and the back key. Each case builds a fresh popup through show().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
    Activity activity = Robolectric.setupActivity(Activity.class);

    // as ConferenceController.showConfShareDialog fills and shows it
    SharePopupWindow show(String message, List<String> picked) {
        SharePopupWindow popup = new SharePopupWindow(activity);
        popup.setTitle(R.string.more);
        popup.setMessage(message);
        List<String> titles = Arrays.asList("Copy", "Contacts");
        popup.getButtonGrid().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        // Records the picked title by its position and dismisses the popup.
        popup.getButtonGrid().setOnItemClickListener((parent, view, position, id) -> {
            picked.add(titles.get(position));
            popup.dismiss();
        });
        popup.showAtLocation(activity.findViewById(android.R.id.content).getRootView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popup;
    }

    @Test
    public void showsInviteAndPicksAnOption() {
        List<String> picked = new ArrayList<>();
        SharePopupWindow popup = show("Join meeting 123", picked);
        assertTrue(popup.isShowing());
        // R.string.more resolves to More in the default resources, and setting a title makes its
        // view visible.
        assertEquals("More", popup.titleView.getText().toString());
        assertEquals(View.VISIBLE, popup.titleView.getVisibility());
        assertEquals("Join meeting 123", popup.messageView.getText().toString());
        // Position 1 is Contacts, so only that title is recorded before the popup closes.
        popup.getButtonGrid().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("Contacts"), picked);
        assertFalse(popup.isShowing());
    }

    @Test
    public void emptyMessageHiddenAndCancelTouchAboveOrBackClose() {
        SharePopupWindow popup = show("", new ArrayList<>());
        assertEquals(View.GONE, popup.messageView.getVisibility());
        ((TextView) popup.rootView.findViewById(R.id.btn_cancel)).performClick();
        assertFalse(popup.isShowing());

        popup = show("x", new ArrayList<>());
        // Putting the panel's top at y=500 makes y=600 a touch on the panel, which keeps the popup
        // open, and y=100 a touch above it, which closes it.
        popup.rootView.findViewById(R.id.pop_layout).setTop(500);
        long now = SystemClock.uptimeMillis();
        popup.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
        assertTrue(popup.isShowing());
        popup.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
        assertFalse(popup.isShowing());

        popup = show("x", new ArrayList<>());
        // The looper is idled so the shown window is in place before the root view takes focus and
        // receives the back key.
        shadowOf(Looper.getMainLooper()).idle();
        popup.rootView.requestFocus();
        popup.rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
    }
}
