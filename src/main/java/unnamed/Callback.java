package unnamed;

import android.content.Context;

/** Asks the conference server to call members (numbers joined by ",") into a conference. */
public class Callback {
    public final Context context;

    public Callback(Context context) {
        this.context = context;
    }

    public ApiResult callMembers(String mobiles, String confId, String callerNumber) {
        return ServerApi.post("/api/conf/call", "confId", confId, "mobiles", mobiles, "caller", callerNumber);
    }
}
