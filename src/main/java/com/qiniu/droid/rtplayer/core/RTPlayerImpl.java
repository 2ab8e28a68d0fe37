/*
 * Drives a real-time stream player on top of an RtcPlayer connection and tracks playback as an
 * integer state from 0 to 5, whose names appear in stateName. The order of calls is: construct,
 * then initPlayer creates the connection (state 1), then playUrl hands the URL to it.
 * ConnectionListener turns connection events into state changes, track hookup and info callbacks,
 * and the sink classes move the state to 3 once media arrives. The tracks, the sinks and the
 * connection are shared with the public methods under lock. Every listener callback is posted to a
 * main-looper Handler rather than called on the reporting thread.
 */
package com.qiniu.droid.rtplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtplayer.QNConfiguration;
import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.QNSize;
import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.qiniu.droid.rtplayer.render.QNTextureView;
import com.qiniu.droid.rtplayer.util.DebugLogger;
import com.qiniu.droid.rtplayer.util.LogFileManager;

import java.nio.ByteBuffer;

import org.webrtc.AudioSink;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class RTPlayerImpl implements QNRTPlayer {

    /**
     * Attached to each new remote audio track. It reports the first buffer once and stamps the
     * arrival time of each buffer.
     */
    public class AudioSinkHandler implements AudioSink {
        public boolean firstData = true;
        public long lastDataTime;

        private AudioSinkHandler() {}

        @Override
        public void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate,
                           int numberOfChannels, int numberOfFrames) {
            // The flag is cleared before posting, so info code 1 fires once per sink instance; a
            // sink created for a later audio track reports again.
            if (firstData) {
                firstData = false;
                handler.post(() -> {
                    if (eventListener != null) {
                        // first audio data
                        eventListener.onPlayerInfo(1, null);
                    }
                });
            }
            lastDataTime = System.currentTimeMillis();
            // 3: playing
            if (state != 3) {
                state = 3;
                notifyStateChanged();
            }
        }
    }

    /**
     * Attached to each new remote video track. It forwards frames to whichever views are set,
     * reports the first frame and any change in size, and promotes the state like the audio sink.
     */
    public class VideoSinkHandler implements VideoSink {
        public boolean firstFrame = true;
        public boolean rendering = true;
        public QNSize frameSize;
        public long lastFrameTime;

        private VideoSinkHandler() {}

        @Override
        public void onFrame(VideoFrame videoFrame) {
            if (firstFrame) {
                firstFrame = false;
                handler.post(() -> {
                    if (eventListener != null) {
                        // first video frame
                        eventListener.onPlayerInfo(0, null);
                    }
                });
            }
            // When a newer video track arrives, the previous sink is switched off here, so frames
            // still reaching it stop drawing into the views.
            if (rendering) {
                // render frame out
                if (surfaceView != null) {
                    surfaceView.onFrame(videoFrame);
                }
                if (textureView != null) {
                    textureView.onFrame(videoFrame);
                }
            }
            // Uses rotated dimensions. For example, a 640x480 frame with 90-degree rotation yields
            // 480x640, which differs from a stored 640x480, so a new size is stored and info code
            // 2 is posted. The posted lambda reads the frameSize field when it runs, not when it
            // was posted.
            if (frameSize == null ||
                    frameSize.width != videoFrame.getRotatedWidth() || frameSize.height != videoFrame.getRotatedHeight()) {
                // frame size changed
                frameSize = new QNSize(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
                handler.post(() -> {
                    if (eventListener != null) {
                        eventListener.onPlayerInfo(2, frameSize);
                    }
                });
            }
            lastFrameTime = System.currentTimeMillis();
            // 3: playing
            if (state != 3) {
                state = 3;
                notifyStateChanged();
            }
        }

        public void setRendering(boolean r) {
            this.rendering = r;
        }
    }

    /**
     * Maps numeric RtcPlayer event types onto player state and listener callbacks; types other
     * than 1 to 5 are ignored.
     */
    public class ConnectionListener implements PlayerEventListener {

        private ConnectionListener() {}

        /**
         * Only onPlayerError is posted here; no state-change callback is sent for state 5.
         */
        @Override
        public void onError(QNError e) {
            // 5: error
            state = 5;
            handler.post(() -> {
                if (eventListener != null) {
                    eventListener.onPlayerError(e);
                }
            });
        }

        @Override
        public void onEvent(PlayerEvent e) {
            switch (e.getType()) {
                case 1:
                    // connected, payload is the EGL context
                    eglContext = (EglBase.Context) e.getData().value;
                    break;
                case 2: {
                    // remote track available
                    MediaStreamTrack track = (MediaStreamTrack) e.getData().value;
                    boolean isVideo = track.kind().equals("video");
                    boolean isAudio = track.kind().equals("audio");

                    // View initialization is posted to the main thread, so it happens after this
                    // handler returns, using the eglContext field as it is then.
                    if (isVideo && (surfaceView != null || textureView != null)) {
                        // init when video start
                        handler.post(() -> {
                            if (surfaceView != null) {
                                surfaceView.init(eglContext, null);
                            }
                            if (textureView != null) {
                                textureView.init(eglContext, null);
                            }
                        });
                    }

                    // The swap of track and sink is done under lock so it does not interleave with
                    // stopPlay, the mute methods or setVolume touching the same fields.
                    synchronized (lock) {
                        if (isVideo) {
                            videoTrack = (VideoTrack) track;
                            if (videoSink != null) {
                                videoSink.setRendering(false);
                            }
                            videoSink = new VideoSinkHandler();
                            videoTrack.addSink(videoSink);
                        } else if (isAudio) {
                            audioTrack = (AudioTrack) track;
                            audioSink = new AudioSinkHandler();
                            audioTrack.addSink(audioSink);
                            // Applies the stored volume, so a level set before this track arrived
                            // (for example 0.5) takes effect on the new track.
                            audioTrack.setVolume(volume);
                        }
                    }

                    // notify ready
                    handler.post(() -> {
                        if (eventListener != null) {
                            // Any track that is not video reports code 3.
                            eventListener.onPlayerInfo(isVideo ? 4 : 3, null);
                        }
                    });
                }
                break;
                case 3: {
                    // 2: ready
                    state = 2;
                    notifyStateChanged();
                }
                break;
                case 4: {
                    // statistics
                    handler.post(() -> {
                        if (eventListener != null) {
                            eventListener.onPlayerInfo(5, e.getData().value);
                        }
                    });
                }
                break;
                case 5: {
                    // 4: stop
                    state = 4;
                    notifyStateChanged();
                }
                break;
            }
        }
    }

    public Context context;
    /**
     * The last URL passed to the connection, used by playUrl to skip replaying the same stream.
     */
    public QNRTPlayerUrl url;
    /**
     * Null until initPlayer and again after releasePlayer.
     */
    public RtcPlayer connection;
    public QNRTPlayerSetting setting;
    public QNRTPlayer.EventListener eventListener;

    public EglBase.Context eglContext;
    public VideoTrack videoTrack;
    public VideoSinkHandler videoSink;
    public AudioTrack audioTrack;
    public AudioSinkHandler audioSink;
    public QNSurfaceView surfaceView;
    public QNTextureView textureView;
    public Handler handler;

    /**
     * Guards connection calls and the track and sink fields.
     */
    public final Object lock = new Object();

    /**
     * 0 idle, 1 init, 2 ready, 3 playing, 4 stop, 5 error. It is written from the sink callbacks
     * and the connection listener as well as from the public methods.
     */
    public int state = 0;
    public QNConfiguration configuration;

    public LogFileManager debugRecorder;

    /**
     * Kept within 0 to 1 by setVolume and applied to each audio track as it arrives.
     */
    public float volume = 1.0f;

    public RTPlayerImpl(Context context) {
        this.context = context;
        debugRecorder = new LogFileManager();
        debugRecorder.init(this.context);
        configuration = new QNConfiguration();
        // Listener callbacks are delivered on the main looper whatever thread raises them.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void configurePlayer(QNConfiguration configure) {
        // Skipped while idle, which includes after releasePlayer.
        if (state == 0) {
            // INFO: can not set in idle state
            DebugLogger.warn("skip in " + stateName(state));
            return;
        }

        // QNPlayConfStat
        // override for stats interval
        Object value = configure.getConfigure("QNPlayConfStat");
        if (value != null) {
            synchronized (lock) {
                if (value instanceof Long && connection != null) {
                    connection.setStatsInterval((long) value);
                    // A value is recorded only after it has been applied, so getConfigure reflects
                    // what actually took effect.
                    configuration.setConfigure("QNPlayConfStat", value);
                } else {
                    DebugLogger.warn("unexpected condition, value: " + value + "; connection: " + connection);
                }
            }
        }
        // QNPlayConfDebugFile
        value = configure.getConfigure("QNPlayConfDebugFile");
        if (value != null) {
            if (value instanceof Boolean) {
                debugRecorder.setEnabled((boolean) value);
                configuration.setConfigure("QNPlayConfDebugFile", value);
            } else {
                DebugLogger.warn("unexpected condition, value: " + value);
            }
        }
    }

    @Override
    public QNConfiguration getConfigure() {
        return configuration;
    }

    @Override
    public int getPlayerState() {
        return state;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public boolean hasAudio() {
        return audioTrack != null;
    }

    @Override
    public boolean hasVideo() {
        return videoTrack != null;
    }

    @Override
    public void initPlayer(final QNRTPlayerSetting setting) {
        this.setting = setting;
        // Events from this connection reach the player through the new ConnectionListener.
        this.connection = new RtcPlayer(context, this.setting, new ConnectionListener());
        // notify init state done
        state = 1;
        notifyStateChanged();
    }

    @Override
    public boolean isPlaying() {
        return state == 3;
    }

    @Override
    public void muteAudio(boolean mute) {
        // Muting is allowed from ready onward. It is a no-op if the track has not arrived, and the
        // choice is not remembered for tracks that arrive later.
        if (state == 0 || state == 1) {
            DebugLogger.warn("skip in " + stateName(state));
        } else {
            DebugLogger.info("muteAudio " + mute);
            synchronized (lock) {
                if (audioTrack != null) {
                    audioTrack.setEnabled(!mute);
                }
            }
        }
    }

    @Override
    public void muteVideo(boolean mute) {
        if (state == 0 || state == 1) {
            DebugLogger.warn("skip in " + stateName(state));
        } else {
            DebugLogger.info("muteVideo " + mute);
            synchronized (lock) {
                if (videoTrack != null) {
                    videoTrack.setEnabled(!mute);
                }
            }
        }
    }

    @Override
    public void playUrl(final QNRTPlayerUrl url) {
        // Requires an initialized player and a non-null URL.
        if (state == 0 || url == null || url.getURL() == null) {
            DebugLogger.warn("skip in " + stateName(state) + " with " + url);
        } else if (this.url != null && this.state == 3 && url.getURL().equals(this.url.getURL()) && !url.isForceReset()) {
            DebugLogger.warn("skip url " + url.getURL() + " play operation");
        } else {
            this.url = url;
            synchronized (lock) {
                connection.play(url);
            }
        }
    }

    @Override
    public void releasePlayer() {
        // Sinks are detached first so no frames reach the views while they are being released.
        stopPlay();

        if (surfaceView != null) {
            surfaceView.release();
        }
        if (textureView != null) {
            textureView.release();
        }
        // NOTE::
        // synchronize release player and play url operation
        synchronized (lock) {
            if (connection != null) {
                connection.release();
                connection = null;
            }
        }
        state = 0;
        notifyStateChanged();
        debugRecorder.stop();
        // The context is cleared, so a later initPlayer would pass null to RtcPlayer.
        context = null;
    }

    @Override
    public void setEventListener(QNRTPlayer.EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setSurfaceRenderWindow(QNSurfaceView window) {
        // The previous view is released. The new one is not initialized here; that happens when
        // the next video track arrives in event type 2.
        if (surfaceView != null) {
            // release last hold view
            DebugLogger.info("release " + this.surfaceView);
            surfaceView.release();
        }
        this.surfaceView = window;
    }

    @Override
    public void setTextureRenderWindow(QNTextureView window) {
        if (textureView != null) {
            // release last hold view
            DebugLogger.info("release " + this.textureView);
            textureView.release();
        }
        this.textureView = window;
    }

    @Override
    public void setVolume(float volume) {
        if (state == 0 || state == 1) {
            DebugLogger.warn("skip in " + stateName(state));
        } else if (volume < 0.0f || volume > 1.0f) {
            DebugLogger.warn("setVolume invalid " + volume);
        } else {
            DebugLogger.info("setVolume " + volume);
            synchronized (lock) {
                if (audioTrack != null) {
                    audioTrack.setVolume(volume);
                }
                // Stored even with no audio track, so the next track picks it up in event type 2.
                this.volume = volume;
            }
        }
    }

    @Override
    public void stopPlay() {
        // Allowed from ready, playing and error. The state is not changed here; it becomes 4 only
        // when the connection sends event type 5.
        if (state == 0 || state == 1 || state == 4) {
            DebugLogger.warn("skip in " + stateName(state));
        } else {
            synchronized (lock) {
                if (videoTrack != null && videoSink != null) {
                    videoTrack.removeSink(videoSink);
                }
                if (audioTrack != null && audioSink != null) {
                    audioTrack.removeSink(audioSink);
                }
                if (connection != null) {
                    connection.stop();
                } else {
                    DebugLogger.warn("unexpected null connection");
                }
                // Clearing these makes hasAudio and hasVideo return false, and the next track
                // event creates fresh sinks.
                videoTrack = null;
                videoSink = null;
                audioTrack = null;
                audioSink = null;
            }
        }
    }

    private void notifyStateChanged() {
        // The value is captured now so the posted callback reports this change even if state moves
        // again before the post runs.
        final int newState = state;
        DebugLogger.info("state change " + stateName(newState));
        handler.post(() -> {
            if (eventListener != null) {
                eventListener.onPlayerStateChanged(newState);
            }
        });
    }

    /**
     * Used for log messages; any value outside 0 to 5 maps to UNKNOWN.
     */
    public String stateName(int stateId) {
        switch (stateId) {
            case 0:
                return "STATE_IDLE";
            case 1:
                return "STATE_INIT";
            case 2:
                return "STATE_READY";
            case 3:
                return "STATE_PLAYING";
            case 4:
                return "STATE_STOP";
            case 5:
                return "STATE_ERROR";

            default:
                break;
        }
        return "UNKNOWN";
    }
}
