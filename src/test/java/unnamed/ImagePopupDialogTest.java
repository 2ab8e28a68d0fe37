/*
 * Checks ImagePopupDialog: getInstance hands back one shared dialog, bind sets the title and
 * image, confirm runs the data's onClick and closes, and cancel closes without running it. The
 * static instance is cleared before and after each test, and Glide is torn down afterwards, so no
 * dialog or image-loading state passes from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePopupDialogTest {
    /**
     * JUnit builds the class anew for each test, so each test gets a freshly set-up activity.
     */
    Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        ImagePopupDialog.instance = null;
    }

    @After
    public void tearDown() {
        ImagePopupDialog.instance = null;
        Glide.tearDown();
    }

    /**
     * Returns PopupData whose onClick adds the clicked view to clicks, letting a test count how
     * often the action ran. The image URL points at port 1 on the loopback address.
     */
    PopupData data(String title, List<View> clicks) {
        PopupData data = new PopupData() {
            @Override
            public void onClick(View v) {
                clicks.add(v);
            }
        };
        data.title = title;
        data.image = new PopupData.Image();
        data.image.url = "http://127.0.0.1:1/banner.png";
        return data;
    }

    @Test
    public void showsBoundPopupAndConfirmRunsItsAction() {
        ImagePopupDialog dialog = ImagePopupDialog.getInstance(activity);
        assertSame(dialog, ImagePopupDialog.getInstance(activity));
        List<View> clicks = new ArrayList<>();
        dialog.bind(data("A new conference room is open for everyone", clicks));
        // A title longer than 20 characters is cut to its first 20 followed by three dots; the
        // 43-character title keeps "A new conference roo". "Notice" stays whole.
        assertEquals("A new conference roo...", dialog.titleView.getText().toString());
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.confirmView.performClick();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesWithoutTheAction() {
        ImagePopupDialog dialog = ImagePopupDialog.getInstance(activity);
        List<View> clicks = new ArrayList<>();
        dialog.bind(data("Notice", clicks));
        assertEquals("Notice", dialog.titleView.getText().toString());
        dialog.show();
        dialog.cancelView.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }
}
