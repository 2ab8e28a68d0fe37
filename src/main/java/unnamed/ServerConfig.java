package unnamed;

/** The server addresses handed out by the configuration at start. */
public class ServerConfig {
    public static String sipDomain;
    public static String imDomain;
    public static String conferenceDomain;
    public static String commonHttps;

    // live: business notices (a live shared: bizType videoLive) posted to the app's server
    // conference: the SIP server, and reservations on the app's server
    public static String sipHost = "127.0.0.1";
    public static int sipPort = 5060;

    public ServerConfig() {
    }

    public ServerConfig(android.content.Context context) {
    }

    public ApiResult sendBizNotice(String type, String bizUrl) {
        return ServerApi.post("/api/biz/notice", "type", type, "bizUrl", bizUrl,
                "username", com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber());
    }

    /** The reservation, its data a ConfInfoData. */
    public ApiResult queryReservation(String reserveId) {
        ApiResult result = ServerApi.post("/api/conf/reserve/query", "reserveId", reserveId);
        if (result.isSuccess() && result.data instanceof org.json.JSONObject) {
            org.json.JSONObject json = (org.json.JSONObject) result.data;
            com.ralreno.oncon.data.ConfInfoData info = new com.ralreno.oncon.data.ConfInfoData();
            info.reservationid = reserveId;
            info.confId = json.optString("confId");
            info.confPass = json.optString("confPass");
            info.confName = json.optString("confName");
            info.startTime = json.optString("startTime");
            info.endTime = json.optString("endTime");
            result.data = info;
        }
        return result;
    }

    public ApiResult cancelReservation(String reserveId) {
        return ServerApi.post("/api/conf/reserve/cancel", "reserveId", reserveId);
    }

    // conference: a reservation's name and times changed from its edit screen
    public ApiResult updateReservation(String reserveId, String name, String startTime, String endTime) {
        return ServerApi.post("/api/conf/reserve/update", "reserveId", reserveId, "confName", name,
                "startTime", startTime, "endTime", endTime);
    }
}
