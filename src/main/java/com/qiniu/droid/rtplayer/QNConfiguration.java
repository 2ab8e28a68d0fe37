package com.qiniu.droid.rtplayer;

import java.util.HashMap;
import java.util.Map;

/** Player options by key: "QNPlayConfStat" (Long, stats interval in ms), "QNPlayConfDebugFile" (Boolean). */
public class QNConfiguration {
    private final Map<String, Object> values = new HashMap<>();

    public void setConfigure(String key, Object value) {
        values.put(key, value);
    }

    public Object getConfigure(String key) {
        return values.get(key);
    }
}
