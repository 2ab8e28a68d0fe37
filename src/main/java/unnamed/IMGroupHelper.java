/*
 * Handles a group's settings on the IM server. Each server call runs on a fresh thread through
 * ServerApi.post, and results reach the main thread through one main-looper handler. load reads
 * the group's type, and updateType sends a new type with the user's bound number as operator. Both
 * set ChatGroup.type in place and report through told, to the listener passed in or to the one
 * registered for that group id in a static map. queryGroupQRCode fetches the QR content,
 * saveQRCodeImage renders a view to a PNG under AppPaths.DIR and toasts the outcome, and the
 * member card is a dialog with the contact's display name and number.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A group's settings on the IM server: its type (1 or 2, changed by managers), its QR code, and
 * the member card. Results come back on the main thread.
 */
public class IMGroupHelper {
    public static final int FLAG_REQUEST = 101;
    public static final int FLAG_RESULT = 102;

    public interface GroupChangeListener {
        void onTypeChanged(String groupId, int type);

        void onTypeCleared(String groupId, int type);
    }

    public interface QRCodeCallback {
        void onQrContent(String groupId, String qrContent);
    }

    /**
     * Static, so a listener set through one helper is reached by calls made through another. There
     * is one listener per group id, and a later set replaces the earlier one.
     */
    private static final Map<String, GroupChangeListener> changeListeners = new ConcurrentHashMap<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public IMGroupHelper(Context context) {
        this.context = context;
    }

    /**
     * A null listener removes the entry, because ConcurrentHashMap does not accept null values.
     */
    public void setChangeListener(ChatGroup group, GroupChangeListener listener) {
        if (listener == null) {
            changeListeners.remove(group.groupid);
        } else {
            changeListeners.put(group.groupid, listener);
        }
    }

    /**
     * Delivers a type result on the main thread, as onTypeChanged when changed is true and as
     * onTypeCleared otherwise.
     */
    private void told(final String groupId, final int type, final boolean changed, final GroupChangeListener given) {
        handler.post(() -> {
            // A listener passed in wins, so updateType with an explicit listener reaches only that
            // one. Otherwise the registered listener is looked up when the runnable runs, so a set
            // or remove made in between takes effect.
            GroupChangeListener listener = given != null ? given : changeListeners.get(groupId);
            if (listener == null) {
                return;
            }
            if (changed) {
                listener.onTypeChanged(groupId, type);
            } else {
                listener.onTypeCleared(groupId, type);
            }
        });
    }

    /** Reads the group's type from the server and tells the group's change listener. */
    public void load(final ChatGroup group) {
        new Thread(() -> {
            ApiResult result = ServerApi.post("/api/im/group/settings", "groupid", group.groupid);
            // On failure or data that is not a JSON object, nothing is reported and group.type
            // stays as it was.
            if (result.isSuccess() && result.getData() instanceof JSONObject) {
                // optInt keeps the current type when "type" is missing or not a number.
                group.type = ((JSONObject) result.getData()).optInt("type", group.type);
                // Reported as a change even when the value read equals the old one.
                told(group.groupid, group.type, true, null);
            }
        }).start();
    }

    /** Asks for a new type; on success the group takes it, else the listener hears it cleared. */
    public void updateType(final ChatGroup group, final int type, final GroupChangeListener listener) {
        new Thread(() -> {
            ApiResult result = ServerApi.post("/api/im/group/type", "groupid", group.groupid, "type",
                    String.valueOf(type), "operator", AccountData.getInstance().getBindphonenumber());
            // On failure the group keeps its old type and the listener hears it as cleared with
            // that type. Asking for 2 while the type is 1 gives onTypeCleared(id, 1).
            if (result.isSuccess()) {
                group.type = type;
                told(group.groupid, type, true, listener);
            } else {
                told(group.groupid, group.type, false, listener);
            }
        }).start();
    }

    /** The member's card: name and number. */
    public void showMemberCard(Context context, String memberId, String groupId) {
        // The converted number is used both to look up the display name and as the dialog's
        // message.
        String number = ContactNameUtil.toPhoneNumber(memberId);
        new AlertDialog.Builder(context)
                .setTitle(AppEngine.getInstance().getContactManager().getDisplayName(number))
                .setMessage(number)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    public void showMemberInfo(Context context, String phone, String groupId) {
        showMemberCard(context, phone, groupId);
    }

    public void queryGroupQRCode(final String groupId, final QRCodeCallback callback) {
        new Thread(() -> {
            final ApiResult result = ServerApi.post("/api/im/group/qrcode", "groupid", groupId);
            // On failure or data that is not a string, the callback is never called.
            if (result.isSuccess() && result.getData() instanceof String) {
                handler.post(() -> callback.onQrContent(groupId, (String) result.getData()));
            }
        }).start();
    }

    /** The file a group's saved QR code goes to. */
    public static File qrCodeFile(String groupId) {
        return new File(AppPaths.DIR, "qrcode_" + groupId + ".png");
    }

    /** Saves the view as drawn (the QR code with the group's head and name) as a PNG. */
    public void saveQRCodeImage(View view, String groupId) {
        boolean saved = false;
        try {
            // Math.max(1, …) is needed because createBitmap throws for a zero width or height, so
            // a view that is not laid out yields a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            // Renders the view and its children as currently laid out into the bitmap.
            view.draw(new Canvas(bitmap));
            File file = qrCodeFile(groupId);
            // mkdirs returns false when the directory already exists, which is fine here; a failed
            // write is caught below.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 is ignored. saved takes compress's own
                // result.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            saved = false;
        }
        // The toast uses the helper's own context, not the view's. Because this method draws a
        // view and shows a toast, it must run on the main thread.
        Toast.makeText(context, context.getString(R.string.action_result, context.getString(R.string.save_pic),
                context.getString(saved ? R.string.success : R.string.failed)), Toast.LENGTH_SHORT).show();
    }
}
