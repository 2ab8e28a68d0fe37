/*
 * Keeps all state in static concurrent maps and synchronized lists that every route shares, so
 * createGroup and addMessage can seed data whether or not register has yet installed the handlers
 * on StubServer. Group routes go through groupRoute, which marks the user and operator params as
 * active and answers status "1" when groupid names no group. The replies built here use HTTP 200,
 * with status "0" and a data field or status "1" and a msg; the one exception is a zip id that is
 * not stored, which gets 404. queue and take share one lock, so take returns the whole inbox, and
 * a message queued later starts a new list.
 */
package com.ralreno.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The IM and group server's part of the stand-in. It keeps groups (name, members, owners,
 * managers, type, switches) and their messages; owners kick, add, rename and dismiss, owners and
 * managers change the type and the live switch. A sync builds a zip ("messages.json") of the
 * messages of the user's groups, fetched once by its path. Users who made a request count as
 * having opened the client. A message sent to a group is kept with the group and queued for its
 * other members, one sent to a user is queued for that user; each user takes their queue.
 */
public final class ImRoutes {
    /** One group on the server. */
    public static final class Group {
        public final String id;
        public volatile String name;
        public final List<String> members = Collections.synchronizedList(new ArrayList<>());
        public final List<String> owners = Collections.synchronizedList(new ArrayList<>());
        public final List<String> managers = Collections.synchronizedList(new ArrayList<>());
        public volatile int type = 1;
        public volatile String fullInteract = "0";
        public volatile String liveAllow = "0";
        public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());

        Group(String id) {
            this.id = id;
        }

        boolean manages(String user) {
            return owners.contains(user) || managers.contains(user);
        }
    }

    public static final Map<String, Group> groups = new ConcurrentHashMap<>();
    public static final Set<String> activeUsers = ConcurrentHashMap.newKeySet();
    /** Each user's messages not yet taken, oldest first. */
    public static final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private static final AtomicInteger zipIds = new AtomicInteger();

    private ImRoutes() {
    }

    /** Makes a group with its owner (who has opened the client) and members. */
    public static Group createGroup(String id, String name, String owner, String... members) {
        Group group = new Group(id);
        group.name = name;
        group.owners.add(owner);
        group.members.add(owner);
        Collections.addAll(group.members, members);
        activeUsers.add(owner);
        groups.put(id, group);
        return group;
    }

    /** A message sent in a group. */
    public static void addMessage(String groupId, String id, String from, String text, String type, long time) {
        groups.get(groupId).messages.add(message(id, from, groupId, text, type, time));
    }

    static JSONObject message(String id, String from, String to, String text, String type, long time) {
        try {
            return new JSONObject().put("id", id).put("from", from).put("to", to).put("text", text).put("type", type)
                    .put("time", time);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delivers a message: to a group it is kept with the group and queued for every member but the
     * sender; to anyone else it is queued for that user.
     */
    public static void deliver(JSONObject message) {
        Group group = groups.get(message.optString("to"));
        if (group == null) {
            queue(message.optString("to"), message);
            return;
        }
        group.messages.add(message);
        for (String member : group.members.toArray(new String[0])) {
            if (!member.equals(message.optString("from"))) {
                queue(member, message);
            }
        }
    }

    /** A message from the server (a conference or a live) to one user. */
    public static void notify(String from, String user, String text) {
        queue(user, message(UUID.randomUUID().toString(), from, user, text, "TYPE_TEXT", System.currentTimeMillis()));
    }

    static synchronized void queue(String user, JSONObject message) {
        inboxes.computeIfAbsent(user, k -> new ArrayList<>()).add(message);
    }

    static synchronized List<JSONObject> take(String user) {
        List<JSONObject> inbox = inboxes.remove(user);
        return inbox == null ? new ArrayList<>() : inbox;
    }

    private static StubServer.Reply ok(Object data) {
        try {
            return StubServer.Reply.json(200, new JSONObject().put("status", "0").put("msg", "")
                    .put("data", data == null ? "" : data).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Reply fail(String msg) {
        return StubServer.Reply.json(200, "{\"status\":\"1\",\"msg\":\"" + msg + "\"}");
    }

    private interface GroupRoute {
        StubServer.Reply handle(StubServer.Request request, Group group) throws Exception;
    }

    /** A route on the group named by "groupid"; the requesting user counts as active. */
    private static void groupRoute(String path, GroupRoute route) {
        StubServer.route(path, request -> {
            for (String key : new String[] {"user", "operator"}) {
                if (request.param(key) != null && !request.param(key).isEmpty()) {
                    activeUsers.add(request.param(key));
                }
            }
            Group group = groups.get(String.valueOf(request.param("groupid")));
            return group == null ? fail("no such group") : route.handle(request, group);
        });
    }

    private static byte[] zipOf(List<JSONObject> messages) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("messages.json"));
            zip.write(new JSONArray(messages).toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String storeZip(List<JSONObject> messages) throws Exception {
        String id = String.valueOf(zipIds.incrementAndGet());
        zips.put(id, zipOf(messages));
        return "/api/im/sync/zip?id=" + id;
    }

    public static void register() {
        StubServer.route("/api/im/message/send", request -> {
            String to = request.param("to");
            String text = request.param("text");
            if (to == null || to.isEmpty() || text == null || text.isEmpty()) {
                return fail("a message needs a recipient and a text");
            }
            String id = request.param("id") == null || request.param("id").isEmpty()
                    ? UUID.randomUUID().toString() : request.param("id");
            String time = request.param("time");
            deliver(message(id, String.valueOf(request.param("from")), to, text,
                    request.param("type") == null ? "TYPE_TEXT" : request.param("type"),
                    time == null || time.isEmpty() ? System.currentTimeMillis() : Long.parseLong(time)));
            return ok(id);
        });
        StubServer.route("/api/im/message/receive", request -> ok(new JSONArray(take(String.valueOf(request.param("user"))))));
        groupRoute("/api/im/group/members", (request, group) -> ok(new JSONObject().put("name", group.name)
                .put("type", group.type).put("bizcode", group.id).put("members", new JSONArray(group.members))
                .put("owners", new JSONArray(group.owners)).put("managers", new JSONArray(group.managers))));
        groupRoute("/api/im/group/settings", (request, group) -> ok(new JSONObject().put("type", group.type)));
        groupRoute("/api/im/group/add", (request, group) -> {
            if (!group.owners.contains(request.param("operator"))) {
                return fail("only the owner can add members");
            }
            for (String member : String.valueOf(request.param("members")).split(",")) {
                if (!member.trim().isEmpty() && !group.members.contains(member.trim())) {
                    group.members.add(member.trim());
                }
            }
            return ok("");
        });
        groupRoute("/api/im/group/kick", (request, group) -> {
            String member = request.param("member");
            if (!group.owners.contains(request.param("operator"))) {
                return fail("only the owner can remove members");
            }
            if (!group.members.remove(member)) {
                return fail("not a member");
            }
            group.owners.remove(member);
            group.managers.remove(member);
            return ok("");
        });
        groupRoute("/api/im/group/leave", (request, group) -> {
            String user = request.param("user");
            if (!group.members.remove(user)) {
                return fail("not a member");
            }
            group.owners.remove(user);
            group.managers.remove(user);
            return ok("");
        });
        groupRoute("/api/im/group/destroy", (request, group) -> {
            if (!group.owners.contains(request.param("operator"))) {
                return fail("only the owner can dismiss the group");
            }
            groups.remove(group.id);
            return ok("");
        });
        groupRoute("/api/im/group/update", (request, group) -> {
            if (!group.owners.contains(request.param("operator"))) {
                return fail("only the owner can rename the group");
            }
            if (request.param("name") == null || request.param("name").trim().isEmpty()) {
                return fail("a group needs a name");
            }
            group.name = request.param("name");
            return ok("");
        });
        // the owner makes a member a manager
        groupRoute("/api/im/group/manager", (request, group) -> {
            String member = request.param("member");
            if (!group.owners.contains(request.param("operator"))) {
                return fail("only the owner can set managers");
            }
            if (!group.members.contains(member)) {
                return fail("not a member");
            }
            if (!group.managers.contains(member)) {
                group.managers.add(member);
            }
            return ok("");
        });
        groupRoute("/api/im/group/type", (request, group) -> {
            if (!group.manages(request.param("operator"))) {
                return fail("only managers can change the group type");
            }
            group.type = Integer.parseInt(request.param("type"));
            return ok("");
        });
        groupRoute("/api/im/group/full_interact", (request, group) -> {
            group.fullInteract = request.param("state");
            return ok("");
        });
        groupRoute("/api/im/group/live_allow", (request, group) -> {
            if (!group.manages(request.param("operator"))) {
                return fail("only managers can allow lives");
            }
            group.liveAllow = request.param("state");
            return ok("");
        });
        groupRoute("/api/im/group/qrcode", (request, group) -> ok("oncon://group/join?groupid=" + group.id));
        StubServer.route("/api/im/groups", request -> {
            JSONArray ids = new JSONArray();
            for (Group group : groups.values()) {
                if (group.members.contains(request.param("user"))) {
                    ids.put(group.id);
                }
            }
            return ok(ids);
        });
        StubServer.route("/api/im/members/state", request -> {
            JSONArray rows = new JSONArray();
            for (String number : String.valueOf(request.param("numbers")).split(",")) {
                if (!number.isEmpty()) {
                    rows.put(new JSONArray().put(number).put(activeUsers.contains(number) ? "1" : "0"));
                }
            }
            return ok(rows);
        });
        groupRoute("/api/im/sync/group", (request, group) -> group.members.contains(request.param("user"))
                ? ok(storeZip(new ArrayList<>(group.messages))) : fail("not a member of the group"));
        StubServer.route("/api/im/sync/all", request -> {
            List<JSONObject> messages = new ArrayList<>();
            for (Group group : groups.values()) {
                if (group.members.contains(request.param("user"))) {
                    messages.addAll(group.messages);
                }
            }
            return ok(storeZip(messages));
        });
        StubServer.route("/api/im/sync/zip", request -> {
            byte[] zip = zips.remove(String.valueOf(request.param("id")));
            return zip == null ? StubServer.Reply.json(404, "{\"status\":\"404\",\"msg\":\"no such zip\"}")
                    : new StubServer.Reply(200, "application/zip", zip);
        });
    }
}
