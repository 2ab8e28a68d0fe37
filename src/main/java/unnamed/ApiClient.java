package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * The remote API calls behind RemoteApiDialog: each posts its arguments as a form (a, b, c, d)
 * to {@code serverUrl + /api/v2/remote/<call>} and parses the {status, msg, data} reply; no
 * answer gives null.
 */
public class ApiClient {
    public final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public ApiResult requestWithFourArgs(String a, String b, String c, String d) { return post("four", a, b, c, d); }
    public ApiResult requestWithFourArgsAlt(String a, String b, String c, String d) { return post("fouralt", a, b, c, d); }
    public ApiResult requestPair(String a, String b) { return post("pair", a, b); }
    public ApiResult requestPairAlt(String a, String b) { return post("pairalt", a, b); }
    public ApiResult requestPairAlt2(String a, String b) { return post("pairalt2", a, b); }
    public ApiResult requestPairFirst(String a, String b) { return post("pairfirst", a, b); }
    public ApiResult requestSingle(String a) { return post("single", a); }

    private ApiResult post(String call, String... args) {
        Uri.Builder form = new Uri.Builder();
        for (int i = 0; i < args.length; i++) {
            form.appendQueryParameter(String.valueOf((char) ('a' + i)), args[i] == null ? "" : args[i]);
        }
        String body = HttpClientUtil.post(AppConfig.serverUrl + "/api/v2/remote/" + call,
                form.build().getEncodedQuery(), "application/x-www-form-urlencoded");
        return body == null ? null : ApiResult.parse(body);
    }
}
