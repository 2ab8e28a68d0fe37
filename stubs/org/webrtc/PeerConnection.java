// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A peer connection without codecs or network media: offers and answers are real SDP text, the
 * remote answer's m-lines create the remote tracks, "ICE" is a reachability check of the answer's
 * host candidate (TCP connect, once at start and then every second), and while connected the
 * remote tracks receive silence and blank 640x480 frames (10 ms audio, 25 fps video). Stats count
 * what the tracks carried.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum KeyType { RSA, ECDSA }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public KeyType keyType = KeyType.ECDSA;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private final Observer observer;
    private final List<RtpSender> senders = new CopyOnWriteArrayList<>();
    private final List<MediaStreamTrack> remoteTracks = new CopyOnWriteArrayList<>();
    private SessionDescription localDescription;
    private volatile boolean closed;
    private Thread transport;

    /**
     * The configuration is ignored here, so ICE servers, bundle policy and key type have no
     * effect, unlike WebRTC.
     */
    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        return senders.remove(sender);
    }

    private boolean hasSender(String kind) {
        for (RtpSender sender : senders) {
            if (sender.track.kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("closed");
            return;
        }
        // The offer carries no ICE credentials, DTLS fingerprint or candidates, and only one fixed
        // codec per kind, unlike a WebRTC offer.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String[][] kinds = {{"audio", "111 opus/48000/2"}, {"video", "96 H264/90000"}};
        int mid = 0;
        for (String[] kind : kinds) {
            boolean send = hasSender(kind[0]);
            boolean receive = "true".equals(constraints.get(kind[0].equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo"));
            if (!send && !receive) {
                continue;
            }
            String[] rtpmap = kind[1].split(" ");
            sdp.append("m=").append(kind[0]).append(" 9 UDP/TLS/RTP/SAVPF ").append(rtpmap[0]).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(mid++).append("\r\n")
                    .append(send && receive ? "a=sendrecv" : send ? "a=sendonly" : "a=recvonly").append("\r\n")
                    .append("a=rtpmap:").append(rtpmap[0]).append(' ').append(rtpmap[1]).append("\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (closed || description == null || description.description == null || !description.description.startsWith("v=0")) {
            sdpObserver.onSetFailure("invalid local description");
            return;
        }
        // Any description is treated as a local offer, and no candidates are gathered afterwards,
        // whereas WebRTC sets the state by description type and reports candidates through
        // onIceCandidate.
        localDescription = description;
        observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        String text = description == null ? null : description.description;
        // A remote description is accepted only after a local one, so a remote offer that arrives
        // first fails here, unlike WebRTC.
        if (closed || localDescription == null || text == null || !text.startsWith("v=0") || !text.contains("m=")) {
            sdpObserver.onSetFailure("invalid remote description");
            return;
        }
        String host = null;
        int port = 0;
        for (String section : text.split("(?=\r?\nm=)")) {
            String[] lines = section.trim().split("\r?\n");
            for (String line : lines) {
                if (line.startsWith("a=candidate:") && host == null) {
                    String[] c = line.substring("a=candidate:".length()).split(" ");
                    if (c.length > 5) {
                        host = c[4];
                        port = Integer.parseInt(c[5]);
                    }
                }
            }
            if (!lines[0].startsWith("m=")) {
                continue;
            }
            String kind = lines[0].substring(2, lines[0].indexOf(' '));
            boolean remoteSends = section.contains("a=sendonly") || section.contains("a=sendrecv");
            if (remoteSends && (kind.equals("audio") || kind.equals("video"))) {
                MediaStreamTrack track = kind.equals("audio") ? new AudioTrack("remote-audio") : new VideoTrack("remote-video");
                remoteTracks.add(track);
                // Only onAddTrack is fired for each remote track, whereas WebRTC under Unified
                // Plan also calls onTrack.
                observer.onAddTrack(new RtpReceiver(track), new MediaStream[0]);
            }
        }
        observer.onSignalingChange(SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        startTransport(host, port);
    }

    private static boolean reachable(String host, int port) {
        if (host == null) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void startTransport(String host, int port) {
        transport = new Thread(() -> {
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            try {
                Thread.sleep(300);
                if (closed) {
                    return;
                }
                // Connectivity here is a single TCP connect to the first candidate's address,
                // where WebRTC runs ICE checks with STUN over the gathered candidate pairs.
                if (!reachable(host, port)) {
                    observer.onIceConnectionChange(IceConnectionState.FAILED);
                    return;
                }
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                VideoFrame.Buffer blank = new NV21Buffer(new byte[640 * 480 * 3 / 2], 640, 480, null);
                for (long tick = 1; !closed; tick++) {
                    for (MediaStreamTrack track : remoteTracks) {
                        if (track instanceof AudioTrack) {
                            ((AudioTrack) track).deliver();
                            ((AudioTrack) track).deliver();
                        } else if (tick % 2 == 0) {
                            ((VideoTrack) track).deliver(new VideoFrame(blank, 0, System.nanoTime()));
                        }
                    }
                    // Local audio counters grow on this timer whether or not any audio is
                    // captured, whereas WebRTC counts what it actually sends.
                    for (RtpSender sender : senders) {
                        if (sender.track instanceof AudioTrack && !sender.track.disposed) {
                            sender.track.frames += 2;
                            sender.track.bytes += 320;
                        }
                    }
                    if (tick % 50 == 0 && !closed && !reachable(host, port)) {
                        observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                        return;
                    }
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                // disposed
            }
        }, "PeerConnection-transport");
        transport.setDaemon(true);
        transport.start();
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        List<MediaStreamTrack> tracks = new ArrayList<>(remoteTracks);
        for (RtpSender sender : senders) {
            tracks.add(sender.track);
        }
        int n = 0;
        for (MediaStreamTrack track : tracks) {
            boolean inbound = remoteTracks.contains(track);
            String trackStatsId = "RTCMediaStreamTrack_" + n;
            Map<String, Object> members = new LinkedHashMap<>();
            members.put("trackIdentifier", track.id());
            members.put("kind", track.kind());
            members.put(inbound ? "framesReceived" : "framesSent", track.frames);
            stats.put(trackStatsId, new RTCStats(now, "track", trackStatsId, members));
            Map<String, Object> rtp = new LinkedHashMap<>();
            rtp.put("trackId", trackStatsId);
            rtp.put("kind", track.kind());
            rtp.put(inbound ? "bytesReceived" : "bytesSent", BigInteger.valueOf(track.bytes));
            rtp.put(inbound ? "framesDecoded" : "framesEncoded", track.frames);
            String rtpId = (inbound ? "RTCInboundRTP_" : "RTCOutboundRTP_") + n++;
            stats.put(rtpId, new RTCStats(now, inbound ? "inbound-rtp" : "outbound-rtp", rtpId, rtp));
        }
        callback.onStatsDelivered(new RTCStatsReport(now, stats));
    }

    public void dispose() {
        if (closed) {
            return;
        }
        closed = true;
        if (transport != null) {
            transport.interrupt();
        }
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onSignalingChange(SignalingState.CLOSED);
    }
}
