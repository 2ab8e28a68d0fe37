package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom sheet whose rows come from a list: each entry holds a text id and, optionally, a
 * second text id for a line of explanation. A tap gives the row's position to itemListener.
 */
public class ListMenuPopup extends ActionMenuPopup {
    public interface OnMenuItemClickListener {
        void onItemClick(int position);
    }

    public OnMenuItemClickListener itemListener;

    public ListMenuPopup(Activity activity) {
        super(activity);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setItems(List<Object[]> entries) {
        items.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = entries.get(i);
            final int position = i;
            TextView row = addItem((Integer) entry[0], v -> {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }, false);
            if (entry.length > 1) {
                row.append("\n" + activity.getString((Integer) entry[1]));
            }
        }
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
