package unnamed;

import android.view.View;

import com.ralreno.oncon.app.conf.MoreClickListener;

/** Shares anyway when another member is sharing: closes the question and asks for the share. */
public class ShareConfirmListener implements View.OnClickListener {
    public final MoreClickListener owner;

    public ShareConfirmListener(MoreClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.panel.sharePopup.dismiss();
        owner.panel.requestShareScreen();
    }
}
