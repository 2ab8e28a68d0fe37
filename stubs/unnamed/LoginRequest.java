package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.AccountData;

/**
 * Stand-in for the sign-in service: it accepts the account it is given. The account's
 * username (or work number) becomes its bound number and IM user, the account is kept as the
 * last one, and the listener is told of the success on the activity's UI thread.
 */
public class LoginRequest {
    public interface Listener {
        void onLoginSuccess(AccountData account);
    }

    private final Activity activity;
    private Listener listener;

    public LoginRequest(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void login(final AccountData account, boolean saveAccount, int timeoutMillis, String verifyCode) {
        String user = "1".equals(account.getLoginType()) ? account.getWorkName() : account.getUsername();
        account.setUsername(user);
        account.setBindphonenumber(user);
        account.setIMUsername(user);
        if (saveAccount) {
            account.saveLastAcc();
        }
        if (listener != null) {
            activity.runOnUiThread(() -> listener.onLoginSuccess(account));
        }
    }
}
