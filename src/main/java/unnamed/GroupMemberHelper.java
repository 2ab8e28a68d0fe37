package unnamed;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the IM server which group members use the client. Rows are {number, role}: MEMBER_ROLE
 * for a member who has not opened the client yet (an SMS invite target), CLIENT_ROLE otherwise.
 */
public class GroupMemberHelper {
    public static final String MEMBER_ROLE = "0";
    public static final String CLIENT_ROLE = "1";

    public interface Callback {
        void onMembersLoaded(List<String[]> usersData);

        void onGroupStateChanged(String groupId, String state);
    }

    private final String username;
    private Callback callback;

    public GroupMemberHelper(Context context, String username) {
        this.username = username;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadMembers(final ArrayList<String> members) {
        final String numbers = String.join(",", members);
        new Thread(() -> {
            ApiResult result = ServerApi.post("/api/im/members/state", "numbers", numbers, "user", username);
            if (!result.isSuccess() || !(result.getData() instanceof JSONArray) || callback == null) {
                return;
            }
            JSONArray array = (JSONArray) result.getData();
            List<String[]> rows = new ArrayList<String[]>();
            for (int i = 0; i < array.length(); i++) {
                JSONArray row = array.optJSONArray(i);
                rows.add(new String[] {row.optString(0), row.optString(1)});
            }
            callback.onMembersLoaded(rows);
        }).start();
    }
}
