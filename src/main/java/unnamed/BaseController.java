/*
 * Holds the screen's context and a single progress dialog that is made on first use and reused for
 * every later show. Results are shown as short toasts built from the action_result string, with
 * the action and either the success text or the server's message. onRelease only hides the dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Base of the screen controllers (conference, live): the screen's context, its progress dialog
 * and the toasts that report results.
 */
public abstract class BaseController {
    public Context context;
    private ProgressDialog progressDialog;

    public BaseController(Context context) {
        this.context = context;
    }

    public void onInit() {
    }

    public void onRelease() {
        hideProgressDialog();
    }

    public void showProgressDialog(int messageId, boolean cancelable) {
        // The dialog is created once, and later calls only change its message and whether it can
        // be cancelled.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(context.getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The dismiss is skipped when the dialog was never created or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showTip(int messageId) {
        showToast(messageId);
    }

    /** action succeeded, or the server's message why not. */
    public void showResult(String action, ApiResult result) {
        if (result != null && result.isSuccess()) {
            Toast.makeText(context, context.getString(R.string.action_result, action, context.getString(R.string.success)),
                    Toast.LENGTH_SHORT).show();
        } else {
            // A null result carries no server message, so the toast shows action_result with the
            // action and an empty detail.
            showError(action, result == null ? "" : result.getMsg());
        }
    }

    public void showError(String action, String desc) {
        Toast.makeText(context, context.getString(R.string.action_result, action, desc), Toast.LENGTH_SHORT).show();
    }

    // conference: short toasts by text or text id
    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(int messageId) {
        showToast(messageId);
    }

    public void showNotice(String msg) {
        toast(msg);
    }
}
