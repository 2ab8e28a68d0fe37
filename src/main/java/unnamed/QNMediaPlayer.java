/*
 * Wraps a real-time stream player behind the MediaPlayer interface. init creates the player and
 * its event listener. After setUrl and setListener, connect or start plays the stream, and player
 * events become the statuses "connect", "prepared", "connected" and "error" for the listener. An
 * error stops playback and schedules a retry every 5000 ms for as long as canReconnect holds, and
 * stop clears that flag. Each play opens a CallReporter session, which is closed, uploaded and
 * replaced when the player connects, on an error and every 60 s from a keep-alive thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qiniu.droid.rtplayer.QNConfiguration;
import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNLogLevel;
import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerFactory;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerStats;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.QNSize;
import com.ralreno.core.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QNMediaPlayer implements MediaPlayer {
    public Context context;
    public QNRTPlayer player;
    public QNRTPlayerSetting playerSetting;
    public StatusListener2 listener;
    public String url;
    /**
     * A single URL object is reused. buildUrl overwrites its address and post flag on each call.
     */
    public QNRTPlayerUrl playerUrl = new QNRTPlayerUrl();
    /**
     * While true, player errors are reported and retried. cancelReconnect sets it false, and
     * connect and start set it true again.
     */
    public AtomicBoolean canReconnect = new AtomicBoolean(true);
    public Runnable reconnectTask;
    public Handler handler;
    /**
     * -1 ensures the first info type and state are logged; afterwards only changes are logged.
     */
    public int lastInfo = -1;
    public int lastState = -1;
    public QNSize videoSize;
    public String errorDescription;
    public QNRTPlayerStats playerStats;
    /**
     * keepAliveRunning ensures only one thread is created per start/stop cycle. keepAliveActive is
     * the loop condition that thread checks.
     */
    public AtomicBoolean keepAliveRunning = new AtomicBoolean(false);
    public AtomicBoolean keepAliveActive = new AtomicBoolean(false);
    public Thread keepAliveThread;
    public CallReporter callStats;

    @Override
    public void connect() {
        Log.d("QNRTMediaPlayer", "connect");
        // Requires init and setUrl first; otherwise the call does nothing and canReconnect is left
        // as is.
        if ((player != null) && !TextUtils.isEmpty(this.url)) {
            try {
                if (listener != null) {
                    listener.onStatus("connect", "");
                }
                player.playUrl(buildUrl());
                startStatsSession();
                startKeepAlive();
            } catch (Throwable t) {
                Log.e("QNRTMediaPlayer", t);
                if (listener != null) {
                    listener.onStatus("error", "");
                }
            }
            canReconnect.set(true);
        }
    }

    public final void startKeepAlive() {
        // compareAndSet lets only the first caller create the thread. Later connects reuse it
        // until stopKeepAlive clears the flag.
        if(keepAliveRunning.compareAndSet(false, true)) {
            keepAliveThread = new Thread() {
                public void run() {
                    try {
                        // Sleeps before each report, so the first upload comes 60 s after start.
                        // The flag is only checked between sleeps, so stopping relies on the
                        // interrupt to end a sleep early.
                        while (keepAliveActive.get()) {
                            long period = 1000 * 60;
                            Thread.sleep(period);
                            reportStats();
                        }
                    } catch (InterruptedException e) {
                        // 停止时被中断
                    } catch (Throwable t) {
                        Log.e(t);
                    }
                }
            };
            // The flag is set before start so the loop runs at least once.
            keepAliveActive.set(true);
            startStatsSession();
            keepAliveThread.start();
        }
    }

    /**
     * Synchronized with reportError and startStatsSession, because both this thread and the player
     * callbacks replace callStats.
     */
    public final synchronized void reportStats() {
        callStats.endTime = System.currentTimeMillis();
        callStats.audioBitrate = null == playerStats ? "" : String.valueOf(playerStats.audioBitrate);
        callStats.info = "";
        callStats.remark = "";
        // An empty event and detail mark a periodic report. The new session started after the
        // upload covers the next interval.
        callStats.end("", "");
        callStats.elapsed = -1;
        ServerConfigManager.upload(callStats);
        startStatsSession();
    }

    public final void stopKeepAlive() {
        if(keepAliveThread != null) {
            // Clearing the loop flag before interrupting makes the woken thread exit. Resetting
            // keepAliveRunning afterwards allows a later startKeepAlive to create a new thread.
            keepAliveActive.set(false);
            keepAliveThread.interrupt();
            keepAliveRunning.set(false);
        }
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // The player is built on the application context. The original context is kept for the
        // network check in the retry task.
        player = QNRTPlayerFactory.createQNRTPlayer(context.getApplicationContext());
        playerSetting = new QNRTPlayerSetting();
        playerSetting.setLogLevel(QNLogLevel.INFO);
        player.initPlayer(playerSetting);
        player.setEventListener(new QNRTPlayer.EventListener() {
            @Override
            public void onPlayerError(QNError error) {
                errorDescription = error.mDescription;
                String json = errorToJson(error);
                // Only while retries are allowed is the error uploaded and sent to the listener,
                // with detail "W" plus the code, for example code 10 gives "W10". In every case
                // playback stops and a retry is requested, and scheduleReconnect does nothing once
                // canReconnect is false.
                if (canReconnect.get()) {
                    Log.e("QNRTMediaPlayer", "onPlayerError:" + json);
                    reportError(json);
                    if (listener != null) {
                        listener.onStatus("error", "W" + error.mCode);
                    }
                } else {
                    Log.i("QNRTMediaPlayer", "onPlayerError.cantReconnect:" + json);
                }

                player.stopPlay();
                scheduleReconnect();
            }

            @Override
            public void onPlayerInfo(int type, Object extra) {
                if (lastInfo != type) {
                    lastInfo = type;
                    Log.i("QNRTMediaPlayer", "info: " + type + ", " + extra);
                }
                // Type 5 carries the stats that later reports read for the audio bitrate. Type 2
                // carries the video size.
                if (type == 5) {
                    playerStats = (QNRTPlayerStats) extra;
                } else if (type == 2) {
                    videoSize = (QNSize) extra;
                }
            }

            @Override
            public void onPlayerStateChanged(int state) {
                if (lastState != state) {
                    lastState = state;
                    Log.i("QNRTMediaPlayer", "state: " + state);
                }
                // State 3 is the same value isPlaying treats as playing. Entering it mutes video,
                // sets "QNPlayConfStat" to 2000, uploads the session with an empty error and
                // reports "connected".
                if (state == 3) {
                    // Video is muted for this player (a mute before playing is skipped).
                    player.muteVideo(true);
                    QNConfiguration conf = new QNConfiguration();
                    conf.setConfigure("QNPlayConfStat", 2000L);
                    player.configurePlayer(conf);
                    reportError("");
                    if (listener != null) {
                        listener.onStatus("connected", "");
                    }
                } else if (state == 2) {
                    if (listener != null) {
                        listener.onStatus("prepared", "");
                    }
                }
            }
        });

        callStats = new CallReporter("webrtc");
    }

    @Override
    public boolean isPlaying() {
        return null != player && 3 == player.getPlayerState();
    }

    @Override
    public void release() {
        Log.d("QNRTMediaPlayer", "release");
        stopKeepAlive();
        // The keep-alive thread is stopped before the player is released.
        if (null != player) {
            player.releasePlayer();
        }
    }

    @Override
    public void setListener(StatusListener2 callback) {
        this.listener = callback;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void start() {
        Log.d("QNRTMediaPlayer", "start");
        if ((player != null) && !TextUtils.isEmpty(this.url)) {
            // Playback is not restarted while the state is 2 or 3. Unlike connect, start sends no
            // "connect" status and starts no keep-alive thread.
            if ((3 != player.getPlayerState()) && (2 != player.getPlayerState())) {
                player.playUrl(buildUrl());
                startStatsSession();
                canReconnect.set(true);
            }
        }
    }

    @Override
    public void stop() {
        Log.d("QNRTMediaPlayer", "stop");
        if (null != player) {
            player.stopPlay();
        }
        // With canReconnect now false, a later error is only logged and not retried.
        cancelReconnect();
        stopKeepAlive();
    }

    public final QNRTPlayerUrl buildUrl() {
        this.playerUrl.setURL(this.url);
        // AppConfig.rtcPlainHttp is passed straight to setHttpPost.
        this.playerUrl.setHttpPost(AppConfig.rtcPlainHttp);
        return this.playerUrl;
    }

    public final void cancelReconnect() {
        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }
        canReconnect.set(false);
    }

    public final void scheduleReconnect() {
        Log.i("QNRTMediaPlayer", "reconnect:canReconnect:" + canReconnect.get() + ";PlayerState:" + ((player == null) ? "player is null" : player.getPlayerState()));
        // Any pending task is removed, so at most one retry waits. The Handler is created on first
        // use with the calling thread's Looper.
        if (canReconnect.get()) {
            if (player == null) {
                return;
            }

            if (handler != null) {
                handler.removeCallbacks(reconnectTask);
            } else {
                handler = new Handler();
            }

            // After 5000 ms, if retries are still allowed, a connected network triggers connect;
            // otherwise the task schedules itself again, so the check repeats every 5000 ms until
            // the network returns or cancelReconnect runs.
            handler.postDelayed(reconnectTask = () ->
            {
                try {
                    boolean net = NetworkUtil.isConnected(context);
                    Log.i("QNRTMediaPlayer", "reconnectRunnable:canReconnect:" + canReconnect.get() + ";PlayerState:" + ((this.player == null) ? "player is null" : player.getPlayerState()) + ";net:" + net);
                    if (canReconnect.get()) {
                        if (player == null) {
                            return;
                        }
                        if (net) {
                            this.connect();
                        } else {
                            scheduleReconnect();
                        }
                    }
                } catch (Throwable t) {
                    Log.e(t);
                }
            }, 5000L);
        }
    }

    /**
     * Closes the session with event "meeting_voicestream_read" and the given JSON; "" is passed on
     * a successful connect. It uploads the session and opens a new one.
     */
    public final synchronized void reportError(String errorJson) {
        callStats.endTime = System.currentTimeMillis();
        callStats.audioBitrate = null == playerStats ? "" : String.valueOf(playerStats.audioBitrate);
        callStats.info = "";
        callStats.remark = "";
        callStats.end("meeting_voicestream_read", errorJson);
        ServerConfigManager.upload(callStats);
        startStatsSession();
    }

    public final synchronized void startStatsSession() {
        callStats = new CallReporter("webrtc");
        // The current url is passed as both arguments of begin.
        callStats.begin("meeting_voicestream_read", this.url, this.url);
    }

    /**
     * Builds {"path", "code", "description"}. If a put fails, the error is logged and the partly
     * filled object is returned.
     */
    public final String errorToJson(QNError error) {
        JSONObject j = new JSONObject();
        try {
            j.put("path", url);
            j.put("code", error.mCode);
            j.put("description", error.mDescription);
        } catch (Throwable t) {
            Log.e(t);
        }
        return j.toString();
    }
}
