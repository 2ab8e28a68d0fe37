/*
 * Adds HTTP handlers to StubServer only when register() runs, and keeps all their state in static
 * maps and lists shared by every request. Routes on a single live look it up by the liveId
 * parameter and lock that JSONObject while the handler runs. The caller counts as owner when the
 * username parameter equals the live's creatorPhone. A group with no stored right is allowed to
 * create lives. Group-wide queries scan every live and treat the first one the scan meets in state
 * "1" or "3" for that group as the running one.
 */
package com.ralreno.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the live server (POST /api/live/...). It keeps lives, each group's live right,
 * viewers, likes, comments and reports in memory. A live is created ("" state), started ("1"),
 * paused ("3"), ended or closed ("0", with a recording when it was saved) and deleted ("2", by its
 * creator only); a start and an end go to the live's group as messages (ImRoutes). It also takes
 * the app's business notices. Replies are {"status", "msg", "data"}, "0" success.
 */
public final class LiveRoutes {
    /** Where lives are published and played: the RTMP endpoint AllRoutes.start opens. */
    public static volatile String rtmpBase = "rtmp://127.0.0.1:1935/live";
    public static final Map<String, JSONObject> lives = new ConcurrentHashMap<>();
    public static final Map<String, String> rights = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> viewers = new ConcurrentHashMap<>();
    public static final List<String[]> comments = Collections.synchronizedList(new ArrayList<>());
    public static final List<String[]> reports = Collections.synchronizedList(new ArrayList<>());
    /** Business notices the app posts (type, bizUrl, user), such as a live shared. */
    public static final List<String[]> notices = Collections.synchronizedList(new ArrayList<>());

    private LiveRoutes() {
    }

    private static StubServer.Reply reply(String status, String msg, Object data) throws Exception {
        JSONObject json = new JSONObject().put("status", status).put("msg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return StubServer.Reply.json(200, json.toString());
    }

    private static StubServer.Reply ok(Object data) throws Exception {
        return reply("0", "", data);
    }

    private static StubServer.Reply fail(String msg) throws Exception {
        return reply("1", msg, null);
    }

    private static String p(StubServer.Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v;
    }

    /** The group's running (or paused) live. */
    private static JSONObject running(String groupId, String creator) {
        for (JSONObject live : lives.values()) {
            String state = live.optString("state");
            if (live.optString("groupId").equals(groupId) && ("1".equals(state) || "3".equals(state))
                    && (creator == null || creator.equals(live.optString("creatorPhone")))) {
                return live;
            }
        }
        return null;
    }

    private interface LiveRoute {
        StubServer.Reply handle(StubServer.Request r, JSONObject live, boolean own) throws Exception;
    }

    /** A route on one live, found by liveId; own: the caller created it. */
    private static void onLive(String path, LiveRoute route) {
        StubServer.route("/api/live/" + path, r -> {
            JSONObject live = lives.get(p(r, "liveId"));
            if (live == null) {
                return fail("no such live");
            }
            synchronized (live) {
                return route.handle(r, live, live.optString("creatorPhone").equals(p(r, "username")));
            }
        });
    }

    private static StubServer.Reply end(JSONObject live, boolean own) throws Exception {
        if (!own) {
            return fail("not your live");
        }
        long now = System.currentTimeMillis();
        long start = live.optLong("startTime", 0);
        live.put("state", "0").put("endTime", String.valueOf(now))
                .put("duration", String.valueOf(start == 0 ? 0 : (now - start) / 1000));
        if ("1".equals(live.optString("save")) && start != 0) {
            live.put("playPath", rtmpBase + "/" + live.optString("liveId") + ".flv");
        }
        viewers.remove(live.optString("liveId"));
        tellGroup(live, "2");
        return ok(live);
    }

    /**
     * The live's start ("1") or end ("2") as a message from its creator in its group (IM server),
     * with the live's name, creator and state ("0" once ended).
     */
    private static void tellGroup(JSONObject live, String subType) {
        ImRoutes.deliver(ImRoutes.message(UUID.randomUUID().toString(), live.optString("creatorPhone"), live.optString("groupId"),
                "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=59|||subType=" + subType + "|||liveId=" + live.optString("liveId")
                        + "|||liveName=" + live.optString("name") + "|||liveCreatorUsername=" + live.optString("creatorPhone")
                        + "|||liveState=" + live.optString("state"),
                "TYPE_LIVE_START_AND_END", System.currentTimeMillis()));
    }

    public static void register() {
        StubServer.route("/api/biz/notice", r -> {
            if (p(r, "type").isEmpty() || p(r, "bizUrl").isEmpty()) {
                return fail("bad notice");
            }
            notices.add(new String[]{p(r, "type"), p(r, "bizUrl"), p(r, "username")});
            return ok(null);
        });
        StubServer.route("/api/live/create", r -> {
            String groupId = p(r, "groupId");
            if (groupId.isEmpty() || p(r, "username").isEmpty()) {
                return fail("no group or user");
            }
            if (!"1".equals(rights.getOrDefault(groupId, "1"))) {
                return fail("live not allowed in this group");
            }
            String id = UUID.randomUUID().toString().replace("-", "");
            JSONObject live = new JSONObject();
            for (String key : new String[]{"groupId", "name", "creatorPhone", "creatorName", "videoDefinition",
                    "orientation", "save", "shareRight", "intro"}) {
                live.put(key, p(r, key));
            }
            live.put("creatorPhone", p(r, "username")).put("liveId", id).put("state", "")
                    .put("pushUrl", rtmpBase + "/" + id).put("livePath", rtmpBase + "/" + id)
                    .put("roomId", groupId).put("commentGroupId", groupId).put("commentChannel", "")
                    .put("commentEnabled", "1").put("likeCount", "0").put("viewerCount", "0").put("msgNum", "0")
                    .put("startTime", "").put("endTime", "").put("duration", "").put("playPath", "");
            lives.put(id, live);
            return ok(live);
        });
        onLive("start", (r, live, own) -> {
            if (!own) {
                return fail("not your live");
            }
            live.put("state", "1").put("startTime", String.valueOf(System.currentTimeMillis()));
            tellGroup(live, "1");
            return ok(live);
        });
        onLive("stop", (r, live, own) -> {
            if (!own) {
                return fail("not your live");
            }
            live.put("state", "3");
            return ok(live);
        });
        onLive("end", (r, live, own) -> end(live, own));
        onLive("close", (r, live, own) -> end(live, own));
        onLive("save", (r, live, own) -> {
            if (!own) {
                return fail("not your live");
            }
            if (!p(r, "name").isEmpty()) {
                live.put("name", p(r, "name"));
            }
            return ok(live);
        });
        onLive("update", (r, live, own) -> {
            Set<String> set = viewers.computeIfAbsent(live.optString("liveId"), k -> ConcurrentHashMap.newKeySet());
            if ("1".equals(p(r, "status"))) {
                set.add(p(r, "username"));
            } else if ("0".equals(p(r, "status"))) {
                set.remove(p(r, "username"));
            } else {
                return fail("bad status");
            }
            live.put("viewerCount", String.valueOf(set.size()));
            return ok(live);
        });
        onLive("delete", (r, live, own) -> {
            if (!own) {
                return fail("not your live");
            }
            live.put("state", "2");
            return ok(null);
        });
        onLive("comment", (r, live, own) -> {
            if (p(r, "content").isEmpty()) {
                return fail("empty comment");
            }
            comments.add(new String[]{live.optString("liveId"), p(r, "username"), p(r, "content")});
            live.put("msgNum", String.valueOf(live.optInt("msgNum") + 1));
            return ok(null);
        });
        onLive("report", (r, live, own) -> {
            reports.add(new String[]{live.optString("liveId"), p(r, "username"), p(r, "reason")});
            return ok(null);
        });
        onLive("like", (r, live, own) -> {
            if (!"1".equals(live.optString("state"))) {
                return fail("live not running");
            }
            live.put("likeCount", String.valueOf(live.optInt("likeCount") + 1));
            return ok(live);
        });
        StubServer.route("/api/live/info", r -> {
            JSONObject live = lives.get(p(r, "liveId"));
            if (live == null && !p(r, "groupId").isEmpty()) {
                live = running(p(r, "groupId"), null);
            }
            return live == null ? fail("no such live") : ok(live);
        });
        StubServer.route("/api/live/right/get", r ->
                ok(new JSONObject().put("liveRight", rights.getOrDefault(p(r, "groupId"), "1"))));
        StubServer.route("/api/live/right/set", r -> {
            String right = p(r, "liveRight");
            if (p(r, "groupId").isEmpty() || !("1".equals(right) || "0".equals(right))) {
                return fail("bad right");
            }
            rights.put(p(r, "groupId"), right);
            return ok(null);
        });
        StubServer.route("/api/live/status", r -> {
            JSONObject live = running(p(r, "groupId"), "1".equals(p(r, "own")) ? p(r, "username") : null);
            JSONObject data = new JSONObject().put("live", live == null ? "0" : "1");
            if (live != null) {
                data.put("liveInfo", live).put("roomId", live.optString("roomId"));
            }
            return ok(data);
        });
        StubServer.route("/api/live/room", r -> {
            JSONObject live = running(p(r, "groupId"), null);
            return live == null ? fail("no live in this group")
                    : ok(new JSONObject().put("live", "1").put("roomId", live.optString("roomId")).put("liveInfo", live));
        });
        StubServer.route("/api/live/history", r -> {
            long since = 0;
            if (!p(r, "startDate").isEmpty()) {
                since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p(r, "startDate")).getTime();
            }
            JSONArray list = new JSONArray();
            for (JSONObject live : lives.values()) {
                if (live.optString("groupId").equals(p(r, "groupId")) && "0".equals(live.optString("state"))
                        && live.optLong("startTime", 0) >= since) {
                    list.put(live);
                }
            }
            return ok(new JSONObject().put("live", "0").put("lives", list));
        });
        StubServer.route("/api/live/stats", r -> {
            int count = 0;
            int viewerTotal = 0;
            int likeTotal = 0;
            for (JSONObject live : lives.values()) {
                if (live.optString("groupId").equals(p(r, "groupId")) && !"2".equals(live.optString("state"))) {
                    count++;
                    viewerTotal += live.optInt("viewerCount");
                    likeTotal += live.optInt("likeCount");
                }
            }
            JSONObject running = running(p(r, "groupId"), null);
            return ok(new JSONObject().put("live", running == null ? "0" : "1").put("liveCount", String.valueOf(count))
                    .put("viewerCount", String.valueOf(viewerTotal)).put("likeCount", String.valueOf(likeTotal)));
        });
    }
}
