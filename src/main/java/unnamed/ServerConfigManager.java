/*
 * Sends one statistics record to the server's stat upload endpoint as a UTF-8 JSON body, on a new
 * thread named "stat-upload" for each call, so the caller never waits on the network. The outcome
 * is only logged: the HTTP status and body when a reply comes, or the exception and body on
 * failure.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Uploads statistics records to the app's server (POST {serverUrl}/stat/upload, JSON), off the caller's thread. */
public class ServerConfigManager {
    public static void upload(CallReporter record) {
        // The body string is built here, before the thread starts, so the thread only works with
        // this string.
        final String body = record.toJson().toString();
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + "/stat/upload").openConnection();
                // Connecting and reading each give up after 5 seconds; the resulting exception is
                // caught below and logged.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode() sends the request and waits for the reply; error codes are
                // logged the same way as success, with no retry.
                Log.d("ServerConfigManager", "upload " + conn.getResponseCode() + ": " + body);
                conn.disconnect();
            } catch (Exception e) {
                Log.e("ServerConfigManager", "upload failed: " + body, e);
            }
        }, "stat-upload").start();
    }
}
