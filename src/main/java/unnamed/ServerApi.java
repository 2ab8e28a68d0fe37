/*
 * Sends form-encoded POSTs to paths on the app's server and turns each reply into an ApiResult.
 * Network failures and unparseable replies become a "-1" result instead of an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Form POSTs to the app's server at {@link AppConfig#serverUrl}, replies read as ApiResult. */
public class ServerApi {
    /**
     * Posts the name/value pairs to path; a failed request or a reply that is not an ApiResult
     * gives status "-1".
     */
    public static ApiResult post(String path, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs alternate name and value and are URL-encoded as UTF-8: ("username", "a b")
            // becomes username=a+b. A null value is sent empty, and an odd trailing name is
            // dropped.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
            // Limits of 5 s to connect and 10 s to read keep a stuck server from blocking the
            // caller's thread indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For codes 400 and up the body comes from the error stream, which can be null; the
            // loop's null check then leaves the body empty.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buf = new byte[4096];
                int n;
                while (in != null && (n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
            ApiResult result = ApiResult.parse(body.toString("UTF-8"));
            return result != null ? result : new ApiResult("-1", "bad reply", null);
        } catch (Exception e) {
            return new ApiResult("-1", String.valueOf(e.getMessage()), null);
        }
    }
}
