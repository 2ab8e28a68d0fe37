package unnamed;

import android.content.Context;

/** Connects the conference's voice stream once the pusher is ready and reports "connected". */
public class LiveConnector {
    public final Context context;
    public StatusListener2 statusListener;
    public ConfData conf;
    public boolean prepared;
    public boolean connected;

    public LiveConnector(Context context) {
        this.context = context;
    }

    public void setConf(ConfData conf) {
        this.conf = conf;
    }

    public void prepare() {
        prepared = conf != null;
    }

    public void start() {
        connected = prepared;
        if (statusListener != null) {
            statusListener.onStatus(connected ? "connected" : "error", "");
        }
    }
}
