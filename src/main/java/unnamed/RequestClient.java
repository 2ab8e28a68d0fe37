/*
 * Sends the account server's SMS code and login calls. Each public method names an action and
 * lists its field pairs, and post encodes them as a form, posts it and parses the reply into
 * ResponseData. After cancel(), any reply that arrives comes back as null, just like a failed
 * request.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * The account server's code and login requests (posted as forms to
 * {@code serverUrl + /api/v2/sms/...}); a failed call gives null.
 */
public class RequestClient {
    public final Context context;
    /**
     * This is read after the network call returns, so cancelling from another thread drops a reply
     * still in flight.
     */
    public volatile boolean cancelled;

    public RequestClient(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    public ResponseData queryWithCode(String phone, String op, int provinceId, String opType, String channel) {
        // Numbers are sent as text: provinceId 11 goes out as province=11.
        return post("querycode", "phone", phone, "op", op, "province", String.valueOf(provinceId),
                "optype", opType, "channel", channel);
    }

    public ResponseData request(String phone, String smsKey, String sendTime, String loginName, String checkNum, String loginType) {
        return post("login", "phone", phone, "smskey", smsKey, "sendtime", sendTime, "loginname", loginName,
                "checknum", checkNum, "logintype", loginType);
    }

    public ResponseData request(String phone, String loginName, String checkNum, String loginType) {
        return post("login", "phone", phone, "loginname", loginName, "checknum", checkNum, "logintype", loginType);
    }

    public ResponseData requestWithCode(String phone, String key, int countryCode, String sendTime, String loginType) {
        return post("sendcode", "phone", phone, "key", key, "country", String.valueOf(countryCode),
                "sendtime", sendTime, "logintype", loginType);
    }

    private ResponseData post(String action, String... pairs) {
        Uri.Builder form = new Uri.Builder();
        // Pairs run name, value. An odd trailing name has no value and is skipped, and null values
        // are sent as empty strings.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.appendQueryParameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        String body = HttpClientUtil.post(AppConfig.serverUrl + "/api/v2/sms/" + action,
                form.build().getEncodedQuery(), "application/x-www-form-urlencoded");
        return body == null || cancelled ? null : ResponseData.parse(body);
    }
}
