/*
 * Tracks a keyed session's start time, accumulated active time, creation time and last-touch time,
 * all from System.currentTimeMillis, and stores them in PrefsStore under the key as one
 * underscore-joined string. switchKey saves the current session, clears it and loads the next one.
 * load restores saved values or starts fresh at the current time. finish adds the time since
 * startTime, saves and clears. A null key means no session: save writes nothing and toString
 * returns "".
 */
package unnamed;

import android.content.Context;

public class SessionTimer {
    public Context context;
    public String key;
    public long startTime;
    public long activeDuration;
    public long createTime;
    public long lastTime;

    public SessionTimer(Context context) {
        this.context = context;
        reset();
    }

    public long getStartTime() {
        return startTime;
    }

    public String getKey() {
        return key;
    }

    public void reset() {
        // A null key is what stops save from writing.
        this.key = null;
        this.startTime = 0;
        this.activeDuration = 0;
        this.createTime = 0;
        this.lastTime = 0;
    }

    public void switchKey(String key) {
        // Saving must come before reset, or the old session's values are lost.
        save();
        reset();
        load(key);
    }

    public long getActiveDuration() {
        return activeDuration;
    }

    public void accumulateActive() {
        // Adds now minus startTime: a start of 1000 and a now of 4000 add 3000. startTime itself
        // is not moved.
        activeDuration += System.currentTimeMillis() - startTime;
    }

    public void load(String key) {
        // The "none" default marks a key with no stored record.
        String value = PrefsStore.getString(context, key, "none");

        // 格式: key_startTime_activeDuration_createTime_lastTime
        if (null != value && !"none".equals(value)) {
            try {
                // The leading parts hold the key and are not read back; values are read from the end.
                String[] s = value.split("_");
                this.key = key;
                // A short or non-numeric record stops parsing here and starts the session fresh.
                this.startTime = Long.valueOf(s[s.length - 4]);
                this.activeDuration = Long.valueOf(s[s.length - 3]);
                this.createTime = Long.valueOf(s[s.length - 2]);
                this.lastTime = Long.valueOf(s[s.length - 1]);
            } catch (Exception e) {
                // 加载数据发生异常时忽略，不要中断操作
                reset();
                this.key = key;
                this.lastTime = this.startTime = this.createTime = System.currentTimeMillis();
            }
        } else {
            reset();
            this.key = key;
            // A new session has start, creation and last times all equal to now, and zero active
            // time.
            this.lastTime = this.startTime = this.createTime = System.currentTimeMillis();
        }
    }

    public long getLastTime() {
        return lastTime;
    }

    public void touch() {
        // Updates only the in-memory value; it is persisted on the next save.
        lastTime = System.currentTimeMillis();
    }

    public void finish() {
        // Active time is added before saving, so the stored record includes the final span.
        accumulateActive();
        save();
        reset();
    }

    public void save() {
        if (null != key) {
            PrefsStore.putString(context, key, toString());
        }
    }

    @Override
    public String toString() {
        // For key "a" and values 1, 2, 3 and 4, the result is "a_1_2_3_4".
        if (null != key) {
            return new StringBuffer()
                    .append(key).append("_")
                    .append(startTime).append("_")
                    .append(activeDuration).append("_")
                    .append(createTime).append("_")
                    .append(lastTime)
                    .toString();
        } else {
            return "";
        }
    }
}
