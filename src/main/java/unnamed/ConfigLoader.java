package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.net.URL;
import java.util.Iterator;

/**
 * Loads the app's configuration from the server ({@code serverUrl + /api/v2/config}, a JSON
 * object) into the task context's values; without an answer the values stay as they are.
 */
public class ConfigLoader {
    public TaskContext taskContext;

    public void init(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public void load(Context context) {
        try {
            String body = HttpClientUtil.httpGet(context, new URL(AppConfig.serverUrl + "/api/v2/config"));
            if (body == null) {
                return;
            }
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                taskContext.values.put(key, json.optString(key));
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }
}
