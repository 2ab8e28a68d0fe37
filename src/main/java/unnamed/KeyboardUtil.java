/*
 * Both methods fetch the InputMethodManager from the activity. Showing can first give the input
 * focus, and hiding uses the input's window token.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard for an input. */
public class KeyboardUtil {
    public static void showKeyboard(Activity activity, View input, boolean focus) {
        // Pass false only when the input already has focus, since showSoftInput acts on the
        // focused view.
        if (focus) {
            input.requestFocus();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View input) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
