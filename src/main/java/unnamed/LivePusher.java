package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * The conference's voice over streams (when it does not use SIP): readies the conference's voice
 * URL and reports "prepared"; a conference without one reports "error".
 */
public class LivePusher {
    public final Context context;
    public StatusListener2 statusListener;
    public ConfData conf;
    public boolean running;

    public LivePusher(Context context) {
        this.context = context;
    }

    public void setConf(ConfData conf) {
        this.conf = conf;
    }

    public void start() {
        String url = conf == null ? null : conf.getActiveVoiceUrl();
        running = !TextUtils.isEmpty(url);
        if (statusListener != null) {
            statusListener.onStatus(running ? "prepared" : "error", url);
        }
    }

    public void stop() {
        running = false;
    }

    public void release() {
        stop();
        statusListener = null;
    }
}
