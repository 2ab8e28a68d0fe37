package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

/** Opens the contact picker to choose the members of a new circle. */
public class CircleIntents {
    public static Intent newCircleIntent(Context context) {
        return new Intent(context, ContactMsgCenterActivity2.class);
    }
}
