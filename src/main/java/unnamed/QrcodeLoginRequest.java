package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Account requests to the app's server: the logout report. */
public class QrcodeLoginRequest {
    public QrcodeLoginRequest(Context context) {
    }

    /** Reports the signed-in user's logout; a failed request gives status "-1". */
    public ApiResult execute() {
        return post("/api/user/logout", "username=" + encode(AccountData.getInstance().getUsername()));
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static ApiResult post(String path, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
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
