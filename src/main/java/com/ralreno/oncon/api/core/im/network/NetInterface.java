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

    // IM: renames a group (owners only); gives the server's status, "0" success
    public String group_update(com.ralreno.oncon.api.SIXmppGroupInfo group) {
        return ServerApi.post("/api/im/group/update", "groupid", group.groupid, "name", group.name,
                "operator", com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber()).getStatus();
    }
}
