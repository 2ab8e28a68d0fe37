/*
 * Wraps an AlertDialog, titled with the rename string, around a single-line EditText. Callers fill
 * in the name, attach the confirm and cancel listeners, show the dialog and read the typed name
 * back from the same field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/** A dialog with one name field and a confirm and a cancel button. */
public class RenameDialog {
    public final Context context;
    public final EditText nameEdit;
    public final AlertDialog dialog;

    public RenameDialog(Context context) {
        this.context = context;
        nameEdit = new EditText(context);
        // Single-line mode keeps the name on one line, so Enter cannot add a line break.
        nameEdit.setSingleLine();
        dialog = new AlertDialog.Builder(context).setTitle(com.ralreno.oncon.R.string.app_conf_rename)
                .setView(nameEdit).create();
    }

    public void setName(String name) {
        nameEdit.setText(name);
    }

    public String getName() {
        return nameEdit.getText().toString();
    }

    public void setCancelButton(int textId, DialogInterface.OnClickListener listener) {
        // Buttons are added through setButton on the already created dialog, so they should be set
        // before show() for the dialog to lay them out.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(textId), listener);
    }

    public void setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(textId), listener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
