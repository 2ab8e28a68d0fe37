package unnamed;

import android.app.Activity;
import android.view.View;

/** A short question with action buttons, as when another member is already sharing. */
public class SharePopup extends ActionMenuPopup {
    public SharePopup(Activity activity) {
        super(activity);
    }

    public void setMessage(int textId) {
        setTitle(textId);
    }

    public void addButton(int textId, View.OnClickListener listener, boolean warning) {
        addItem(textId, listener, warning);
    }
}
