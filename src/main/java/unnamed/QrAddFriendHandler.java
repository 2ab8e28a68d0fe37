package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.AddFriendActivity;

/** A scanned contact card: opens the add-friend screen for the mobile number. */
public class QrAddFriendHandler {
    public static void handle(Context context, String mobile) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("qrcode_mobile", mobile);
        intent.putExtra("isQRCode", true);
        context.startActivity(intent);
    }
}
