package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts the device report to the real-IP URL and hands the real IP the server saw to the
 * manager's handler (message 3).
 */
public class RealIpTask extends AsyncTask<String, Void, String> {
    public final RealIpManager manager;

    public RealIpTask(RealIpManager manager, Object unused) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(String... urls) {
        String body = HttpClientUtil.post(urls[0], RealIpManager.getInfo(manager).toJson().toString(), "application/json");
        try {
            return body == null ? null : new JSONObject(body).optString("realip", null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String realIp) {
        RealIpManager.getHandler(manager).obtainMessage(3, realIp).sendToTarget();
    }
}
