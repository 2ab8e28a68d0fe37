/*
 * Makes plain synchronous HTTP calls. request is the one method that touches the network: it opens
 * the URL with 10-second connect and read timeouts, writes an optional body with its content type,
 * and returns the body only for status 200. Any exception or other status gives null, and the
 * connection is disconnected in every case. httpGet and post wrap request and decode the reply as
 * UTF-8. Android throws NetworkOnMainThreadException if these run on the main thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls of the reporting pieces; a failed call gives null. */
public final class HttpClientUtil {
    private static final int TIMEOUT_MS = 10000;

    private HttpClientUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no ConnectivityManager or no active network. True only means the
        // active network reports itself connected.
        return info != null && info.isConnected();
    }

    /** GET; the body of a 200 answer, else null. */
    public static String httpGet(Context context, URL url) {
        // The context is not used, and no body is sent, so there is no Content-Type header.
        byte[] body = request(url.toString(), "GET", null, null);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** POST; the body of a 200 answer, else null. */
    public static String post(String url, String body, String contentType) {
        // body must not be null, because it is encoded before request is called.
        byte[] reply = request(url, "POST", body.getBytes(StandardCharsets.UTF_8), contentType);
        return reply == null ? null : new String(reply, StandardCharsets.UTF_8);
    }

    public static byte[] request(String url, String method, byte[] body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // Output is enabled, and the Content-Type sent, only when there is a body to write.
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Only exactly 200 counts as success; other 2xx codes such as 204 also give null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, and with a non-empty buffer a blocking
                // read never returns 0, so the > 0 test ends only at the end of the stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early return for a status other than 200.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
