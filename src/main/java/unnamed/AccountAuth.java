package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

/** Account checks: mobile number form and whether a user is signed in. */
public class AccountAuth {
    private static AccountAuth instance;

    /** 11 digits starting with 1, or with allowLandline any 7 to 12 digit number. */
    public static boolean isMobileNumber(String number, boolean allowLandline) {
        if (number == null) {
            return false;
        }
        String n = StringUtil.formatMobile(number);
        return allowLandline ? n.matches("\\d{7,12}") : n.matches("1\\d{10}");
    }

    public static boolean isLoggedIn() {
        return instance != null && !AccountData.getInstance().getUsername().isEmpty();
    }

    public static synchronized AccountAuth getInstance(Context context) {
        if (instance == null) {
            instance = new AccountAuth();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
