package com.ralreno.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push server's part of the stand-in: each user's terminal reports its push channel and
 * device token; an empty token takes the terminal off push. A client sends push messages with
 * its token (one without a token is refused); the server keeps them and answers with the message
 * as kept.
 */
public final class PushRoutes {
    /** User to "appid|token" of the terminal that reported last. */
    public static final Map<String, String> terminals = new ConcurrentHashMap<>();
    /** The messages sent, in order: id, token, type and content. */
    public static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());

    private PushRoutes() {
    }

    public static void register() {
        StubServer.route("/api/push/report", request -> {
            String user = request.param("user");
            if (user == null || user.isEmpty()) {
                return StubServer.Reply.json(200, "{\"status\":\"1\",\"msg\":\"no user\"}");
            }
            String token = request.param("token");
            if (token == null || token.isEmpty()) {
                terminals.remove(user);
            } else {
                terminals.put(user, request.param("appid") + "|" + token);
            }
            return StubServer.Reply.json(200, "{\"status\":\"0\",\"msg\":\"\"}");
        });
        StubServer.route("/api/push/send", request -> {
            String token = request.param("token");
            if (token == null || token.isEmpty()) {
                return StubServer.Reply.json(200, "{\"status\":\"1\",\"msg\":\"no token\"}");
            }
            JSONObject kept;
            synchronized (messages) {
                kept = new JSONObject().put("id", messages.size() + 1).put("token", token)
                        .put("type", Integer.parseInt(request.param("type")))
                        .put("content", request.param("content") == null ? "" : request.param("content"));
                messages.add(kept);
            }
            return StubServer.Reply.json(200, new JSONObject().put("status", "0").put("msg", "").put("data", kept).toString());
        });
    }
}
