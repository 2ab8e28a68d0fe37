/*
 * Fetches url over HTTP and streams the body into the file at savePath, creating parent folders as
 * needed. Callers set both fields before calling download(), which reports success as a boolean.
 */
package unnamed;

import com.ralreno.core.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads url to savePath over HTTP; download() tells whether a file was saved. */
public class ZipDownloader {
    public String savePath;
    public String url;

    public boolean download() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(20000);
            // Any final status other than 200 returns false before the file is opened.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            File file = new File(savePath);
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(AppConfig.LOG_TAG, "zip download failed", e);
            return false;
        }
    }
}
