// Stand-in for PLDroidPlayer (com.pili.pldroid.player), a media engine: only the members the app calls.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * A player without decoding: prepareAsync connects to the stream's host and port (1935 by
 * default) within the "timeout" option, then reports prepared (or error -2); start plays and
 * reports info 200 (connected); while playing the connection is checked every second and a lost
 * one is error -3. Callbacks come on the main looper.
 */
public class PLMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int timeoutMs;
    private volatile PlayerState state = PlayerState.IDLE;
    private volatile String dataSource;
    private volatile boolean startRequested;
    private volatile int generation;
    private PLOnInfoListener infoListener;
    private PLOnPreparedListener preparedListener;
    private PLOnErrorListener errorListener;
    /**
     * This stub never calls the completion or buffering listeners, unlike the library, which
     * reports the end of the media and buffering progress through them.
     */
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;

    public PLMediaPlayer(Context context, AVOptions options) {
        timeoutMs = options.getInteger("timeout", 10000);
    }

    /**
     * This has no effect in this stub, which never ends playback by itself; the library's player
     * restarts the media at its end when looping is on.
     */
    public void setLooping(boolean looping) {
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String path) {
        generation++;
        dataSource = path;
        state = PlayerState.IDLE;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    private boolean reachable() {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(dataSource);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), timeoutMs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void fail(int run, int code) {
        main.post(() -> {
            if (run == generation) {
                state = PlayerState.ERROR;
                if (errorListener != null) {
                    errorListener.onError(code);
                }
            }
        });
    }

    public void prepareAsync() {
        final int run = ++generation;
        state = PlayerState.PREPARING;
        final long begin = System.currentTimeMillis();
        new Thread(() -> {
            if (!reachable()) {
                fail(run, PLOnErrorListener.ERROR_CODE_OPEN_FAILED);
                return;
            }
            main.post(() -> {
                if (run != generation) {
                    return;
                }
                state = PlayerState.PREPARED;
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (System.currentTimeMillis() - begin));
                }
                if (startRequested) {
                    start();
                }
            });
        }, "PLMediaPlayer-prepare").start();
    }

    public void start() {
        if (state == PlayerState.PREPARING) {
            startRequested = true;
            return;
        }
        if (state != PlayerState.PREPARED && state != PlayerState.PAUSED) {
            return;
        }
        startRequested = false;
        state = PlayerState.PLAYING;
        if (infoListener != null) {
            infoListener.onInfo(200, 0);
        }
        final int run = generation;
        new Thread(() -> {
            try {
                while (run == generation && state == PlayerState.PLAYING) {
                    Thread.sleep(1000);
                    if (run == generation && state == PlayerState.PLAYING && !reachable()) {
                        fail(run, PLOnErrorListener.ERROR_CODE_IO_ERROR);
                        return;
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "PLMediaPlayer-play").start();
    }

    public void stop() {
        generation++;
        startRequested = false;
        state = PlayerState.IDLE;
    }

    public void release() {
        stop();
        state = PlayerState.DESTROYED;
    }

    public String getResponseInfo() {
        return "{\"url\":\"" + dataSource + "\"}";
    }

    /**
     * This is a fixed 32000 while playing and 0 otherwise, unlike the library, which reports the
     * stream's actual audio bitrate.
     */
    public long getAudioBitrate() {
        return state == PlayerState.PLAYING ? 32000 : 0;
    }

    public Long getHttpBufferSize() {
        return 0L;
    }
}
