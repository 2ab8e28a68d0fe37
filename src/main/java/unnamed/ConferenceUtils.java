/*
 * Static helpers for joining video conferences and for some related UI. The conference password
 * moves into the "video_conf_confPass" extra from one of two places: a deep-link URI with host
 * "videoconf" and query parameter "confPass", or another intent's extras. joinConfFromIntent later
 * reads that extra from the activity's own intent, together with "video_conf_reservationid", and
 * calls ConferenceManager.join. The remaining methods stand alone: they open the enter page, turn
 * off RecyclerView item animations, map SIP error texts to localized strings, space out a number
 * and turn a boolean into a flag string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.util.List;

public class ConferenceUtils {

    /**
     * 将intent data中的会议密码拷贝到intent extra中
     */
    public static void copyConfPassFromData(Intent intentFrom, Intent intentTo) {

        // Null intents make this a no-op. The method only ever writes to intentTo and never clears
        // anything on it.
        if (null == intentFrom || null == intentTo) {
            return;
        }
        Uri uri = intentFrom.getData();
        if (null == uri) {
            return;
        }
        String host = uri.getHost();
        // The host comparison is exact and case-sensitive, so any other link leaves intentTo
        // unchanged.
        if (!"videoconf".equals(host)) {
            return;
        }
        String pass = uri.getQueryParameter("confPass");
        // A missing or empty password is not written, so an extra already on intentTo survives.
        if (!TextUtils.isEmpty(pass)) {
            intentTo.putExtra("video_conf_confPass", pass);
        }
    }

    /**
     * 将intent extra中的会议密码拷贝到另一个intent extra中
     */
    public static void copyConfPassExtra(Intent intentFrom, Intent intentTo) {

        if (null == intentFrom || null == intentTo) {
            return;
        }
        // Whether the key is present decides the copy, so unlike copyConfPassFromData an empty
        // value is copied as well.
        if (intentFrom.hasExtra("video_conf_confPass")) {
            String pass = intentFrom.getStringExtra("video_conf_confPass");
            intentTo.putExtra("video_conf_confPass", pass);
        }
    }

    /**
     * 从intent中获取参数，并入会
     */
    public static void joinConfFromIntent(Activity act, ConferenceManager manager, String uid) {

        if (null == act || null == manager) {
            return;
        }
        Intent intent = act.getIntent();
        if (null == intent) {
            return;
        }
        // Both values default to "", so a missing reservation id still reaches join as an empty
        // token.
        String pass = "";
        String token = "";
        if (intent.hasExtra("video_conf_confPass")) {
            pass = intent.getStringExtra("video_conf_confPass");
        }
        if (intent.hasExtra("video_conf_reservationid")) {
            token = intent.getStringExtra("video_conf_reservationid");
        }

        // Without a password nothing is joined. uid is passed through unchecked.
        if (!TextUtils.isEmpty(pass)) {
            manager.join(pass, uid, token);
        }
    }

    /**
     * 打开入会页
     */
    public static void startConfEnter(Context context) {

        // The action comes from a string resource, and setPackage limits resolution to this app,
        // so another app that declares the same action is not chosen. FLAG_ACTIVITY_NEW_TASK lets
        // a context that is not an Activity start it.
        Intent i = new Intent(context.getString(R.string.action_conf_enter));
        i.setPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 禁用RecyclerView的条目动画
     */
    public static void disableItemAnimations(RecyclerView recyclerView) {

        // Zero durations, plus turning off change animations on the SimpleItemAnimator, make
        // added, changed, moved and removed items appear at once. The cast requires the animator
        // to be a SimpleItemAnimator, as RecyclerView's default DefaultItemAnimator is.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 转换sip返回的错误信息
     */
    public static String translateSipError(Context context, String error) {

        // Matching is case-insensitive and over the whole string. "io error" and "I/O error" map
        // to different resources. Any other text, including null, is returned as given.
        if ("forbidden".equalsIgnoreCase(error)) {
           error = context.getString(R.string.sip_error_code_Forbidden);
        } else if ("io error".equalsIgnoreCase(error)) {
           error = context.getString(R.string.sip_error_code_IO_error);
        } else if ("No session set by user".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_No_session_set_by_user);
        } else if ("Request timeout".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_Request_timeout);
        } else if ("Temporarily Unavailable".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_Temporarily_Unavailable);
        } else if ("I/O error".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_I_O_error);
        } else if ("Registration impossible (network down)".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_Registration_impossible_network_down);
        } else if ("timeout".equalsIgnoreCase(error)) {
            error = context.getString(R.string.sip_error_code_timeout);
        }
        return error;
    }

    /**
     * Joins the pieces that StringUtil.splitByLength returns for length 3, with a single space
     * between them.
     */
    public static String splitAndJoin(String number) {

        // A null or empty number returns "".
        if (TextUtils.isEmpty(number)) {
            return StringUtil.emptyIfNull(number);
        }
        StringBuffer sb = new StringBuffer();
        try {
            List<String> list = StringUtil.splitByLength(number, 3);
            // The space goes before every piece except the first, so the result has no leading or
            // trailing space.
            for (int i=0; i<list.size(); i++) {
                if (i != 0) {
                    sb.append(" ");
                }
                sb.append(list.get(i));
            }
        } catch (Throwable t) {
            // Any failure is logged, and whatever was appended so far is returned, which may be
            // "".
            Log.e(t);
        }
        return sb.toString();
    }

    /**
     * true gives "0" and false gives "1".
     */
    public static String boolToFlag(boolean open) {
        return open ? "0" : "1";
    }
}
