package unnamed;

import org.json.JSONObject;

/**
 * One reply of the app's server: a status code ("0" is success), a message and the data. The
 * server sends it as {"status": "...", "msg": "...", "data": ...}.
 */
public class ApiResult {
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
            return new ApiResult(json.optString("status"), json.optString("msg"), json.opt("data"));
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
}
