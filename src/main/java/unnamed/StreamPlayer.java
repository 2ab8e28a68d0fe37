/*
 * Plays a live stream through PLMediaPlayer behind the MediaPlayer interface and reports status
 * strings such as connect, prepared, connected and error to one StatusListener2. init must run
 * first, because it builds the player and the first stats record; connect and start return
 * silently while the player is null or the URL is empty. connect also starts a background thread
 * that ends and uploads a CallReporter record once a minute, then opens a new one; stop and
 * release end that thread. The stopped flag is set by stop and release and cleared by connect and
 * start, and the error listener uses it to tell expected shutdown errors from real ones.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.ralreno.core.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import net.ossrs.yasea.Constants;

import org.json.JSONObject;

public class StreamPlayer implements MediaPlayer
{
    public PLMediaPlayer mediaPlayer;
    public CallReporter stats;
    public String url;
    public StatusListener2 listener;
    /**
     * Last info code seen: the info listener acts only when the code changes, so repeats are
     * dropped, and because it starts at 0 a first code of 0 is dropped too.
     */
    public int lastWhat;
    public AtomicBoolean stopped;
    /**
     * threadRunning keeps the poll loop alive, while pollingActive lets startPolling create at
     * most one thread until stopPolling clears it.
     */
    public Thread pollThread;
    public AtomicBoolean pollingActive;
    public AtomicBoolean threadRunning;
    
    public StreamPlayer() {
        this.stopped = new AtomicBoolean(false);
        this.pollingActive = new AtomicBoolean(false);
        this.threadRunning = new AtomicBoolean(false);
    }

    /**
     * Static accessors used by the poll thread's anonymous class.
     */
    public static AtomicBoolean getThreadRunning(final StreamPlayer player) {
        return player.threadRunning;
    }

    public static void runStatusReport(final StreamPlayer player) {
        player.reportStatus();
    }
    
    @Override
    public void connect() {
        if (this.mediaPlayer == null || TextUtils.isEmpty(this.url)) {
            return;
        }
        // Clears the stopped flag so that errors raised while connecting are reported again.
        this.stopped.compareAndSet(true, false);
        try {
            // Same URL as already loaded: the player state decides whether to prepare again or
            // only report.
            if (TextUtils.equals(this.url, this.mediaPlayer.getDataSource())) {
                final PlayerState playerState = this.mediaPlayer.getPlayerState();
                Log.debug("PLMediaPlayer", "connect.1.playerState:" + playerState);
                // Already preparing or reconnecting: report connect and restart the stats record,
                // but don't call prepareAsync a second time.
                if (playerState != PlayerState.PREPARING && playerState != PlayerState.RECONNECTING) {
                    // Any state outside these four prepares again; the four listed states only
                    // report prepared.
                    if (playerState != PlayerState.PREPARED && playerState != PlayerState.PLAYING && playerState != PlayerState.BUFFERING && playerState != PlayerState.PLAYING_CACHE) {
                        if (this.listener != null) {
                            this.listener.onStatus("connect", "");
                        }
                        this.createStatsRecord();
                        this.mediaPlayer.prepareAsync();
                    }
                    else if (this.listener != null) {
                        this.listener.onStatus("prepared", "");
                    }
                }
                else {
                    if (this.listener != null) {
                        this.listener.onStatus("connect", "");
                    }
                    this.createStatsRecord();
                }
            }
            else {
                Log.debug("PLMediaPlayer", "connect.2");
                if (this.listener != null) {
                    this.listener.onStatus("connect", "");
                }
                this.createStatsRecord();
                // A new URL replaces the data source before preparing.
                this.mediaPlayer.setDataSource(this.url);
                this.mediaPlayer.prepareAsync();
            }
            // Reached on every branch that doesn't throw; an already active poll thread is left
            // running.
            this.startPolling();
        }
        catch (Throwable t) {
            // Failures are logged and passed to the listener as an error status; the caller sees
            // no exception.
            Log.error("PLMediaPlayer", t);
            final StatusListener2 currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onStatus("error", "");
            }
        }
    }
    
    @Override
    public void init(final Context context) {
        final AVOptions avOptions = new AVOptions();
        avOptions.setString("dns-server", "127.0.0.1");
        avOptions.setInteger("mediacodec", 0);
        avOptions.setInteger("live-streaming", 1);
        avOptions.setInteger("fast-open", 1);
        avOptions.setInteger("open-retry-times", 1000);
        avOptions.setInteger("log-level", Constants.LOG_LIVE_LIB);
        avOptions.setInteger("timeout", 2000);
        avOptions.setInteger("cache-buffer-duration", 500);
        avOptions.setInteger("max-cache-buffer-duration", 4000);
        avOptions.setInteger("AUDIO_STREAM_TYPE", 0);
        this.mediaPlayer = new PLMediaPlayer(context, avOptions);
        this.mediaPlayer.setLooping(false);
        this.mediaPlayer.setOnInfoListener((what, extra) -> {
            if (what != this.lastWhat) {
                this.lastWhat = what;
                switch (what) {
                    case 200: {
                        Log.e("PLMediaPlayer", "OnInfo, what = " + what + ", extra = " + extra + ";url=" + this.url);
                        // Info code 200 ends and uploads the current record with an empty detail
                        // through reportError, then reports connected.
                        this.reportError("");
                        final StatusListener2 currentListener = this.listener;
                        if (currentListener != null) {
                            currentListener.onStatus("connected", "");
                        }
                        break;
                    }
                    case 340: {
                        Log.e("PLMediaPlayer", "OnInfo, " + this.mediaPlayer.getResponseInfo());
                        break;
                    }
                    default: {
                        Log.e("PLMediaPlayer", "OnInfo, what = " + what + ", extra = " + extra + ";url=" + this.url);
                        break;
                    }
                }
            }
        });
        // preparedTime is passed on as the status detail, in string form.
        this.mediaPlayer.setOnPreparedListener(preparedTime -> {
            Log.e("PLMediaPlayer", "onPrepared, preparedTime = " + preparedTime + ";url=" + this.url);
            final StatusListener2 currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onStatus("prepared", String.valueOf(preparedTime));
            }
        });
        this.mediaPlayer.setOnBufferingUpdateListener(percent -> Log.e("PLMediaPlayer", "onBufferingUpdate: " + percent + "%"));
        this.mediaPlayer.setOnCompletionListener(() -> Log.e("PLMediaPlayer", "Play Completed !"));
        this.mediaPlayer.setOnErrorListener(errorCode -> {
            final String buildErrorJson = this.buildErrorJson(errorCode);
            // After stop or release, errors are only logged as warnings, with no upload and no
            // listener call.
            if (this.stopped.get()) {
                Log.warn("PLMediaPlayer", "onError.willStop:" + buildErrorJson);
            }
            else {
                Log.error("PLMediaPlayer", "onError:" + buildErrorJson);
                this.reportError(buildErrorJson);
                final StatusListener2 currentListener = this.listener;
                if (currentListener != null) {
                    // The detail is R followed by the code, e.g. R5 for code 5.
                    currentListener.onStatus("error", "R" + errorCode);
                }
            }
            return false;
        });
        // Created here so reportError from the listeners has a record even before the first
        // connect.
        this.stats = new CallReporter("rtmp");
    }
    
    @Override
    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }
    
    @Override
    public void release() {
        if (this.mediaPlayer != null) {
            Log.debug("PLMediaPlayer", "release");
            // Set before polling stops and the player is released, so errors raised during
            // teardown count as expected.
            this.stopped.compareAndSet(false, true);
            this.stopPolling();
            this.mediaPlayer.release();
        }
    }
    
    @Override
    public void setUrl(final String url) {
        this.url = url;
    }
    
    @Override
    public void start() {
        if (this.mediaPlayer == null || TextUtils.isEmpty(this.url)) {
            return;
        }
        Log.debug("PLMediaPlayer", "start");
        this.stopped.compareAndSet(true, false);
        this.mediaPlayer.start();
    }
    
    @Override
    public void stop() {
        if (this.mediaPlayer != null) {
            Log.debug("PLMediaPlayer", "stop");
            this.stopped.compareAndSet(false, true);
            this.mediaPlayer.stop();
            this.stopPolling();
        }
    }
    
    public final void stopPolling() {
        if (this.pollThread != null) {
            // Clearing threadRunning and then interrupting wakes the thread from its minute-long
            // sleep, and the InterruptedException ends it; clearing pollingActive lets the next
            // startPolling build a new thread.
            this.threadRunning.set(false);
            this.pollThread.interrupt();
            this.pollingActive.set(false);
        }
    }
    
    /**
     * Replaces the record and begins it under the stream-read key, with the URL as both arguments;
     * it is synchronized with the report methods, so a report never ends a record while it is
     * being swapped.
     */
    public final synchronized void createStatsRecord() {
        (this.stats = new CallReporter("rtmp")).begin("meeting_voicestream_read", this.url, this.url);
    }
    
    public final void startPolling() {
        // compareAndSet lets only one caller start a thread while polling is active.
        if (this.pollingActive.compareAndSet(false, true)) {
            this.pollThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Report playback stats once a minute until polling stops
                        while (StreamPlayer.getThreadRunning(StreamPlayer.this).get()) {
                            // The first report comes a full minute after polling starts, not at
                            // once.
                            Thread.sleep(60000L);
                            StreamPlayer.runStatusReport(StreamPlayer.this);
                        }
                    }
                    catch (InterruptedException ex) {}
                    catch (Throwable t) {
                        Log.debug(t);
                    }
                }
            };
            // Set before start; otherwise the loop could read false and exit at once.
            this.threadRunning.set(true);
            // Opens a fresh record, so the first report covers the time since polling began.
            this.createStatsRecord();
            this.pollThread.start();
        }
    }
    
    @Override
    public void setListener(final StatusListener2 listener) {
        this.listener = listener;
    }
    
    /**
     * Builds a JSON object with path set to the URL and code set to the error code; if put throws,
     * the error is logged and the partly built object is returned.
     */
    public final String buildErrorJson(final int code) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("path", this.url);
            jsonObject.put("code", code);
        }
        catch (Throwable t) {
            Log.debug(t);
        }
        return jsonObject.toString();
    }
    
    /**
     * Ends the current record with an empty key and detail, uploads it and opens the next, so each
     * upload covers one interval; it reads the player and stats, so init must have run.
     */
    public final synchronized void reportStatus() {
        this.stats.endTime = System.currentTimeMillis();
        this.stats.audioBitrate = String.valueOf(this.mediaPlayer.getAudioBitrate());
        this.stats.remark = "";
        this.stats.bufferSize = this.mediaPlayer.getHttpBufferSize().toString();
        this.stats.end("", "");
        // Set after end, so the uploaded record carries -1 for elapsed.
        this.stats.elapsed = -1L;
        ServerConfigManager.upload(this.stats);
        this.createStatsRecord();
    }
    
    /**
     * Works like reportStatus, but ends the record under the stream-read key with the given detail and
     * leaves elapsed unchanged.
     */
    public final synchronized void reportError(final String detail) {
        this.stats.endTime = System.currentTimeMillis();
        this.stats.audioBitrate = String.valueOf(this.mediaPlayer.getAudioBitrate());
        this.stats.remark = "";
        this.stats.bufferSize = this.mediaPlayer.getHttpBufferSize().toString();
        this.stats.end("meeting_voicestream_read", detail);
        ServerConfigManager.upload(this.stats);
        this.createStatsRecord();
    }
}
