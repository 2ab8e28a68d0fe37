package com.ralreno.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The conference server's part of the stand-in. It keeps conferences, their members (state "2"
 * in the conference, "3" invited but absent) with mic, camera, hand and host states, the modes
 * (mute-all, forced mute, join lock), the sharer and main screen, recording and reservations;
 * each call changes and answers from that state. Each conference has its voice address and each
 * member its stream addresses on the stand-in's media endpoints: RTMP at {@link LiveRoutes#rtmpBase},
 * WebRTC on this server's signalling ({@link RtcRoutes}). What changes goes to the members' apps as
 * IM messages from the conference (ImRoutes' queues): the member lists and modes (type 22), host
 * and sharer (type 55) and the events (hands, mic/camera control, recording, the end).
 */
public final class ConfRoutes {
    /** One conference as the server holds it. */
    public static final class Conf {
        public final String confId;
        public String name = "";
        public String pass = "";
        public String meetingId;
        public String serialNum = "1";
        public String videoMode = "2";
        public String muteMode = "0";
        public String joinMode = "1";
        public String shareMobile = "";
        public String mainScreen = "";
        public String creator = "";
        /** How many members may be online with RTMP streams. */
        public int maxOnlineCount = 16;
        public boolean destroyed;
        public final List<String> notified = new ArrayList<>();
        public final Map<String, JSONObject> members = new LinkedHashMap<>();
        public String recordState = "0";

        Conf(String confId) {
            this.confId = confId;
            this.meetingId = "m" + confId;
            this.pass = confId;
        }

        public JSONObject member(String mobile) {
            return members.get(mobile);
        }

        synchronized List<JSONObject> inState(boolean online) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject m : members.values()) {
                if ("2".equals(m.optString("state")) == online) {
                    list.add(m);
                }
            }
            return list;
        }

        String hostMobile() {
            for (JSONObject m : members.values()) {
                if ("1".equals(m.optString("role"))) {
                    return m.optString("mobile");
                }
            }
            return "";
        }
    }

    public static final Map<String, Conf> confs = new ConcurrentHashMap<>();
    /** Reservation id to its fields (confId, confName, confPass, startTime, endTime). */
    public static final Map<String, JSONObject> reservations = new ConcurrentHashMap<>();

    private ConfRoutes() {
    }

    /** A conference with its host; the other mobiles are invited and absent until they join. */
    public static Conf create(String confId, String name, String host, String... invited) {
        Conf conf = new Conf(confId);
        conf.name = name;
        conf.creator = host;
        try {
            conf.members.put(host, newMember(confId, host, "3").put("role", "1"));
            for (String mobile : invited) {
                conf.members.put(mobile, newMember(confId, mobile, "3"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        confs.put(confId, conf);
        return conf;
    }

    private static JSONObject newMember(String confId, String mobile, String state) throws Exception {
        return new JSONObject().put("mobile", mobile).put("name", "").put("state", state).put("audioState", "1")
                .put("videoState", "0").put("micState", "0").put("micFlag", "").put("role", "0")
                .put("rtmpUrl", rtmpUrl(confId + "_" + mobile)).put("webrtcUrl", webrtcUrl(confId + "_" + mobile));
    }

    /** A stream on the RTMP media endpoint. */
    static String rtmpUrl(String stream) {
        return LiveRoutes.rtmpBase + "/" + stream;
    }

    /** A stream on the WebRTC signalling of this server. */
    static String webrtcUrl(String stream) {
        return "webrtc://" + StubServer.address() + "/live/" + stream;
    }

    private static StubServer.Reply ok(Object data) throws Exception {
        return StubServer.Reply.json(200, new JSONObject().put("status", "0").put("msg", "").put("data", data == null ? "" : data).toString());
    }

    private static StubServer.Reply fail(String status, String msg) throws Exception {
        return StubServer.Reply.json(200, new JSONObject().put("status", status).put("msg", msg).toString());
    }

    private interface ConfRoute {
        StubServer.Reply handle(StubServer.Request request, Conf conf) throws Exception;
    }

    /** A route on an existing, live conference named by the "confId" parameter. */
    private static void onConf(String path, ConfRoute route) {
        StubServer.route(path, request -> {
            Conf conf = confs.get(String.valueOf(request.param("confId")));
            if (conf == null && "/api/conf/start".equals(path)) {
                conf = fromReservation(String.valueOf(request.param("confId")), request.param("mobile"));
            }
            if (conf == null || conf.destroyed) {
                return fail("404", "no conference");
            }
            synchronized (conf) {
                return route.handle(request, conf);
            }
        });
    }

    /** Starting a reserved conference makes it, with the one who starts it as host; null when none is reserved. */
    private static synchronized Conf fromReservation(String confId, String mobile) {
        if (confs.containsKey(confId)) {
            return confs.get(confId);
        }
        for (JSONObject r : reservations.values()) {
            if (confId.equals(r.optString("confId"))) {
                Conf conf = create(confId, r.optString("confName"), mobile);
                conf.pass = r.optString("confPass", confId);
                return conf;
            }
        }
        return null;
    }

    private static JSONObject page(List<JSONObject> all, StubServer.Request request) throws Exception {
        int pageNum = Math.max(1, Integer.parseInt(request.param("pageNum")));
        int pageSize = Math.max(1, Integer.parseInt(request.param("pageSize")));
        JSONArray list = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("total", all.size()).put("pages", (all.size() + pageSize - 1) / pageSize)
                .put("hasNextPage", pageNum * pageSize < all.size()).put("list", list);
    }

    /** Sends the members in the conference (state "2") a message from it, or only `to` when given. */
    private static void send(Conf conf, String to, String text) {
        if (to != null) {
            ImRoutes.notify(conf.confId, to, text);
            return;
        }
        for (JSONObject m : conf.inState(true)) {
            ImRoutes.notify(conf.confId, m.optString("mobile"), text);
        }
    }

    /** A member-list push: listType "0" joined, "1" changed, "-1" removed; it carries the modes too. */
    private static void pushMembers(Conf conf, String listType, JSONArray list) {
        pushMembers(conf, listType, list, null);
    }

    /** The same push to `to` only, when given. */
    private static void pushMembers(Conf conf, String listType, JSONArray list, String to) {
        send(conf, to, "|||type=22|||confno=" + conf.confId + "|||muteMode=" + conf.muteMode + "|||joinMode=" + conf.joinMode
                + "|||recordState=" + conf.recordState + "|||onlineCount=" + conf.inState(true).size()
                + "|||offlineCount=" + conf.inState(false).size() + "|||memListType=" + listType
                + "|||memList=" + base64(list.toString()));
    }

    /** An event on the conference (data names the member by "userId") to `to`, or to everyone when null. */
    private static void pushEvent(Conf conf, String event, String mobile, String to) throws Exception {
        send(conf, to, "|||confno=" + conf.confId + "|||event=" + event + "|||data="
                + base64(new JSONObject().put("userId", mobile).put("bizId", event).toString()));
    }

    /**
     * The members whose cameras are on, with their streams (type 55, opt 2, "live_list"), and
     * `off` without its streams when its camera went off.
     */
    private static void pushLiveList(Conf conf, JSONObject off) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : conf.inState(true)) {
            if ("1".equals(m.optString("videoState"))) {
                list.put(m);
            }
        }
        if (off != null) {
            list.put(new JSONObject().put("mobile", off.getString("mobile")).put("rtmpUrl", "").put("webrtcUrl", ""));
        }
        send(conf, null, "|||type=55|||confno=" + conf.confId + "|||opt=2|||event=live_list|||conf_mode="
                + (conf.shareMobile.isEmpty() ? "1" : "2") + "|||shareMobile=" + conf.shareMobile
                + "|||memList=" + base64(list.toString()));
    }

    /** Tells everyone the member's new state, then tells `to` the event (none when null, everyone when ""). */
    private static void push(Conf conf, JSONObject member, String event, String to) throws Exception {
        pushMembers(conf, "1", new JSONArray().put(member));
        if (to != null) {
            pushEvent(conf, event, member.getString("mobile"), to.isEmpty() ? null : to);
        }
    }

    private static String base64(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static JSONObject confJson(Conf conf) throws Exception {
        return new JSONObject().put("confId", conf.confId).put("confName", conf.name).put("confPass", conf.pass)
                .put("meetingId", conf.meetingId).put("serialNum", conf.serialNum).put("videoMode", conf.videoMode)
                .put("muteMode", conf.muteMode).put("joinMode", conf.joinMode).put("shareMobile", conf.shareMobile)
                .put("mainScreen", conf.mainScreen).put("hostMobile", conf.hostMobile()).put("hostFirst", conf.creator)
                .put("remoteNum", conf.confId).put("confState", "1").put("confMode", conf.shareMobile.isEmpty() ? "1" : "2")
                .put("confType", 1).put("hostState", conf.hostMobile().isEmpty() ? "0" : "1")
                .put("onlineCount", conf.inState(true).size()).put("offlineCount", conf.inState(false).size())
                .put("defaultVoiceUrl", rtmpUrl(conf.confId)).put("fallbackVoiceUrl", webrtcUrl(conf.confId))
                .put("maxOnlineCount", conf.maxOnlineCount);
    }

    private static JSONObject memberOrNull(Conf conf, StubServer.Request request) {
        return conf.member(String.valueOf(request.param("mobile")));
    }

    public static void register() {
        onConf("/api/conf/start", (request, conf) -> {
            String mobile = request.param("mobile");
            JSONObject member = conf.member(mobile);
            if (member == null) {
                if ("0".equals(conf.joinMode)) {
                    return fail("403", "joining is locked");
                }
                member = newMember(conf.confId, mobile, "2");
                conf.members.put(mobile, member);
            }
            member.put("state", "2");
            if (!"0".equals(conf.muteMode) && !"1".equals(member.optString("role"))) {
                member.put("audioState", "0");
            }
            pushMembers(conf, "0", new JSONArray().put(member));
            pushLiveList(conf, null);
            return ok(confJson(conf));
        });
        onConf("/api/conf/members/update", (request, conf) -> {
            JSONArray removed = new JSONArray();
            for (String mobile : String.valueOf(request.param("mobiles")).split(",")) {
                if (mobile.isEmpty()) {
                    continue;
                }
                if ("add".equals(request.param("op"))) {
                    if (!conf.members.containsKey(mobile)) {
                        conf.members.put(mobile, newMember(conf.confId, mobile, "3"));
                    }
                } else if (conf.members.containsKey(mobile)) {
                    removed.put(conf.members.remove(mobile));
                }
            }
            if (removed.length() > 0) {
                pushMembers(conf, "-1", removed);
            }
            return ok("");
        });
        onConf("/api/conf/members", (request, conf) -> ok(page(conf.inState(true), request)));
        onConf("/api/conf/absent", (request, conf) -> ok(page(conf.inState(false), request)));
        onConf("/api/conf/hand/answer", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            // the host lets the member speak ("1") or not: the hand goes down either way
            member.put("micState", "0");
            if ("1".equals(request.param("op"))) {
                member.put("audioState", "1");
            }
            push(conf, member, "1".equals(request.param("op")) ? "agreedOpenMic" : "handdownOpenMic", "");
            return ok("");
        });
        onConf("/api/conf/hand", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            member.put("micState", "2".equals(request.param("op")) ? "1" : "0");
            push(conf, member, "2".equals(request.param("op")) ? "applyOpenMicHandup" : "applyOpenMicHanddown", "");
            return ok("");
        });
        onConf("/api/conf/shareinfo", (request, conf) -> ok(confJson(conf)));
        onConf("/api/conf/rename", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            member.put("name", request.param("name"));
            return ok("");
        });
        onConf("/api/conf/destroy", (request, conf) -> {
            pushEvent(conf, "destroyMeeting", String.valueOf(request.param("mobile")), null);
            conf.destroyed = true;
            for (JSONObject m : conf.members.values()) {
                m.put("state", "3");
            }
            return ok("");
        });
        onConf("/api/conf/exit", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member != null) {
                member.put("state", "3");
                pushMembers(conf, "1", new JSONArray().put(member));
            }
            return ok("");
        });
        StubServer.route("/api/conf/invite/live", request -> ok("Live " + request.param("liveId")));
        StubServer.route("/api/conf/invite/reserve", request -> {
            JSONObject r = reservations.get(String.valueOf(request.param("reserveId")));
            return r == null ? fail("404", "no reservation") : ok(r.optString("confName") + " " + r.optString("confId"));
        });
        onConf("/api/conf/invite/conf", (request, conf) -> ok(conf.name + " " + conf.confId + "*" + conf.pass));
        onConf("/api/conf/mainscreen", (request, conf) -> {
            conf.mainScreen = String.valueOf(request.param("mobile"));
            return ok("");
        });
        onConf("/api/conf/share", (request, conf) -> {
            // op "2" starts a share, anything else ends it; another member's share answers "3"
            String mobile = String.valueOf(request.param("mobile"));
            if ("2".equals(request.param("op"))) {
                if (!conf.shareMobile.isEmpty() && !conf.shareMobile.equals(mobile)) {
                    return fail("3", "someone is sharing");
                }
                conf.shareMobile = mobile;
            } else if (conf.shareMobile.equals(mobile)) {
                conf.shareMobile = "";
            }
            send(conf, null, "|||type=55|||confno=" + conf.confId + "|||opt=2|||conf_mode="
                    + (conf.shareMobile.isEmpty() ? "1" : "2") + "|||shareMobile=" + conf.shareMobile);
            return ok("");
        });
        onConf("/api/conf/mode", (request, conf) -> {
            String mode = String.valueOf(request.param("mode"));
            boolean mute = mode.startsWith("confirmMuteAll");
            if (mute) {
                conf.muteMode = "confirmMuteAllForce".equals(mode) ? "2" : "1";
            } else if ("cancelMute".equals(mode)) {
                conf.muteMode = "0";
            } else if ("closeJoinMember".equals(mode)) {
                conf.joinMode = "0";
            } else if ("openJoinMember".equals(mode)) {
                conf.joinMode = "1";
            } else {
                return fail("1", "unknown mode");
            }
            JSONArray muted = new JSONArray();
            if (mute) {
                for (JSONObject m : conf.members.values()) {
                    if (!"1".equals(m.optString("role"))) {
                        muted.put(m.put("audioState", "0"));
                    }
                }
            }
            pushMembers(conf, "1", muted);
            return ok("");
        });
        onConf("/api/conf/control", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            String mic = request.param("mic");
            String camera = request.param("camera");
            // a member changed by another (the host) is told to follow
            String to = member.getString("mobile").equals(request.param("operator")) ? null : member.getString("mobile");
            if (mic != null && !mic.isEmpty()) {
                member.put("audioState", mic);
                push(conf, member, "1".equals(mic) ? "openMic" : "closeMic", to);
            }
            if (camera != null && !camera.isEmpty()) {
                member.put("videoState", camera);
                push(conf, member, "1".equals(camera) ? "openCamera" : "closeCamera", to);
                pushLiveList(conf, "1".equals(camera) ? null : member);
            }
            return ok("");
        });
        onConf("/api/conf/host", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            // the conference has one host: making a member host takes the role from the others
            if ("1".equals(request.param("op"))) {
                for (JSONObject m : conf.members.values()) {
                    m.put("role", "0");
                }
            }
            member.put("role", "1".equals(request.param("op")) ? "1" : "0");
            send(conf, null, "|||type=55|||confno=" + conf.confId + "|||opt=0|||userlist=" + base64(new JSONArray()
                    .put(new JSONObject().put("user_id", member.getString("mobile")).put("user_role", member.getString("role")))
                    .toString()));
            return ok("");
        });
        onConf("/api/conf/notify", (request, conf) -> {
            conf.notified.add(request.param("mobile"));
            return ok("");
        });
        onConf("/api/conf/mic", (request, conf) -> {
            JSONObject member = memberOrNull(conf, request);
            if (member == null) {
                return fail("1", "no member");
            }
            String op = String.valueOf(request.param("op"));
            if ("kick".equals(op)) {
                member.put("state", "3");
                // the removed member, no longer in the conference, is told its removal
                pushMembers(conf, "-1", new JSONArray().put(member), member.optString("mobile"));
            } else if ("floor".equals(op)) {
                conf.mainScreen = member.optString("mobile");
            } else {
                boolean on = "unmute".equals(op) || ("reverse_mute".equals(op) && "0".equals(member.optString("audioState")));
                member.put("audioState", on ? "1" : "0");
            }
            if (!"floor".equals(op)) {
                pushMembers(conf, "1", new JSONArray().put(member));
            }
            return ok("");
        });
        onConf("/api/conf/server", (request, conf) -> ok(""));
        // recording, started ("1") or stopped by a member (the console's call): the state and the event
        onConf("/api/conf/record", (request, conf) -> {
            String mobile = String.valueOf(request.param("mobile"));
            if (conf.member(mobile) == null) {
                return fail("1", "no member");
            }
            conf.recordState = "1".equals(request.param("op")) ? "1" : "0";
            pushEvent(conf, "1".equals(conf.recordState) ? "startedRecording" : "stopedRecording", mobile, null);
            return ok("");
        });
        onConf("/api/conf/call", (request, conf) -> {
            // members called out to are ringing until they join
            for (String mobile : String.valueOf(request.param("mobiles")).split(",")) {
                JSONObject member = conf.member(mobile);
                if (member != null && !"2".equals(member.optString("state"))) {
                    member.put("state", "1");
                }
            }
            return ok("");
        });
        StubServer.route("/api/conf/reserve/query", request -> {
            JSONObject r = reservations.get(String.valueOf(request.param("reserveId")));
            return r == null ? fail("404", "no reservation") : ok(r);
        });
        StubServer.route("/api/conf/reserve/cancel", request ->
                reservations.remove(String.valueOf(request.param("reserveId"))) == null ? fail("404", "no reservation") : ok(""));
        // conference, reservation edit: the name and times of a reservation
        StubServer.route("/api/conf/reserve/update", request -> {
            JSONObject r = reservations.get(String.valueOf(request.param("reserveId")));
            if (r == null) {
                return fail("404", "no reservation");
            }
            return ok(r.put("confName", request.param("confName")).put("startTime", request.param("startTime"))
                    .put("endTime", request.param("endTime")));
        });
    }
}
