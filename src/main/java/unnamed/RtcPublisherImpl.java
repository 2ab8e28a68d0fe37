/*
 * Adapts a WebRtcPublisher connection to the RTCPublisher interface, tracking a small state
 * machine and forwarding state changes, events and errors to a listener on the main thread. init
 * creates the connection and moves from IDLE to INIT. play, setConfiguration and stop return with
 * a warning in states where they do not apply. StateEventHandler receives messages from the
 * connection and drives the later moves to PLAYING, READY, STOP and ERROR. Calls into the
 * connection from play, setConfiguration and stop are serialized on lock.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtplayer.QNConfiguration;
import com.qiniu.droid.rtplayer.util.LogFileManager;
import com.ralreno.webrtc.publisher.RTCPublishError;
import com.ralreno.webrtc.publisher.RTCPublisher;

import org.webrtc.EglBase;

public class RtcPublisherImpl implements RTCPublisher {

    // 保护对 connection 的调用
    public final Object lock = new Object();

    private static final byte STATE_IDLE = 0;
    private static final byte STATE_INIT = 1;
    private static final byte STATE_READY = 2;
    private static final byte STATE_PLAYING = 3;
    private static final byte STATE_STOP = 4;
    private static final byte STATE_ERROR = 5;

    /**
     * Written by init and by StateEventHandler; the public methods only read it to decide whether
     * to proceed.
     */
    public int state = STATE_IDLE;
    public Context context;
    public LogFileManager debugLogger;
    public QNConfiguration playConfig;
    public PublishConfig config;

    public PlayRequest playRequest;
    public EglBase.Context eglContext;

    public WebRtcPublisher connection;

    public Handler mainHandler = null;
    public RTCPublisher.Listener eventListener;

    public RtcPublisherImpl(Context context) {
        this.context = context;

        debugLogger = new LogFileManager();
        debugLogger.init(context);
        playConfig = new QNConfiguration();

        // Every listener call is posted through this main-looper handler, so callbacks always run
        // on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void init(PublishConfig config) {
        this.config = config;
        // Until this runs, connection is null and pushFrame would throw NullPointerException.
        connection = new WebRtcPublisher(context, this.config, new StateEventHandler());

        state = STATE_INIT;
        notifyStateChanged();
    }

    @Override
    public void pushFrame(final byte[] data, int size, int length, long time) {
        connection.pushFrame(data, size, length, time);
    }

    @Override
    public void setListener(RTCPublisher.Listener listener) {
        this.eventListener = listener;
    }

    @Override
    public void play(PlayRequest request) {
        // play needs init to have run (state not IDLE) and a request with a non-null URL.
        if (state == STATE_IDLE || request == null || request.getUrl() == null) {
            Log2.warn("skip in " + stateName(state) + " with " + request);
            return;
        }

        // A request for the URL that is already playing is ignored unless it is forced; the same
        // URL with isForce() true publishes again.
        if (playRequest != null && state == STATE_PLAYING &&
                request.getUrl().equals(playRequest.getUrl()) && !request.isForce()) {
            Log2.warn("skip url " + request.getUrl() + " play operation");
            return;
        }

        // The request is recorded before publishing, so the duplicate check above compares against
        // it next time.
        playRequest = request;

        synchronized (lock) {
            connection.startPublish(request);
        }
    }

    @Override
    public void setConfiguration(QNConfiguration configuration) {
        // used in STATE_INIT, STATE_READY, STATE_PLAYING, STATE_STOP, STATE_ERROR
        if (state == STATE_IDLE) {
            Log2.warn("skip in " + stateName(state));
            return;
        }

        // Only a Long value is applied, as the stats interval in milliseconds, and then copied
        // into playConfig; a value of any other type is logged and dropped.
        Object value = configuration.getConfigure("QNPlayConfStat");
        if (value != null) {
            synchronized (lock) {
                if (value instanceof Long && connection != null) {
                    connection.setStatsIntervalMs((Long) value);
                    playConfig.setConfigure("QNPlayConfStat", value);
                } else {
                    Log2.warn("unexpected condition, value: " + value + "; connection: " + connection);
                }
            }
        }

        value = configuration.getConfigure("QNPlayConfDebugFile");
        if (value != null) {
            // This switch touches only debugLogger, not the connection, so it runs outside the
            // lock.
            if (value instanceof Boolean) {
                debugLogger.setEnabled((Boolean)value);

                playConfig.setConfigure("QNPlayConfDebugFile", value);
            } else {
                Log2.warn("unexpected condition, value: " + value);
            }
        }
    }

    @Override
    public void stop() {
        // stop acts only in READY, PLAYING or ERROR. It does not change state itself, because the
        // move to STOP comes from a type-5 message.
        if (state == STATE_IDLE || state == STATE_INIT || state == STATE_STOP) {
            Log2.warn("skip in " + stateName(state));
            return;
        }

        synchronized (lock) {
            if (connection != null) {
                connection.stop();
            } else {
                Log2.warn("unexpected null connection");
            }
        }
    }

    public String stateName(int state) {
        switch (state) {
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_INIT:
                return "STATE_INIT";
            case STATE_READY:
                return "STATE_READY";
            case STATE_PLAYING:
                return "STATE_PLAYING";
            case STATE_STOP:
                return "STATE_STOP";
            case STATE_ERROR:
                return "STATE_ERROR";
            default:
                return "UNKNOWN";
        }
    }

    public final void notifyStateChanged() {
        // The state is copied before posting, so the listener sees the value at the moment of the
        // change even if state moves on before the post runs.
        final int newState = state;
        Log2.info("state change " + stateName(newState));
        mainHandler.post(() -> {
            if (eventListener != null) {
                eventListener.onStateChanged(newState);
            }
        });
    }

    public class StateEventHandler implements PlayerListener {
        @Override
        public void onMessage(Message2 message) {
            // Type 1 stores the EGL context, 2 enters PLAYING, 3 READY and 5 STOP. Type 4 is
            // forwarded as listener event 5 and type 6 as event 2; any other type is ignored.
            switch (message.getType()) {
                case 1:
                    eglContext = (EglBase.Context) message.getPayload().value;
                    break;
                case 2:
                    // A repeated type-2 message while already playing sends no second
                    // notification.
                    if (state != STATE_PLAYING) {
                        state = STATE_PLAYING;
                        notifyStateChanged();
                    }
                    break;
                case 3:
                    state = STATE_READY;
                    notifyStateChanged();
                    break;
                case 4:
                    mainHandler.post(() -> {
                        if (eventListener != null) {
                            eventListener.onEvent(5, message.getPayload().value);
                        }
                    });
                    break;
                case 5:
                    state = STATE_STOP;
                    notifyStateChanged();
                    break;
                case 6:
                    mainHandler.post(() -> {
                        if (eventListener != null) {
                            eventListener.onEvent(2, message.getPayload().value);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onError(RTCPublishError error) {
            // ERROR is set without calling notifyStateChanged, so the listener learns of it only
            // through onError.
            state = STATE_ERROR;

            mainHandler.post(() -> {
                if (eventListener != null) {
                    eventListener.onError(error);
                }
            });
        }
    }
}
