/*
 * Starts a new thread for each call and GETs the URL with a 5-second connect and a 10-second read
 * timeout. It then always sends the handler one message with code what, whose data bundle holds
 * the body under "result". A status other than 200 or a failure leaves the result empty, and
 * failures are logged, so an empty body and a failure look the same to the handler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs a URL off the main thread; the handler gets message what with the body as "result". */
public class HttpRequester {
    public static void request(final Handler handler, final String url, final int what) {
        new Thread(() -> {
            String result = "";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                // Only a 200 response is read; any other code leaves result as "".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            body.write(buf, 0, n);
                        }
                    }
                    // The bytes are decoded as UTF-8 only after all of them are read, so a
                    // multi-byte character split across two buffer reads still decodes correctly.
                    result = body.toString("UTF-8");
                }
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Sent after failures too, so the handler hears exactly once per request, on the
            // handler's own looper thread.
            Message msg = handler.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            handler.sendMessage(msg);
        }).start();
    }
}
