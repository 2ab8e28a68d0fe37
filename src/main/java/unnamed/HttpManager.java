package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

import java.net.URL;

/** The IM server's message sync requests; a success's data is the sync zip's URL. */
public class HttpManager {
    public HttpManager(Context context) {
    }

    public ApiResult requestGroupSyncZip(String groupId, String startTime, String endTime, String count) {
        return withUrl(ServerApi.post("/api/im/sync/group", "groupid", groupId, "user", me(),
                "start", startTime, "end", endTime, "count", count));
    }

    public ApiResult requestAllSyncZip(String startTime, String endTime) {
        return withUrl(ServerApi.post("/api/im/sync/all", "user", me(), "start", startTime, "end", endTime));
    }

    private static String me() {
        return AccountData.getInstance().getBindphonenumber();
    }

    /** The server may name the zip by a path; it is resolved against the server's address. */
    private static ApiResult withUrl(ApiResult result) {
        if (result.isSuccess() && result.getData() instanceof String && !((String) result.getData()).isEmpty()) {
            try {
                result.data = new URL(new URL(AppConfig.serverUrl), (String) result.getData()).toString();
            } catch (Exception e) {
                result.data = "";
            }
        }
        return result;
    }
}
