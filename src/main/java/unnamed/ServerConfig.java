package unnamed;

/** The server addresses handed out by the configuration at start. */
public class ServerConfig {
    public static String sipDomain;
    public static String imDomain;
    public static String conferenceDomain;
    public static String commonHttps;

    // live: business notices (a live shared: bizType videoLive) posted to the app's server
    public ServerConfig() {
    }

    public ServerConfig(android.content.Context context) {
    }

    public ApiResult sendBizNotice(String type, String bizUrl) {
        return ServerApi.post("/api/biz/notice", "type", type, "bizUrl", bizUrl,
                "username", com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber());
    }
}
