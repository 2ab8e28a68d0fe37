package com.ralreno.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The account server's part of the stand-in: it records logouts and confirms them. */
public final class AccountRoutes {
    public static final List<String> loggedOut = Collections.synchronizedList(new ArrayList<>());

    private AccountRoutes() {
    }

    public static void register() {
        StubServer.route("/api/user/logout", request -> {
            String user = request.param("username");
            if (user == null || user.isEmpty()) {
                return StubServer.Reply.json(200, "{\"status\":\"1\",\"msg\":\"no user\"}");
            }
            loggedOut.add(user);
            return StubServer.Reply.json(200, "{\"status\":\"0\",\"msg\":\"\"}");
        });
    }
}
