package com.ralreno.oncon.api.core.im.network;

import unnamed.ApiResult;
import unnamed.ServerApi;

/** The IM layer's HTTP interface; common_https is its base address. */
public class NetInterface {
    public static String common_https;

    /** Reports the push channel (appid) and its device token for the user's terminal. */
    public ApiResult report_terminal_info(String onconAppId, String user, String appid, String token, String account) {
        return ServerApi.post("/api/push/report", "onconAppId", onconAppId, "user", user, "appid", appid,
                "token", token, "account", account);
    }
}
