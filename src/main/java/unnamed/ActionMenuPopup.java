/*
 * A full-width popup built in code as a white column: a title row hidden until setTitle is called,
 * a container that addItem fills with action rows, and a cancel row that dismisses the popup.
 * Because actions go into their own container, rows added at any time stay between title and
 * cancel.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A bottom sheet of actions: an optional title, one row per action and a cancel row. */
public class ActionMenuPopup extends PopupWindow {
    public final Activity activity;
    public final LinearLayout content;
    public final TextView titleView;
    public final LinearLayout items;

    public ActionMenuPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Text id 0 leaves the title empty until setTitle supplies one.
        titleView = row(0);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        content.addView(items);
        TextView cancel = row(com.ralreno.oncon.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key events such as back while it is shown.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView row(int textId) {
        TextView row = new TextView(activity);
        if (textId != 0) {
            row.setText(textId);
        }
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER);
        // 32 pixels above and below set each row's height; rows keep black text unless addItem
        // marks them as warnings.
        row.setPadding(0, 32, 0, 32);
        return row;
    }

    public void setTitle(int textId) {
        titleView.setText(textId);
        titleView.setVisibility(View.VISIBLE);
    }

    /** Adds an action row; a warning row is drawn in red. */
    public TextView addItem(int textId, View.OnClickListener listener, boolean warning) {
        TextView row = row(textId);
        if (warning) {
            row.setTextColor(Color.RED);
        }
        row.setOnClickListener(listener);
        items.addView(row);
        return row;
    }
}
