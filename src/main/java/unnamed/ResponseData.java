/*
 * Holds the status, code and avatar fields of an account-server JSON reply. parse fills them, and
 * optString leaves missing keys as empty strings.
 */
package unnamed;

import org.json.JSONObject;

/** A reply of the account server to a code or login request: status, code and avatar. */
public class ResponseData {
    public String status = "";
    public String code = "";
    public String avatar = "";

    public static ResponseData parse(String body) {
        ResponseData data = new ResponseData();
        try {
            JSONObject json = new JSONObject(body);
            data.status = json.optString("status");
            data.code = json.optString("code");
            data.avatar = json.optString("avatar");
        } catch (Exception e) {
            // Text that is not JSON yields code "1" with status and avatar empty, so callers get a
            // code to check instead of an exception.
            data.code = "1";
        }
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAvatar() {
        return avatar;
    }
}
