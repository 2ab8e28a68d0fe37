package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the SMS app with the invite text for the numbers (separated by ";"). */
public class SmsInviteHelper {
    public static void sendInvite(Context context, String numbers, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
