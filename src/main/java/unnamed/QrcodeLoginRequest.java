package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

/** Account requests to the app's server: the logout report and the QR-code login of another device. */
public class QrcodeLoginRequest {
    public QrcodeLoginRequest(Context context) {
    }

    /** Reports the signed-in user's logout. */
    public ApiResult execute() {
        return ServerApi.post("/api/user/logout", "username", AccountData.getInstance().getUsername());
    }

    /** Answers the QR-code login qrcodeId: op "1" confirms it for the signed-in user, "2" cancels it. */
    public ApiResult confirmLogin(String qrcodeId, String op) {
        return ServerApi.post("/api/user/qrlogin/confirm", "qrcodeID", qrcodeId, "op", op,
                "username", AccountData.getInstance().getUsername());
    }
}
