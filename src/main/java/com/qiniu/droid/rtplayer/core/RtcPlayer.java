/*
 * Plays a remote WebRTC stream through a receive-only peer connection, with all session work run
 * on one private handler thread. play() posts to that thread, which lazily creates a PeerSession
 * and runs the offer/answer exchange: it creates the local offer, posts it as JSON over HTTP, and
 * applies the returned SDP as the answer. Results reach the caller through the
 * PlayerEventListener: the EGL context, remote tracks, play success, stats and stop each arrive as
 * a numbered PlayerEvent, and failures arrive as QNError codes. A self-rescheduling StatsTask
 * polls the session every second while stats are enabled, and release() tears the session down on
 * the handler thread before quitting its looper.
 */
package com.qiniu.droid.rtplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerStats;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.util.DebugLogger;
import com.qiniu.droid.rtplayer.util.HttpRequester;
import com.qiniu.droid.rtplayer.util.Results;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.audio.JavaAudioDeviceModule;

import unnamed.EglFactory;

public class RtcPlayer {
    /**
     * Looper of the private HandlerThread created in the constructor; every session operation is
     * posted here, so PeerSession methods run one at a time on that thread.
     */
    public Handler handler;
    public Context context;
    public PlayerEventListener callback;

    /**
     * Set by release() and cleared by play(); StatsTask stops rescheduling itself once it sees
     * true.
     */
    public boolean stopped;

    public QNRTPlayerSetting setting;

    /**
     * Minimum gap in milliseconds between stats events; the default 0 keeps StatsTask from
     * collecting stats at all.
     */
    public long statsIntervalMs;

    /**
     * Created lazily on the handler thread by the first play() and reused by later calls.
     */
    public PeerSession session;

    public RtcPlayer(Context context, QNRTPlayerSetting setting, PlayerEventListener callback) {
        this.context = context;
        this.setting = setting;
        this.callback = callback;
        // The thread is started before its looper is read, because getLooper() needs a running
        // thread.
        HandlerThread handlerThread = new HandlerThread(RtcPlayer.class.getSimpleName());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        // Starts the one-second stats polling loop immediately; it stays idle until a session
        // exists and statsIntervalMs is positive.
        this.handler.post(new StatsTask());
    }

    /**
     * One playback session: owns the factory, the current peer connection, the shared EGL context
     * and the audio device module, and receives the connection's observer callbacks.
     */
    public class PeerSession implements PeerConnection.Observer {
        public PeerConnectionFactory factory;
        public PeerConnection peerConnection;
        /**
         * True while a connection is being disposed, so ICE state changes caused by the teardown
         * are not reported as errors.
         */
        public boolean closing;
        /**
         * Wall-clock time of the last stats event, used to throttle events to statsIntervalMs.
         */
        public long lastStatsTimeMs;
        public StatsCalculator statsParser = new StatsCalculator();
        /**
         * Shared by the video decoder factory and, through event 1, by the listener, so decoded
         * frames and rendering use the same GL context.
         */
        public final EglBase eglBase;
        public JavaAudioDeviceModule audioModule;

        public PeerSession() {
            this.eglBase = EglFactory.create();
            // The EGL context is handed to the listener as event type 1 before any connection
            // exists, so the renderer can be set up ahead of the first track.
            callback.onEvent(new PlayerEvent(1, new PlayerEvent.EventValue<>(getEglContext())));
            // Communication mode is requested from the audio device module; the same module is
            // later passed to the factory and released in release().
            this.audioModule = (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context)
                    .setUseCommunicationMode(true).createAudioDeviceModule();
        }

        public EglBase.Context getEglContext() {
            return this.eglBase.getEglBaseContext();
        }

        /**
         * Called lazily from createPeerConnection the first time only; factory stays non-null
         * until release() disposes it.
         */
        public void initFactory() {
            // Passed as the WebRTC field-trials string during global initialization below.
            String field_trials = "";
            field_trials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";

            PeerConnectionFactory.InitializationOptions.Builder builder =
                    PeerConnectionFactory.InitializationOptions.builder(context).setEnableInternalTracer(false)
                            .setFieldTrials(field_trials);
            // Global WebRTC initialization; it must precede building the factory.
            PeerConnectionFactory.initialize(builder.createInitializationOptions());

            PeerConnectionFactory.Builder builder2 = PeerConnectionFactory.builder();
            builder2.setVideoDecoderFactory(new DefaultVideoDecoderFactory(getEglContext()));
            builder2.setVideoEncoderFactory(new DefaultVideoEncoderFactory(getEglContext(), false, false));
            builder2.setAudioDeviceModule(audioModule);

            // A null Options value is set, so the builder's default factory options apply.
            PeerConnectionFactory.Options options = null;
            builder2.setOptions(options);

            factory = builder2.createPeerConnectionFactory();
            // Maps the setting's log level to Logging.Severity by ordinal, so it relies on the two
            // enums listing their levels in the same order.
            if (setting.getLogLevel() != null) {
                Logging.enableLogToDebugOutput(
                        Logging.Severity.values()[setting.getLogLevel().ordinal()]);
            }
            DebugLogger.info("Peer connection factory created.");
        }

        /**
         * Replaces any existing connection with a new receive-only one; returns false only when
         * the factory could not create it.
         */
        public boolean createPeerConnection() {
            if (factory == null) {
                initFactory();
            }
            DebugLogger.debug("create =>");
            // Disposing first means a second play() never leaves two connections alive.
            disposePeerConnection();

            List<PeerConnection.IceServer> iceServers = new ArrayList<>();
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            // MAXBUNDLE carries audio and video over one transport, and ECDSA is the certificate
            // key type for DTLS.
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;

            // This session registers itself as the observer, so ICE, track and signaling callbacks
            // land in the methods below.
            peerConnection = factory.createPeerConnection(rtcConfig, this);
            // Reset only after the new connection exists, so callbacks from the disposed one stay
            // suppressed until now.
            this.closing = false;
            DebugLogger.debug("create " + peerConnection  + " <=");
            return peerConnection != null;
        }

        /**
         * Runs on the handler thread and blocks it during each SDP step. Failures before the HTTP
         * request are only logged; from the request on, failures go to callback.onError, and
         * success ends with event type 3.
         */
        public void playStream(String stream, boolean userHttp) {
            // Step 1: create peer connection
            if (!createPeerConnection()) {
                DebugLogger.error("createPeerConnection failed");
                return;
            }

            // Step 2: create offer
            Results.Holder<SessionDescription> offer;
            try {
                offer = createOffer(createMediaConstraints());
            } catch (InterruptedException e) {
                DebugLogger.error("e: " + e.getMessage());
                return;
            }
            // createOffer leaves the value null when onCreateFailure fires.
            if (offer.value == null) {
                DebugLogger.error("createOffer failed");
                return;
            }
            DebugLogger.info("createOffer: " + offer.value.description);

            // Step 3: set local sdp
            DebugLogger.info("setLocalDescription");
            try {
                // A null value (set failure) and false are both treated as failure by
                // Boolean.TRUE.equals.
                if (!Boolean.TRUE.equals(setLocalDescription(offer.value).value)) {
                    DebugLogger.error("setLocalDescription failed");
                    return;
                }
            } catch (InterruptedException e) {
                DebugLogger.error("e: " + e.getMessage());
                return;
            }

            // Step 4: send offer
            String apiUrl = buildApiUrl(stream, userHttp);
            String body = buildRequestBody(apiUrl, offer.value.description,
                    stream, null);
            HttpRequester client = new HttpRequester("POST", apiUrl, body);
            client.setContentType("application/json; charset=utf-8");
            // A null response means the request produced no body, which is reported as 20001
            // together with the requester's error message.
            String resp = client.send(false);
            DebugLogger.info("post: " + apiUrl + "; request: " + body + "; with response: "
                    + resp);
            if (resp == null) {
                callback.onError(new QNError(
                        20001, "No response from " + apiUrl + "; " + client.getErrorMessage()));
                return;
            }

            // Step 5: parse response
            JSONObject json;
            try {
                json = new JSONObject(resp);
            } catch (JSONException e) {
                callback.onError(new QNError(
                        20004, "Response format error " + resp));
                DebugLogger.error("e: " + e.getMessage());
                return;
            }

            // optInt yields 0 when "code" is missing, so a response without a code is treated as
            // success.
            int errCode = json.optInt("code");
            if (errCode != 0) {
                callback.onError(
                        new QNError(mapErrorCode(errCode), "Response error: " + resp));
                return;
            }

            // Step 6: set remote sdp
            String sdpStr = json.optString("sdp");
            try {
                if (!Boolean.TRUE.equals(setRemoteDescription(
                        new SessionDescription(SessionDescription.Type.ANSWER, sdpStr)).value)) {
                    callback.onError(new QNError(20004, "setRemoteDescription failed"));
                    return;
                }
            } catch (InterruptedException e) {
                callback.onError(new QNError(20005, e.getMessage()));
                DebugLogger.error("e: " + e.getMessage());
                return;
            }
            DebugLogger.info("setRemoteDescription: " + sdpStr);

            // Event type 3 signals that the answer was applied; media tracks arrive separately
            // through onAddTrack.
            callback.onEvent(new PlayerEvent(3, new PlayerEvent.EventValue<>(true)));
        }

        /**
         * Disposes only the connection: the factory, EGL context and audio module are kept so a
         * later play() can reuse them. Event type 5 is emitted afterwards.
         */
        public void stop() {
            DebugLogger.info("stop =>");
            disposePeerConnection();
            callback.onEvent(new PlayerEvent(5, new PlayerEvent.EventValue<>(true)));
        }

        /**
         * Order matters: the connection goes before the factory that created it, and the EGL
         * context is released only after the decoder factory that used it is gone.
         */
        public void release() {
            DebugLogger.info("release =>");
            disposePeerConnection();
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            this.eglBase.release();

            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
            this.audioModule.release();
            // Clears the outer RtcPlayer's context, since the inner class writes the enclosing
            // instance's field.
            context = null;
        }

        /**
         * Safe to call repeatedly; closing stays true after disposal until createPeerConnection
         * resets it.
         */
        public void disposePeerConnection() {
            if (peerConnection != null) {
                // Set before dispose() so ICE callbacks raised during disposal are ignored in
                // onIceConnectionChange.
                this.closing = true;
                peerConnection.dispose();
                peerConnection = null;
            }
            DebugLogger.info("dispose <=");
        }

        /**
         * Asks to receive both audio and video without adding any local track, making the offer
         * receive-only.
         */
        public MediaConstraints createMediaConstraints() {
            MediaConstraints mediaConstraints = new MediaConstraints();
            mediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
            mediaConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
            mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            return mediaConstraints;
        }

        /**
         * Asynchronous: the report callback runs on a WebRTC thread after this returns, and it
         * emits event type 4 only when at least one track has matching inbound RTP stats.
         */
        public void collectStats() {
            if (peerConnection != null) {
                peerConnection.getStats(report -> {
                    Map<String, RTCStats> trackStatsMap = new HashMap<>();
                    Map<String, RTCStats> rtpTrackStatsMap = new HashMap<>();
                    for (RTCStats stats : report.getStatsMap().values()) {
                        Map<String, Object> members = stats.getMembers();
                        // Track stats are kept for their kind and their id; the map's
                        // trackIdentifier key only deduplicates, with a later entry replacing an
                        // earlier one.
                        if ("track".equals(stats.getType())) {
                            String trackIdentifier = StatsCalculator.getString(members, "trackIdentifier");
                            if (trackIdentifier != null) {
                                trackStatsMap.put(trackIdentifier, stats);
                            }
                        }
                        // Inbound RTP stats are keyed by their trackId member, which is looked up
                        // with a track stats object's id below to pair the two.
                        if ("inbound-rtp".equals(stats.getType())) {
                            String trackId = StatsCalculator.getString(members, "trackId");
                            if (trackId != null) {
                                rtpTrackStatsMap.put(trackId, stats);
                            }
                        }
                    }

                    // Stays null when no pair is found, which suppresses the event for this poll.
                    QNRTPlayerStats playerStats = null;
                    for (RTCStats value : trackStatsMap.values()) {
                        RTCStats rtpStats = rtpTrackStatsMap.get(value.getId());
                        if (rtpStats != null) {
                            if (playerStats == null) {
                                playerStats = new QNRTPlayerStats();
                            }

                            // The calculator is kept across polls in statsParser, so rates can be
                            // derived from the previous sample; a null result skips this track.
                            QNRTPlayerStats stats = statsParser.calculate(value, rtpStats);
                            if (stats != null) {
                                String kv = StatsCalculator.getString(value.getMembers(), "kind");
                                // Video tracks supply frame rate and video bitrate; any other kind
                                // fills only the audio bitrate, so one event merges both tracks.
                                if (kv.equals("video")) {
                                    playerStats.frameRate = stats.frameRate;
                                    playerStats.videoBitrate = stats.videoBitrate;
                                } else {
                                    playerStats.audioBitrate = stats.audioBitrate;
                                }
                            }
                        }
                    }

                    if (playerStats != null) {
                        // Throttled against the last emission; because polling happens every 1000
                        // ms, an interval of 500 still yields at most one event per poll, and 2500
                        // lets roughly every third poll through.
                        if (System.currentTimeMillis() - lastStatsTimeMs > statsIntervalMs) {
                            callback.onEvent(new PlayerEvent(4,
                                    new PlayerEvent.EventValue<>(playerStats)));
                            lastStatsTimeMs = System.currentTimeMillis();
                        }
                    }
                });
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            DebugLogger.info("onSignalingChange: " + signalingState);
        }

        /**
         * Runs on a WebRTC thread. DISCONNECTED and FAILED become error 20006 unless the
         * connection is being closed on purpose.
         */
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            DebugLogger.info("onIceConnectionChange: " + iceConnectionState);
            if (closing) {
                return;
            }
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED
                    || iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                callback.onError(new QNError(20006, "unexpected ice state "
                        + iceConnectionState));
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {}

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {

        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            DebugLogger.info("onAddStream");
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            DebugLogger.info("onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {

        }

        @Override
        public void onRenegotiationNeeded() {

        }

        /**
         * Each remote track with a non-null receiver track is passed to the listener as event type
         * 2, for example so a video renderer can be attached.
         */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            MediaStreamTrack track = receiver.track();
            if (track != null) {
                DebugLogger.info("onAddTrack " + track.kind());
                callback.onEvent(
                        new PlayerEvent(2, new PlayerEvent.EventValue<>(track)));
            }
        }

        // Builds the play API URL from the host and port of the stream URL.
        private String buildApiUrl(String stream, boolean userHttp) {
            String schema = stream.substring(0, stream.indexOf("://"));
            String hostAndPort = stream.substring(stream.indexOf("://") + 3);
            hostAndPort = hostAndPort.substring(0, hostAndPort.indexOf("/"));
            int pos = hostAndPort.indexOf(":");
            String host;
            if (pos > -1) {
                host = hostAndPort.substring(0, pos);
            }
            DebugLogger.info("stream: " + stream + "; hostAndPort: " + hostAndPort
                    + "; protocol: " + schema);
            final String apiTemp = "%s://%s/rtc/v1/play/";
            return String.format(
                    apiTemp,
                    (userHttp) ? "http" : "https",
                    hostAndPort);
        }

        /**
         * If a put fails, the exception is logged and whatever was already added is still
         * serialized and returned.
         */
        private String buildRequestBody(String api, String sdp, String streamUrl, String tid) {
            JSONObject json = new JSONObject();
            try {
                if (api != null) {
                    json.put("api", api);
                }
                json.put("streamurl", streamUrl);
                json.put("clientip", "");
                json.put("sdp", sdp);
            } catch (JSONException e) {
                DebugLogger.error("e: " + e.getMessage());
            }

            return json.toString();
        }

        /**
         * Example: a response code of 403 becomes 20002, 404 becomes 20003, and any other non-zero
         * code, such as 500, becomes 20004.
         */
        private int mapErrorCode(int errCode) {
            switch (errCode) {
                case 403:
                    return 20002;
                case 404:
                    return 20003;
                default:
                    return 20004;
            }
        }

        /**
         * Turns the callback-based offer into a blocking call on the handler thread;
         * peerConnection must already exist.
         */
        public Results.Holder<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
            final CountDownLatch latch = new CountDownLatch(1);
            final Results.Holder<SessionDescription> _sdp = new Results.Holder<>();
            // The observer runs on a WebRTC thread, so the result is handed back through the
            // holder and released by the latch.
            peerConnection.createOffer(new SdpObserver() {
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    _sdp.value = sessionDescription;
                    latch.countDown();
                }

                public void onSetSuccess() {
                }

                // Counting down without a value lets the caller detect failure by the null result
                // instead of waiting on.
                public void onCreateFailure(String s) {
                    latch.countDown();
                }

                public void onSetFailure(String s) {
                }
            }, constraints);
            // No timeout: the handler thread waits until one of the create callbacks fires, and an
            // interrupt propagates as InterruptedException.
            latch.await();
            return _sdp;
        }

        /**
         * Same blocking pattern as createOffer; the holder value is true on success and stays null
         * on failure.
         */
        public Results.Holder<Boolean> setLocalDescription(SessionDescription desc) throws InterruptedException {
            final CountDownLatch latch = new CountDownLatch(1);
            final Results.Holder<Boolean> success = new Results.Holder<>();
            peerConnection.setLocalDescription(new SdpObserver() {
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                public void onSetSuccess() {
                    success.value = true;
                    latch.countDown();
                }

                public void onCreateFailure(String s) {
                }

                // Failure releases the latch without setting the value, and the reason is only
                // logged.
                public void onSetFailure(String s) {
                    latch.countDown();
                    DebugLogger.info("e: " + s);
                }
            }, desc);
            latch.await();
            return success;
        }

        /**
         * Applies the server's answer; same latch pattern, with the value left null when
         * onSetFailure fires.
         */
        public Results.Holder<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
            final CountDownLatch latch = new CountDownLatch(1);
            final Results.Holder<Boolean> success = new Results.Holder<>();
            peerConnection.setRemoteDescription(new SdpObserver() {
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                public void onSetSuccess() {
                    success.value = true;
                    latch.countDown();
                }

                public void onCreateFailure(String s) {
                }

                public void onSetFailure(String s) {
                    DebugLogger.error("e: " + s);
                    latch.countDown();
                }
            }, sdp);
            latch.await();
            return success;
        }
    }

    /**
     * Returns at once; the session is created and played on the handler thread, and a repeated
     * play() replaces the current connection.
     */
    public void play(QNRTPlayerUrl url) {
        stopped = false;
        // The URL is read inside the posted task, when it runs on the handler thread.
        handler.post(() -> {
            if (session == null) {
                session = new PeerSession();
            }
            session.playStream(url.getURL(), url.isHttpPost());
        });
    }

    /**
     * Read by StatsTask and the stats callback; a value of 0 or less turns stats collection off.
     */
    public void setStatsInterval(long interval) {
        this.statsIntervalMs = interval;
    }

    /**
     * Posted so it runs after any play task already queued.
     */
    public void stop() {
        handler.post(() -> {
            if (session != null) {
                session.stop();
            }
        });
    }

    /**
     * Blocks the calling thread until the posted release has run or 5000 ms pass, then quits the
     * looper, so tasks still queued after that never run.
     */
    public void release() {
        // Set first so StatsTask stops rescheduling on its next run.
        stopped = true;
        handler.post(() -> {
            if (session != null) {
                session.release();
            }
        });
        waitForHandler(5000);
        handler.getLooper().quit();
    }

    /**
     * Waits until every task posted before this call has run, by queuing a marker runnable behind
     * them; the handler's queue runs tasks in order.
     */
    private boolean waitForHandler(long timeout) {
        final Object lock = new Object();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        // The lock is held while posting, so the marker cannot notify before wait() has begun and
        // released the lock.
        synchronized (lock) {
            handler.post(runnable);
            try {
                // wait returns on notify or on timeout alike, so a true result only means the wait
                // was not interrupted.
                lock.wait(timeout);
                // Removes the marker if the timeout elapsed before it ran.
                handler.removeCallbacks(runnable);
                return true;
            } catch (final InterruptedException e) {
                DebugLogger.info("waitDone interrupted");
                return false;
            }
        }
    }

    /**
     * Polls the session on the handler thread, so stats requests never overlap with session setup
     * or teardown on that thread.
     */
    public class StatsTask implements Runnable {
        /**
         * Fixed polling period; statsIntervalMs only throttles how often results are emitted.
         */
        public long intervalMs = 1000;
        @Override
        public void run() {
            // Once stopped is set the task is not re-posted, so polling ends for good until a new
            // task is posted.
            if (!stopped) {
                // Even when disabled or without a session, the task keeps rescheduling so stats
                // start as soon as both conditions hold.
                boolean enable = statsIntervalMs > 0;
                if (enable && session != null) {
                    session.collectStats();
                }
                handler.postDelayed(this, intervalMs);
            }
        }

        private StatsTask() {}
    }
}
