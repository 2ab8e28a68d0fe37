/*
 * Asks the server whether a number is registered by posting the user's own name and the number,
 * and returns the reply's data as text, or ERROR ("-1") when the request fails.
 */
package unnamed;

import android.content.Context;

/** Asks the server whether a number is a registered user of the app. */
public class RegistrationChecker {
    public static final String REGISTERED = "1";
    public static final String NOT_REGISTERED = "0";
    public static final String ERROR = "-1";
    public final Context context;
    public final String username;

    public RegistrationChecker(Context context, String username) {
        this.context = context;
        this.username = username;
    }

    public String check(String mobile) {
        ApiResult result = ServerApi.post("/api/user/registered", "username", username, "mobile", mobile);
        // ServerApi.post reports network errors and unreadable replies as status "-1", so they end
        // up as ERROR too.
        return result.isSuccess() ? String.valueOf(result.data) : ERROR;
    }
}
