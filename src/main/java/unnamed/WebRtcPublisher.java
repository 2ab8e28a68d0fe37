/*
 * Publishes NV21 video frames and a microphone audio track to a server over WebRTC, using one HTTP
 * POST that carries the local SDP offer and returns the SDP answer. Nearly all engine work runs on
 * one private HandlerThread: startPublish queues factory, peer connection and media-source
 * creation and then the offer/answer exchange, while stop and release queue teardown. The
 * constructor also starts a self-rescheduling StatsPoller on that thread. pushFrame is the
 * exception: it runs on the caller's thread and reads the current session directly. Progress goes
 * to the listener as Message2 codes 1 to 5, and failures as RTCPublishError codes in the 20001 to
 * 20006 range.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.qiniu.droid.rtplayer.core.StatsCalculator;
import com.qiniu.droid.rtplayer.util.HttpRequester;
import com.ralreno.webrtc.publisher.RTCPublishError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.NV21Buffer;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * WebRTC推流器
 */
public class WebRtcPublisher {
    public PlayerListener listener;
    public Context context;
    /**
     * Minimum gap between stats messages; at its default of 0 the poller never collects stats, so
     * setStatsIntervalMs must be called with a positive value to get any.
     */
    public long statsIntervalMs;
    public PublishConfig config;
    public PublishSession session;
    /**
     * Set by release so the poller stops rescheduling itself; startPublish clears it, but a poller
     * that has already stopped is not reposted.
     */
    public boolean stopped;
    /**
     * Every posted task runs on this handler's single thread, so session, factory and
     * peer-connection calls made through it never overlap.
     */
    public Handler handler;

    /**
     * One EGL context is shared by the encoder and decoder factories and sent to the listener in
     * message 1; release frees it on the handler thread.
     */
    public EglBase eglBase = EglBase.create();
    /**
     * The handler thread starts here and keeps running until release quits its looper.
     */
    public WebRtcPublisher(Context context, PublishConfig config, PlayerListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        HandlerThread handlerThread = new HandlerThread(WebRtcPublisher.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(new StatsPoller());
    }

    public EglBase.Context getEglBaseContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Returns at once; the work runs in order on the handler thread and needs the session and
     * factory that it creates on first use.
     */
    public void startPublish(PlayRequest request) {
        stopped = false;
        handler.post(() -> {
            // The session is kept across start/stop cycles, so later calls reuse its factory and
            // audio device module.
            if (session == null) {
                session = new PublishSession();
            }
            // This is a no-op after the first call because the method returns early once a factory
            // exists.
            session.createPeerConnectionFactory();
            // A failed connection is only logged; the listener gets no error for this case.
            if (!session.createPeerConnection()) {
                Log2.error("createPeerConnection failed");
                return;
            }
            // Must follow createPeerConnection, because the new tracks are added to the live
            // connection.
            session.createMediaSource();
            session.publish(request.getUrl(), request.isPlainHttp());
        });
    }

    /**
     * Closes only the peer connection; the factory and session stay so startPublish can be called
     * again.
     */
    public void stop() {
        handler.post(() -> {
            if (session != null) session.stop();
        });
    }

    /**
     * Ends the stats poller, frees the session's engine and the EGL context, then ends the handler
     * thread once the tasks queued before it have run.
     */
    public void release() {
        stopped = true;
        handler.post(() -> {
            if (session != null) session.release();
            eglBase.release();
        });
        // quitSafely still runs the release task queued above, but drops any delayed poller run
        // that is not yet due, so the thread ends after the cleanup.
        handler.getLooper().quitSafely();
    }

    /**
     * Runs on the caller's thread; copying session to a local keeps the null check and the call on
     * the same object even if another thread replaces the field.
     */
    public void pushFrame(byte[] data, int width, int height, long timestamp) {
        PublishSession s = session;
        if (s != null) s.pushFrame(data, width, height, timestamp);
    }

    public void setStatsIntervalMs(long statsIntervalMs) {
        this.statsIntervalMs = statsIntervalMs;
    }

    /**
     * Holds one factory, one peer connection and its tracks, and is driven by WebRtcPublisher
     * through tasks on the handler thread.
     */
    public class PublishSession {
        public PeerConnectionFactory factory;
        public PeerConnection peerConnection;
        public VideoSource videoSource;
        public VideoTrack videoTrack;
        /**
         * Set just before the connection is disposed so that ICE state changes raised during
         * teardown are not reported to the listener as errors.
         */
        public boolean disposed;
        public AudioTrack audioTrack;
        public AudioSource audioSource;
        public RtpSender audioSender;
        public JavaAudioDeviceModule audioDeviceModule;
        public StatsParser statsParser = new StatsParser();
        /**
         * Time of the last stats message; it starts at 0, so the first snapshot is always sent.
         */
        public long lastStatsTime;

        /**
         * Sends message 1 carrying the shared EGL context, which lets the listener use the same GL
         * context before any connection exists.
         */
        public PublishSession() {
            listener.onMessage(new Message2(1, (new Message2.Payload<EglBase.Context>(getEglBaseContext()))));
            // Communication mode makes the audio module use the platform's voice-call audio path.
            audioDeviceModule = (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context).setUseCommunicationMode(true).createAudioDeviceModule();
        }

        /**
         * Replaces any previous connection and returns false when the factory could not create
         * one; requires createPeerConnectionFactory to have run first.
         */
        public boolean createPeerConnection() {
            Log2.debug("createPeerConnection =>");
            disposePeerConnection();
            // The list is empty, so no STUN or TURN servers are configured.
            List<PeerConnection.IceServer> iceServers = new ArrayList<>();
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            peerConnection = factory.createPeerConnection(rtcConfig, new PeerConnection.Observer() {
                @Override
                public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                    Log2.info("onSignalingChange: " + signalingState);
                }

                @Override
                public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                    Log2.info("onIceConnectionChange: " + iceConnectionState);
                    // Maps ICE states to the listener: CONNECTED sends message 2, and DISCONNECTED
                    // or FAILED send error 20006, unless the connection is being disposed.
                    if (!disposed) {
                        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                            listener.onMessage(new Message2(2, new Message2.Payload<Boolean>(true)));
                        } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED || iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                            listener.onError(new RTCPublishError(20006, "unexpected ice state " + iceConnectionState));
                        }
                    }

                }

                @Override
                public void onIceConnectionReceivingChange(boolean b) {
                    Log2.info("onIceConnectionReceivingChange");
                }

                @Override
                public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                    Log2.info("onIceGatheringChange");
                }

                @Override
                public void onIceCandidate(IceCandidate iceCandidate) {
                    Log2.info("onIceCandidate");
                }

                @Override
                public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                    Log2.info("onIceCandidatesRemoved");
                }

                @Override
                public void onAddStream(MediaStream mediaStream) {
                    Log2.info("onAddStream");
                }

                @Override
                public void onRemoveStream(MediaStream mediaStream) {
                    Log2.info("onRemoveStream");
                }

                @Override
                public void onDataChannel(DataChannel dataChannel) {
                    Log2.info("onDataChannel");
                }

                @Override
                public void onRenegotiationNeeded() {
                    Log2.info("onRenegotiationNeeded");
                }

                @Override
                public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
                    Log2.info("onAddTrack");
                }
            });
            // Cleared only after creation, so callbacks from the new connection are reported
            // again.
            disposed = false;
            Log2.debug("create " + peerConnection + " <=");
            return peerConnection != null;
        }


        /**
         * Initializes the global WebRTC library and builds a factory only once per session; it
         * wires in the shared EGL context and the audio module created in the constructor.
         */
        public void createPeerConnectionFactory() {
            if (factory != null) return;
            Log2.debug("createPeerConnectionFactory =>");

            String fieldTrials = "";
            fieldTrials += "WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/";
            PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(context)
                    .setEnableInternalTracer(false)
                    .setFieldTrials(fieldTrials)
                    .createInitializationOptions();
            PeerConnectionFactory.initialize(initializationOptions);
            PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
            builder.setVideoDecoderFactory(new DefaultVideoDecoderFactory(getEglBaseContext()));
            // The boolean arguments turn off the Intel VP8 encoder and turn on H.264 High Profile.
            builder.setVideoEncoderFactory(new DefaultVideoEncoderFactory(getEglBaseContext(), false, true));
            builder.setAudioDeviceModule(audioDeviceModule);
            builder.setOptions(null);
            factory = builder.createPeerConnectionFactory();
            if (config.getLogLevel() != null) {
                // Maps the config level to Logging.Severity by ordinal, so both enums must list
                // levels in the same order; an ordinal past the end of Severity throws.
                Logging.enableLogToDebugOutput(Logging.Severity.values()[config.getLogLevel().ordinal()]);
            }
            Log2.info("Peer connection factory created.");
        }

        /**
         * Safe to call when nothing is open; it also tells an existing video source that capture
         * stopped, so it drops frames until createMediaSource starts it again.
         */
        public void disposePeerConnection() {
            if (peerConnection != null) {
                disposed = true;
                peerConnection.dispose();
                peerConnection = null;
            }
            if (videoSource != null) {
                videoSource.getCapturerObserver().onCapturerStopped();
            }
            Log2.info("dispose <=");
        }


        /**
         * Builds a send-only offer: it asks to receive neither audio nor video, and DTLS-SRTP key
         * agreement is marked optional.
         */
        public MediaConstraints buildOfferConstraints() {
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
            constraints.mandatory.add(
                    new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
            constraints.optional.add(
                    new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
            return constraints;
        }


        /**
         * Pairs each "track" stats entry with the "outbound-rtp" entry whose trackId equals that
         * track's id, parses each pair, and merges video and audio figures into one snapshot.
         */
        public void collectStats() {
            if (peerConnection != null) {
                peerConnection.getStats(statsReport -> {
                    StatsSnapshot snapshot = null;
                    // tmap is keyed by trackIdentifier, so only the last track entry with a given
                    // identifier is kept; omap is keyed by trackId so the join below is a single
                    // lookup.
                    Map<String, RTCStats> tmap = new HashMap<>(), omap = new HashMap<>();
                    for (RTCStats stats : statsReport.getStatsMap().values()) {
                        Map<String, Object> members = stats.getMembers();
                        if ("track".equals(stats.getType())) {
                            Log2.debug("getStats:" + stats);
                            String trackIdentifier = StatsCalculator.getString(members, "trackIdentifier");
                            if (trackIdentifier != null) tmap.put(trackIdentifier, stats);
                        }
                        if ("outbound-rtp".equals(stats.getType())) {
                            Log2.debug("getStats:" + stats);
                            String trackId = StatsCalculator.getString(members, "trackId");
                            if (trackId != null) omap.put(trackId, stats);
                        }
                    }
                    for (RTCStats remoteStats : tmap.values()) {
                        RTCStats outStats = omap.get(remoteStats.getId());
                        if (outStats != null) {
                            if (snapshot == null) snapshot = new StatsSnapshot();
                            StatsSnapshot result = statsParser.parse(remoteStats, outStats);
                            if (result != null) {
                                String kind = StatsCalculator.getString(remoteStats.getMembers(), "kind");
                                // Each entry with a kind other than "video" fills the audio field.
                                if (kind.equals("video")) {
                                    snapshot.videoFirst = result.videoFirst;
                                    snapshot.videoSecond = result.videoSecond;
                                } else {
                                    snapshot.audioValue = result.audioValue;
                                }
                            }
                        }
                    }
                    if (snapshot != null) {
                        // Rate limit: the poller checks every 1000 ms, so with statsIntervalMs =
                        // 2500 and a message at t = 0 the checks at 1 s and 2 s are skipped and
                        // the one at 3 s sends, about one message every 3 s.
                        if (System.currentTimeMillis() - lastStatsTime > statsIntervalMs) {
                            listener.onMessage(new Message2(4, new Message2.Payload<StatsSnapshot>(snapshot)));
                            lastStatsTime = System.currentTimeMillis();
                        }
                    }
                });
            }
        }

        /**
         * Sends message 5 after closing the connection, without waiting for any server
         * acknowledgement.
         */
        public void stop() {
            Log2.info("stop =>");
            disposePeerConnection();
            listener.onMessage(new Message2(5, new Message2.Payload<Boolean>(true)));
        }

        /**
         * Frees the connection, the factory and the audio device module, in that order.
         */
        public void release() {
            Log2.info("release =>");
            disposePeerConnection();
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            audioDeviceModule.release();
        }

        /**
         * Creates one video track ("ARDAMSv0") and one audio track ("ARDAMSa0"), disposing any
         * earlier video track and source first; needs both the factory and the peer connection.
         */
        public final void createMediaSource() {
            Log2.debug("createMediaSource =>");
            if (videoTrack != null) videoTrack.dispose();
            if (videoSource != null) videoSource.dispose();
            videoSource = factory.createVideoSource(false);
            videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            peerConnection.addTrack(videoTrack);
            AudioSource as = factory.createAudioSource(new MediaConstraints());
            audioSource = as;
            audioTrack = factory.createAudioTrack("ARDAMSa0", as);
            // The sender is kept so that publish can later remove this audio track from the
            // connection.
            audioSender = peerConnection.addTrack(audioTrack);
            // Until this call the source ignores frames, so pushFrame has no visible effect before
            // createMediaSource.
            videoSource.getCapturerObserver().onCapturerStarted(true);
        }

        /**
         * Converts one NV21 frame to I420 and feeds it to the video source with rotation 0; the
         * timestamp is passed through unchanged as the frame's timestamp.
         */
        public final void pushFrame(byte[] data, int width, int height, long timestamp) {
            NV21Buffer nv21Buffer;
            VideoFrame videoFrame = null;
            try {
                // data must be a full NV21 image, width × height × 3 / 2 bytes (for example 640 ×
                // 480 gives 460800 bytes).
                nv21Buffer = new NV21Buffer(data, width, height, null);
                VideoFrame.I420Buffer i420 = nv21Buffer.toI420();
                videoFrame = new VideoFrame(i420, 0, timestamp);
                videoSource.getCapturerObserver().onFrameCaptured(videoFrame);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Releasing the frame releases its I420 buffer, so no frame reference is kept once
                // the source has handled it.
                if (videoFrame != null) {
                    videoFrame.release();
                }
            }
        }

        /**
         * Blocks the calling thread until WebRTC reports the result; value is true on success and
         * stays null on failure.
         */
        public ResultHolder<Boolean> setRemoteDescription(SessionDescription description) throws InterruptedException {
            CountDownLatch latch = new CountDownLatch(1);
            ResultHolder<Boolean> result = new ResultHolder<Boolean>();
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {

                }

                @Override
                public void onSetSuccess() {
                    result.value = true;
                    latch.countDown();
                }

                @Override
                public void onCreateFailure(String s) {

                }

                @Override
                public void onSetFailure(String s) {
                    Log2.error("e: " + s);
                    latch.countDown();
                }
            }, description);
            // await has no timeout, so this call returns only after one of the two callbacks
            // counts the latch down.
            latch.await();
            return result;
        }

        public final String buildPublishUrl(String streamUrl, boolean plainHttp) {
            // The URL must contain "://" and a "/" after the host, or these substring calls throw.
            String schema = streamUrl.substring(0, streamUrl.indexOf("://"));
            String hostAndPath = streamUrl.substring(streamUrl.indexOf("://") + 3);
            String host = hostAndPath.substring(0, hostAndPath.indexOf("/"));
            int index = host.indexOf(":");
            String urlHost;
            if (index > -1) {
                urlHost = host.substring(0, index);
            }
            Log2.info("stream: " + streamUrl + "; hostAndPort: " + host + "; protocol: " + schema);
            String scheme = plainHttp ? "http" : "https";
            return scheme + "://" + host + "/rtc/v1/publish/";
        }

        /**
         * Runs the whole signalling exchange in order: create offer, set it locally, POST it,
         * check the reply, apply the answer, then send message 3; any step that fails ends the
         * call early.
         */
        public void publish(String streamUrl, boolean plainHttp) {
            ResultHolder<SessionDescription> desc = null;
            try {
                // With the send-only constraints, the offer describes only the tracks added by
                // createMediaSource.
                desc = createOffer(buildOfferConstraints());
            } catch (InterruptedException e) {
                Log2.error("e: " + e.getMessage());
                return;
            }
            if (audioTrack != null) {
                peerConnection.removeTrack(audioSender);
                audioTrack.dispose();
                audioSource.dispose();
            }
            // A null value means onCreateFailure fired, and nothing has been sent to the server at
            // this point.
            if (desc.value == null) {
                Log2.error("createOffer failed");
                return;
            }

            Log2.info("createOffer: " + desc.value.description);
            Log2.info("setLocalDescription");
            try {
                // The result of this call is not checked, so a failure here still leads to the
                // POST.
                setLocalDescription(desc.value);
            } catch (InterruptedException e) {
                Log2.error("e: " + e.getMessage());
                return;
            }
            // The request body also carries the publish URL itself as its "api" field.
            String publishUrl = buildPublishUrl(streamUrl, plainHttp);
            String requestBody = buildRequestBody(publishUrl, desc.value.description, streamUrl,null );
            HttpRequester httpRequester = new HttpRequester("POST", publishUrl, requestBody);
            httpRequester.setContentType("application/json; charset=utf-8");
            String response = httpRequester.send(false);
            Log2.info("post: " + publishUrl + "; request: " + requestBody + "; with response: " + response);
            // 20001 is used for a missing response, and the message includes the requester's own
            // error text.
            if (response == null) {
                listener.onError(new RTCPublishError(20001, "No response from " + publishUrl + "; " + httpRequester.getErrorMessage()));
                return;
            }
            JSONObject responseJSON;
            try {
                responseJSON = new JSONObject(response);
            } catch (JSONException e) {
                listener.onError(new RTCPublishError(20004, "Response format error " + response));
                Log2.error("e: " + e.getMessage());
                return;
            }
            // optInt returns 0 when "code" is missing, so a reply without that field is treated as
            // success.
            int errorCode = responseJSON.optInt("code");
            if (errorCode != 0) {
                listener.onError(new RTCPublishError(mapErrorCode(errorCode), "Response error: " + response));
                return;
            }
            // optString returns "" when "sdp" is missing; that answer then fails to apply, and the
            // check below reports it as error 20004.
            String sdp = responseJSON.optString("sdp");
            SessionDescription description = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
            ResultHolder<Boolean> result;
            try {
                result = setRemoteDescription(description);
            } catch (InterruptedException e) {
                listener.onError(new RTCPublishError(20005, e.getMessage()));
                Log2.error("e: " + e.getMessage());
                return;
            }
            // Null means onSetFailure fired, so the server's answer was rejected and the reply is
            // reported as a format error.
            if (result.value == null) {
                listener.onError(new RTCPublishError(20004, "Response format error " + response));
                return;
            }
            Log2.info("setRemoteDescription: " + sdp);
            // Message 3 signals that the answer was applied; the connected state is reported
            // separately as message 2 from the ICE callback.
            listener.onMessage(new Message2(3, new Message2.Payload<Boolean>(true)));
        }

        /**
         * Blocks until the offer is created; value holds the offer on success and stays null on
         * failure.
         */
        public ResultHolder<SessionDescription> createOffer(MediaConstraints constraints) throws InterruptedException {
            CountDownLatch latch = new CountDownLatch(1);
            ResultHolder<SessionDescription> result = new ResultHolder<SessionDescription>();
            peerConnection.createOffer(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    result.value = sessionDescription;
                    latch.countDown();
                }

                @Override
                public void onSetSuccess() {
                }

                @Override
                public void onCreateFailure(String s) {
                    latch.countDown();
                }

                @Override
                public void onSetFailure(String s) {
                }
            }, constraints);
            latch.await();
            return result;
        }

        /**
         * Blocks until the local description is applied; value is true on success and stays null
         * on failure.
         */
        public ResultHolder<Boolean> setLocalDescription(SessionDescription description) throws InterruptedException {
            CountDownLatch latch = new CountDownLatch(1);
            ResultHolder<Boolean> result = new ResultHolder<Boolean>();
            peerConnection.setLocalDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                }

                @Override
                public void onSetSuccess() {
                    result.value = true;
                    latch.countDown();
                }

                @Override
                public void onCreateFailure(String s) {
                }

                @Override
                public void onSetFailure(String s) {
                    latch.countDown();
                    Log2.info("e: " + s);
                }
            }, description);
            latch.await();
            return result;
        }

        /**
         * The api key is included only when api is not null; the token argument is not written to
         * the body.
         */
        public final String buildRequestBody(String api, String offer, String streamUrl, String token) {
            JSONObject requestBody = new JSONObject();
            try {
                if (api != null) {
                    requestBody.put("api", api);
                }
                requestBody.put("streamurl", streamUrl);
                requestBody.put("clientip", "");
                requestBody.put("sdp", offer);
            } catch (JSONException e) {
                Log2.error("e: " + e.getMessage());
            }
            return requestBody.toString();
        }

        /**
         * Turns a server code into a publish error: 403 gives 20002, 404 gives 20003, and any
         * other non-zero code gives 20004.
         */
        public final int mapErrorCode(int code) {
            if (code == 403) {
                return 20002;
            } else if (code == 404) {
                return 20003;
            }
            return 20004;
        }
    }

    /**
     * Reschedules itself on the handler thread every pollIntervalMs until release sets stopped.
     */
    public class StatsPoller implements Runnable {
        public long pollIntervalMs = 1000L;

        @Override
        public void run() {
            if (!stopped) {
                // Collects only after statsIntervalMs is set above 0 and a session exists;
                // otherwise it just reschedules.
                if (statsIntervalMs > 0L && session != null) {
                    session.collectStats();
                }
                // Posting this only while not stopped is what ends the loop; after release no new
                // run is queued.
                handler.postDelayed(this, pollIntervalMs);
            }
        }
    }
}
