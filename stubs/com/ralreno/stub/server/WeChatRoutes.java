package com.ralreno.stub.server;

import java.util.UUID;

/**
 * Stand-in for WeChat's OAuth server (a sign-in service, not rebuilt): it exchanges any
 * non-empty auth code for a fresh access token and open id, and refuses an empty one.
 */
public final class WeChatRoutes {
    private WeChatRoutes() {
    }

    public static void register() {
        StubServer.route("/sns/oauth2/access_token", request -> {
            String code = request.param("code");
            if (code == null || code.isEmpty() || "null".equals(code)) {
                return StubServer.Reply.json(200, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
            }
            return StubServer.Reply.json(200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":7200,"
                    + "\"openid\":\"o-" + code + "\",\"scope\":\"snsapi_userinfo\"}");
        });
    }
}
