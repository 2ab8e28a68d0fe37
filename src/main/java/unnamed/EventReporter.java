/*
 * Sends an event as a URL-encoded form POST to the server's awake endpoint. The three public
 * methods differ only in the channel value, which is added before the extras.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Posts an awake event to the report server, on one of three channels. */
public class EventReporter {
    public void reportPrimary(Context context, HashMap<String, String> extras) {
        post("primary", extras);
    }

    public void reportSecondary(Context context, HashMap<String, String> extras) {
        post("secondary", extras);
    }

    public void reportTertiary(Context context, HashMap<String, String> extras) {
        post("tertiary", extras);
    }

    private void post(String channel, HashMap<String, String> extras) {
        // Uri.Builder is used only to build and percent-encode the query string; the extras follow
        // in the map's iteration order.
        Uri.Builder form = new Uri.Builder().appendQueryParameter("channel", channel);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            // A null value is sent as an empty string, so its key still reaches the server.
            form.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // The reply, or null on failure, is not read. The call blocks the calling thread for up to
        // the client's timeouts.
        HttpClientUtil.post(AppConfig.serverUrl + "/api/v2/awake", form.build().getEncodedQuery(),
                "application/x-www-form-urlencoded");
    }
}
