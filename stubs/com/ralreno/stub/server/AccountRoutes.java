package com.ralreno.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account server's part of the stand-in: it knows the registered users, records logouts, and
 * keeps QR-code logins: a
 * login page asks for a code ("new"), the signed-in app confirms ("1") or cancels ("2") it, and
 * the page reads its state. It keeps each user's apps and popup for the main screen, and serves
 * the privacy policy page (/privacy.html).
 */
public final class AccountRoutes {
    public static final List<String> loggedOut = Collections.synchronizedList(new ArrayList<>());
    /** QR-code login id to its state: "waiting", "confirmed:<user>" or "cancelled". */
    public static final Map<String, String> qrLogins = new ConcurrentHashMap<>();
    /** The numbers of the app's registered users. */
    public static final java.util.Set<String> users = ConcurrentHashMap.newKeySet();
    /** Each user's apps: name and logo URL, in the order added. */
    public static final Map<String, List<JSONObject>> apps = new ConcurrentHashMap<>();
    /** Each user's popup: title, image and link. */
    public static final Map<String, JSONObject> popups = new ConcurrentHashMap<>();
    /** The privacy policy page. */
    public static volatile String privacyPolicy = "<html><body><h1>Privacy policy</h1>"
            + "<p>Oncon keeps your account, groups and messages to run the service.</p></body></html>";

    private AccountRoutes() {
    }

    /** Gives a user one more app. */
    public static void addApp(String user, String name, String logoUrl) throws JSONException {
        apps.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new JSONObject().put("app_name", name).put("app_logo_url", logoUrl));
    }

    /** Sets the popup the user's main screen shows. */
    public static void setPopup(String user, String title, String imageUrl, String url) throws JSONException {
        popups.put(user, new JSONObject().put("title", title).put("image", imageUrl).put("url", url));
    }

    private static StubServer.Reply ok(String data) {
        return StubServer.Reply.json(200, "{\"status\":\"0\",\"msg\":\"\",\"data\":\"" + data + "\"}");
    }

    private static StubServer.Reply fail(String msg) {
        return StubServer.Reply.json(200, "{\"status\":\"1\",\"msg\":\"" + msg + "\"}");
    }

    public static void register() {
        StubServer.route("/api/user/logout", request -> {
            String user = request.param("username");
            if (user == null || user.isEmpty()) {
                return fail("no user");
            }
            loggedOut.add(user);
            return ok("");
        });
        StubServer.route("/api/user/registered", request ->
                ok(users.contains(String.valueOf(request.param("mobile"))) ? "1" : "0"));
        StubServer.route("/api/user/apps", request -> StubServer.Reply.json(200, new JSONObject().put("status", "0")
                .put("data", new JSONArray(apps.getOrDefault(String.valueOf(request.param("user")), List.of()))).toString()));
        StubServer.route("/api/user/popup", request -> {
            JSONObject popup = popups.get(String.valueOf(request.param("user")));
            return popup == null ? fail("no popup")
                    : StubServer.Reply.json(200, new JSONObject().put("status", "0").put("data", popup).toString());
        });
        StubServer.route("/privacy.html", request -> new StubServer.Reply(200, "text/html; charset=utf-8",
                privacyPolicy.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        StubServer.route("/api/user/qrlogin/new", request -> {
            String id = UUID.randomUUID().toString();
            qrLogins.put(id, "waiting");
            return ok(id);
        });
        StubServer.route("/api/user/qrlogin/state", request -> {
            String state = qrLogins.get(String.valueOf(request.param("qrcodeID")));
            return state == null ? fail("QR code expired") : ok(state);
        });
        StubServer.route("/api/user/qrlogin/confirm", request -> {
            String id = String.valueOf(request.param("qrcodeID"));
            if (!"waiting".equals(qrLogins.get(id))) {
                return fail("QR code expired");
            }
            String user = request.param("username");
            if ("1".equals(request.param("op")) && user != null && !user.isEmpty()) {
                qrLogins.put(id, "confirmed:" + user);
            } else if ("2".equals(request.param("op"))) {
                qrLogins.put(id, "cancelled");
            } else {
                return fail("bad request");
            }
            return ok("");
        });
    }
}
