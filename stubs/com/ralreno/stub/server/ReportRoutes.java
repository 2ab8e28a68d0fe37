package com.ralreno.stub.server;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the report server the library pieces talk to: real-IP reports, awake events, log
 * file uploads (unzipped when gzipped), the encrypted log cache batches (an empty or malformed one
 * is refused), a GET echo for the host fallback, the app's configuration, the SMS code and login
 * requests, and the remote API calls. It keeps what it is sent in memory.
 */
public final class ReportRoutes {
    public static final List<JSONObject> realIpReports = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> awakeEvents = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> logUploads = Collections.synchronizedList(new ArrayList<>());
    public static final List<byte[]> cacheBatches = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> smsCodes = new HashMap<>();
    /** The shares of a conference or live the app reports (/api/share/report): type, url, mobile. */
    public static final List<Map<String, String>> shareReports = Collections.synchronizedList(new ArrayList<>());

    private ReportRoutes() {
    }

    public static void register() {
        StubServer.route("/api/v2/realip", r -> {
            realIpReports.add(new JSONObject(r.body));
            // the server binds 127.0.0.1, so that is the address every client comes from
            return ok(new JSONObject().put("status", "0").put("realip", "127.0.0.1"));
        });
        StubServer.route("/api/v2/awake", r -> {
            awakeEvents.add(new LinkedHashMap<>(r.params));
            return ok(new JSONObject().put("status", "0"));
        });
        StubServer.route("/api/v2/log/upload", r -> {
            Map<String, String> upload = new LinkedHashMap<>(r.params);
            upload.put("content", "1".equals(r.param("gzip"))
                    ? new String(new GZIPInputStream(new ByteArrayInputStream(r.bytes)).readAllBytes(), StandardCharsets.UTF_8)
                    : r.body);
            logUploads.add(upload);
            return ok(new JSONObject().put("status", "0"));
        });
        StubServer.route("/api/v2/log/cache", r -> {
            // a batch is the app's entries, each AES-encrypted, one after the other: whole blocks
            if (r.bytes.length == 0 || r.bytes.length % 16 != 0) {
                return ok(new JSONObject().put("code", 0).put("msg", "malformed batch"));
            }
            synchronized (cacheBatches) {
                cacheBatches.add(r.bytes);
                return ok(new JSONObject().put("code", 1).put("batch", cacheBatches.size()).put("size", r.bytes.length));
            }
        });
        StubServer.route("/api/v2/echo", r -> ok(new JSONObject(r.params)));
        StubServer.route("/api/v2/config", r -> ok(new JSONObject().put("report_interval", "300000")));
        StubServer.route("/api/v2/sms/", r -> {
            String action = r.path.substring("/api/v2/sms/".length());
            String phone = r.param("phone");
            synchronized (smsCodes) {
                if (action.equals("sendcode") || action.equals("querycode")) {
                    smsCodes.put(phone, String.valueOf(1000 + Math.abs(phone.hashCode()) % 9000));
                    return ok(new JSONObject().put("status", "1").put("code", "0"));
                }
                boolean match = r.param("checknum") != null && r.param("checknum").equals(smsCodes.get(phone));
                return ok(new JSONObject().put("status", match ? "1" : "0").put("code", match ? "0" : "2")
                        .put("avatar", match ? "http://127.0.0.1/avatar/" + phone + ".png" : ""));
            }
        });
        StubServer.route("/api/v2/remote/", r -> ok(new JSONObject().put("status", "0")
                .put("msg", r.path.substring("/api/v2/remote/".length())).put("data", new JSONObject(r.params))));
        StubServer.route("/api/share/report", r -> {
            if (r.param("type") == null || r.param("type").isEmpty()) {
                return ok(new JSONObject().put("status", "1").put("msg", "no type"));
            }
            shareReports.add(new LinkedHashMap<>(r.params));
            return ok(new JSONObject().put("status", "0").put("msg", ""));
        });
    }

    /** The code the SMS route sent to a phone. */
    public static String smsCode(String phone) {
        synchronized (smsCodes) {
            return smsCodes.get(phone);
        }
    }

    private static StubServer.Reply ok(JSONObject json) {
        return StubServer.Reply.json(200, json.toString());
    }
}
