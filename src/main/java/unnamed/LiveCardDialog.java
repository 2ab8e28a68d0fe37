/*
 * The dialog's only view is a padded TextView. setLiveInfo keeps the live and fills app_live_card
 * with its name, the creator's display name looked up by phone through the contact manager, and
 * getTimeText.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** A live's card: name, creator and length. */
public class LiveCardDialog extends Dialog {
    public TextView textView;
    public LiveInfo liveInfo;

    public LiveCardDialog(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setPadding(40, 30, 40, 30);
        setContentView(textView);
    }

    public void setLiveInfo(LiveInfo live) {
        this.liveInfo = live;
        textView.setText(getContext().getString(R.string.app_live_card, live.name,
                AppEngine.getInstance().getContactManager().getDisplayName(live.creatorPhone), live.getTimeText()));
    }
}
