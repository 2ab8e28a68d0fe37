/*
 * Reads a downloaded sync zip on the caller's thread and turns its messages.json array into
 * messages keyed by id. It reports success with that map, failure when the entry is absent, or
 * error on any read or parse exception. The zip file is deleted after every attempt. Each message
 * counts as sent or received by comparing its sender with the signed-in phone number.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a sync zip: its "messages.json" holds the messages (id, from, to, text, type, time).
 * The callback gets them by id; a zip without that entry fails, an unreadable one is an error.
 */
public class SyncHelper {
    public enum SyncType {
        GROUP, ALL
    }

    public interface Callback {
        void onSyncSuccess(HashMap<String, SIXmppMessage> imMsgs);

        void onSyncFailed();

        void onSyncError();
    }

    private final Callback callback;

    public SyncHelper(Context context, Callback callback) {
        this.callback = callback;
    }

    public void startSync(File zipFile, SyncType type) {
        String json = null;
        // Every entry is scanned; if messages.json appears more than once, the last copy wins.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("messages.json".equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the current entry, so the loop stops there and
                    // does not run into the next entry.
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    json = out.toString("UTF-8");
                }
            }
            if (json == null) {
                callback.onSyncFailed();
                return;
            }
            String me = AccountData.getInstance().getBindphonenumber();
            // An element that is not an object, or that lacks an id, throws and turns the whole
            // sync into onSyncError.
            JSONArray array = new JSONArray(json);
            HashMap<String, SIXmppMessage> messages = new HashMap<String, SIXmppMessage>();
            for (int i = 0; i < array.length(); i++) {
                SIXmppMessage message = toMessage(array.getJSONObject(i), me);
                // A repeated id replaces the earlier message, so the map keeps the last one.
                messages.put(message.id, message);
            }
            callback.onSyncSuccess(messages);
        } catch (Exception e) {
            callback.onSyncError();
        } finally {
            // Runs after success, failure and error alike, so the same zip cannot be read a second
            // time.
            zipFile.delete();
        }
    }

    /** A message as the IM server holds it (id, from, to, text, type, time); `me` sent it or got it. */
    public static SIXmppMessage toMessage(JSONObject o, String me) throws org.json.JSONException {
        SIXmppMessage message = new SIXmppMessage();
        message.id = o.getString("id");
        message.from = o.optString("from");
        message.to = o.optString("to");
        message.textContent = o.optString("text");
        // A missing type becomes TYPE_TEXT; a name that is not in ContentType throws
        // IllegalArgumentException, which startSync reports as an error.
        message.contentType = SIXmppMessage.ContentType.valueOf(o.optString("type", "TYPE_TEXT"));
        message.time = o.optLong("time");
        message.time4show = DateFormatUtil.getMsgTime(message.time);
        // Sent when from equals the signed-in number, otherwise received; an absent from is "",
        // which never throws here.
        message.sourceType = message.from.equals(me) ? SIXmppMessage.SourceType.SEND_MESSAGE
                : SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        return message;
    }
}
