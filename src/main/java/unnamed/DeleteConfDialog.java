/*
 * Builds and shows a confirm/cancel alert; the listener set before this is called only when the
 * user confirms.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.ralreno.oncon.R;

/** Asks before a reserved conference is deleted. */
public class DeleteConfDialog {
    public interface Listener {
        void onDeleteConfirmed();
    }

    public final Context context;
    public Listener listener;
    public AlertDialog dialog;

    public DeleteConfDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).setMessage(R.string.conf_remove)
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    if (listener != null) {
                        listener.onDeleteConfirmed();
                    }
                })
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss()).create();
        dialog.show();
    }
}
