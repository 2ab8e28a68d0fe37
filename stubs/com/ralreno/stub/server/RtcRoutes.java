package com.ralreno.stub.server;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the SRS-style WebRTC signalling server: POST /rtc/v1/publish/ and /rtc/v1/play/
 * with {api, streamurl, clientip, sdp}. It answers the offer it is sent (each m-line with its
 * direction turned round, plus a host candidate at the address the client posted to) as
 * {code: 0, sdp}. Codes: 403 a stream the server refuses, 404 play of a stream nobody publishes,
 * 400 a body without a valid offer. A publish makes the stream playable.
 */
public final class RtcRoutes {
    private static final Set<String> PUBLISHED = ConcurrentHashMap.newKeySet();
    private static final Set<String> DENIED = ConcurrentHashMap.newKeySet();

    private RtcRoutes() {
    }

    public static void register() {
        StubServer.route("/rtc/v1/publish/", RtcRoutes::publish);
        StubServer.route("/rtc/v1/play/", RtcRoutes::play);
    }

    public static StubServer.Reply publish(StubServer.Request request) throws Exception {
        return answer(request, true);
    }

    public static StubServer.Reply play(StubServer.Request request) throws Exception {
        return answer(request, false);
    }

    /** A stream published from elsewhere (another member's device), e.g. "live/room1". */
    public static void addStream(String stream) {
        PUBLISHED.add(stream);
    }

    /** A stream the server refuses to publish or play (403). */
    public static void deny(String stream) {
        DENIED.add(stream);
    }

    public static boolean isPublished(String stream) {
        return PUBLISHED.contains(stream);
    }

    public static void reset() {
        PUBLISHED.clear();
        DENIED.clear();
    }

    /** "webrtc://host:port/app/stream?x" gives "app/stream". */
    static String streamOf(String streamUrl) {
        String rest = streamUrl.substring(streamUrl.indexOf("://") + 3);
        String path = rest.substring(rest.indexOf('/') + 1);
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private static StubServer.Reply answer(StubServer.Request request, boolean publish) throws Exception {
        JSONObject body;
        try {
            body = new JSONObject(request.body);
        } catch (Exception e) {
            return code(400, "body is not JSON");
        }
        String offer = body.optString("sdp");
        String streamUrl = body.optString("streamurl");
        if (!offer.startsWith("v=0") || !offer.contains("m=") || !streamUrl.contains("://")) {
            return code(400, "no offer or stream url");
        }
        String stream = streamOf(streamUrl);
        if (stream.isEmpty() || stream.indexOf('/') < 0) {
            return code(400, "no app/stream in " + streamUrl);
        }
        if (DENIED.contains(stream)) {
            return code(403, "stream " + stream + " is refused");
        }
        if (!publish && !PUBLISHED.contains(stream)) {
            return code(404, "stream " + stream + " is not published");
        }
        if (publish) {
            PUBLISHED.add(stream);
        }
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=stub-server " + System.nanoTime() + " 2 IN IP4 127.0.0.1";
            } else if (line.equals("a=sendonly")) {
                line = "a=recvonly";
            } else if (line.equals("a=recvonly")) {
                line = "a=sendonly";
            }
            sdp.append(line).append("\r\n");
            if (line.startsWith("a=mid:") && !body.optString("api").isEmpty()) {
                URI api = URI.create(body.optString("api"));
                sdp.append("a=candidate:0 1 udp 2130706431 ").append(api.getHost()).append(' ')
                        .append(api.getPort() < 0 ? api.toURL().getDefaultPort() : api.getPort()).append(" typ host\r\n");
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("server", "stub");
        reply.put("sessionid", Long.toHexString(System.nanoTime()));
        reply.put("sdp", sdp.toString());
        return StubServer.Reply.json(200, reply.toString());
    }

    private static StubServer.Reply code(int code, String message) throws Exception {
        return StubServer.Reply.json(200, new JSONObject().put("code", code).put("msg", message).toString());
    }
}
