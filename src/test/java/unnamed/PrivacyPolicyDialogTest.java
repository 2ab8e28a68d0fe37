/*
 * Checks under Robolectric that the privacy-policy dialog fragment opens non-cancelable, tells its
 * agree listener and removes itself when agree is clicked, opens WebViewActivity on the policy URL
 * from its link, and finishes the host activity on quit without agreeing. Each test builds its
 * dialog through show(), whose listener writes the shared agreed flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {
    Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Written only by the agree listener that show() installs, so it stays false unless agree was
     * clicked.
     */
    boolean[] agreed = {false};

    PrivacyPolicyDialog show() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.setAgreeListener(() -> agreed[0] = true);
        dialog.show(activity.getFragmentManager().beginTransaction(), "privacy");
        // The transaction is committed at once so getDialog() and getView() are non-null on
        // return; idling the main looper then runs whatever showing posted.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void agreeClosesDialogAndTellsListener() {
        PrivacyPolicyDialog dialog = show();
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(shadowOf(dialog.getDialog()).isCancelable());
        dialog.getView().findViewById(R.id.agree).performClick();
        // Runs any work the click posted before the listener flag and isAdded() are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreed[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void linkOpensPolicyPageAndQuitFinishes() {
        PrivacyPolicyDialog dialog = show();
        dialog.getView().findViewById(R.id.xieyiurl).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(page.webView).getLastLoadedUrl());

        dialog.getView().findViewById(R.id.quit).performClick();
        assertTrue(activity.isFinishing());
        // Quit must finish the activity without ever reaching the agree listener.
        assertFalse(agreed[0]);
    }
}
