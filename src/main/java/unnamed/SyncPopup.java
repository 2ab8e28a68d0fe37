/*
 * Builds a full-width bottom menu in code: a PopupWindow around a vertical LinearLayout, to which
 * each title or option line is added in call order. Options are text lines with a click listener,
 * highlighted ones in red, and getOption finds them by position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A bottom menu: a title and options, each a line of text that runs its listener. */
public class SyncPopup {
    private final Context context;
    private final PopupWindow window;
    private final LinearLayout content;

    public SyncPopup(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        window.setContentView(content);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key presses such as back while it shows.
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private TextView line(int textId) {
        TextView text = new TextView(context);
        text.setText(textId);
        text.setTextColor(0xFF333333);
        // Padding is in pixels, not dp, so it looks smaller on denser screens.
        text.setPadding(30, 30, 30, 30);
        content.addView(text);
        return text;
    }

    public void addTitle(int textId) {
        line(textId);
    }

    public View addOption(int textId, View.OnClickListener listener, boolean highlight) {
        TextView option = line(textId);
        if (highlight) {
            option.setTextColor(0xFFCC0000);
        }
        option.setOnClickListener(listener);
        return option;
    }

    /** The option lines after the title. */
    public View getOption(int index) {
        // Child 0 is taken to be the title, so option 0 is child 1; this lines up only when
        // addTitle was called once before any addOption, and an index past the end gives null.
        return content.getChildAt(index + 1);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
