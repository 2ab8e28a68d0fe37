package unnamed;

import org.json.JSONObject;

/**
 * One stream statistics record: begun for a key and stream, ended with a result key and detail
 * (empty for success), then uploaded by ServerConfigManager.
 */
public class CallReporter {
    public final String type;
    public String key = "";
    public String url = "";
    public String path = "";
    public long startTime;
    public long endTime;
    public long elapsed;
    public String audioBitrate = "";
    public String bufferSize = "";
    public String info = "";
    public String remark = "";
    public String resultKey = "";
    public String detail = "";

    public CallReporter(String type) {
        this.type = type;
    }

    public void begin(String key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
        startTime = System.currentTimeMillis();
        endTime = 0;
        resultKey = "";
        detail = "";
    }

    public void end(String resultKey, String detail) {
        this.resultKey = resultKey;
        this.detail = detail;
        if (endTime == 0) {
            endTime = System.currentTimeMillis();
        }
        elapsed = endTime - startTime;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type).put("key", key).put("url", url).put("path", path)
                    .put("startTime", startTime).put("endTime", endTime).put("elapsed", elapsed)
                    .put("audioBitrate", audioBitrate).put("bufferSize", bufferSize).put("info", info)
                    .put("remark", remark).put("resultKey", resultKey).put("detail", detail);
        } catch (Exception e) {
            // only string and number values
        }
        return json;
    }

    // live and conference: a call's record (the live player's stream reads and errors, the
    // conference's call), with its events in order
    public final java.util.List<String> events = new java.util.ArrayList<>();

    public CallReporter() {
        this("call");
    }

    public void addEvent(String key, String detail) {
        events.add(key + " " + detail);
    }

    public void addEvent(String key, String value, String detail) {
        events.add(key + " " + value + " " + detail);
    }

    public void report(String key, String url, String path) {
        begin(key, url, path);
        end("", "");
        events.add(key + " " + url);
    }

    public void report(String key, String detail) {
        begin(key, "", "");
        end("error", detail);
    }
}
