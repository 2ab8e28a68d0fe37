package com.ralreno.stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** Stand-in for the app server's statistics upload: POST /stat/upload keeps each JSON record. */
public final class StatsRoutes {
    private static final List<JSONObject> RECORDS = new CopyOnWriteArrayList<>();

    private StatsRoutes() {
    }

    public static void register() {
        StubServer.route("/stat/upload", request -> {
            RECORDS.add(new JSONObject(request.body));
            return StubServer.Reply.json(200, "{\"status\":\"0\",\"msg\":\"\"}");
        });
    }

    public static List<JSONObject> records() {
        return RECORDS;
    }
}
