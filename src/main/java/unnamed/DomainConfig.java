package unnamed;

import android.content.Context;

/** Reports a share of a conference, reservation or live to the app's server. */
public class DomainConfig {
    public final Context context;

    public DomainConfig(Context context) {
        this.context = context;
    }

    public ApiResult reportShare(String type, String url) {
        return ServerApi.post("/api/share/report", "type", type, "url", url,
                "mobile", ConfApi.self());
    }
}
