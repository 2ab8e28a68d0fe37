package com.ralreno.stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push server's part of the stand-in: each user's terminal reports its push channel and
 * device token; an empty token takes the terminal off push.
 */
public final class PushRoutes {
    /** User to "appid|token" of the terminal that reported last. */
    public static final Map<String, String> terminals = new ConcurrentHashMap<>();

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
    }
}
