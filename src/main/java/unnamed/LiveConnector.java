package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Plays the conference's voice stream once the pusher is ready: a {@link StreamPlayer} for an
 * rtmp address, a {@link QNMediaPlayer} for a webrtc one. The player's statuses ("connect",
 * "prepared", "connected", "error") go on to the listener; release stops the player.
 */
public class LiveConnector {
    public final Context context;
    public StatusListener2 statusListener;
    public ConfData conf;
    public boolean prepared;
    public boolean connected;
    public MediaPlayer player;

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
        String url = prepared ? conf.getActiveVoiceUrl() : "";
        if (TextUtils.isEmpty(url)) {
            connected = false;
            if (statusListener != null) {
                statusListener.onStatus("error", "");
            }
            return;
        }
        if (player == null) {
            final MediaPlayer created = url.startsWith("webrtc://") ? new QNMediaPlayer() : new StreamPlayer();
            created.init(context);
            created.setListener(new StatusListener2() {
                @Override
                public void onStatus(String status, String msg) {
                    if (TextUtils.equals("prepared", status)) {
                        created.start();
                    }
                    if (TextUtils.equals("connected", status) || TextUtils.equals("error", status)) {
                        connected = TextUtils.equals("connected", status);
                    }
                    if (statusListener != null) {
                        statusListener.onStatus(status, msg);
                    }
                }
            });
            player = created;
        }
        player.setUrl(url);
        player.connect();
    }

    public void release() {
        connected = false;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
