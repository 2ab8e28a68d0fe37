package unnamed;

import org.json.JSONObject;

/**
 * One reply of the app's server: a status code ("0" is success), a message and the data. The
 * server sends it as {"status": "...", "msg": "...", "data": ...}.
 */
public class ApiResult implements java.io.Serializable {
    public String status = "";
    public String message = "";
    public Object data;

    public ApiResult() {
    }

    public ApiResult(String status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /** Parses a reply body; a body that is not such JSON gives null. */
    public static ApiResult parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            ApiResult result = new ApiResult(json.optString("status"), json.optString("msg"), json.opt("data"));
            result.extra = json.opt("extra");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return "0".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return message;
    }

    public Object getData() {
        return data;
    }

    // conference: a second value some replies carry (a live invite's URL), the status set by the
    // caller, the message as the description
    public Object extra;

    public Object getExtra() {
        return extra;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return message;
    }
}
