package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A chat group the user is in: members, owners and managers (phone numbers), its type and the
 * user's flags for it ("1" on). Member changes go to the IM server; the IM manager tells the
 * group listeners.
 */
public class ChatGroup extends SIXmppGroupInfo {
    public ArrayList<String> members = new ArrayList<String>();
    public ArrayList<String> owners = new ArrayList<String>();
    public ArrayList<String> managers = new ArrayList<String>();
    public int type = 1;
    public String bizcode = "";
    public String save = "0";
    public String push = "1";
    public String tone = "1";
    public String top = "0";

    public ChatGroup(String groupid) {
        this.groupid = groupid;
    }

    /** Takes the members, roles, name and type the server sent. */
    public synchronized void update(JSONObject data) {
        name = data.optString("name", name);
        type = data.optInt("type", type);
        bizcode = data.optString("bizcode", bizcode);
        members = toList(data.optJSONArray("members"));
        owners = toList(data.optJSONArray("owners"));
        managers = toList(data.optJSONArray("managers"));
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public int getCount() {
        return members.size();
    }

    public ArrayList<String> getAllMembers() {
        return new ArrayList<String>(members);
    }

    /** The first four members, whose heads make the group's head. */
    public ArrayList<String> getMembers4Head() {
        return new ArrayList<String>(members.subList(0, Math.min(4, members.size())));
    }

    /** The group's name, or its members' names when it has none. */
    public String getGroupName() {
        if (!StringUtil.isEmpty(name)) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (String member : getMembers4Head()) {
            sb.append(sb.length() > 0 ? "," : "").append(ContactNameUtil.getDisplayName(member));
        }
        return sb.toString();
    }

    public String getDisplayName() {
        return getGroupName();
    }

    /** Owners and managers manage the group. */
    public boolean isManager(String phone) {
        return phone != null && (owners.contains(phone) || managers.contains(phone));
    }

    private static String me() {
        return AccountData.getInstance().getBindphonenumber();
    }

    public ApiResult kickMember(String member) {
        ApiResult result = ServerApi.post("/api/im/group/kick", "groupid", groupid, "operator", me(), "member", member);
        if (result.isSuccess()) {
            members.remove(member);
            owners.remove(member);
            managers.remove(member);
            AppInitializer.getManager().tellRemoveMember(groupid, member);
        }
        return result;
    }

    /** Makes a member a manager (owners only, the server checks); the members are queried again. */
    public ApiResult setManager(String member) {
        ApiResult result = ServerApi.post("/api/im/group/manager", "groupid", groupid, "operator", me(), "member", member);
        if (result.isSuccess()) {
            AppInitializer.getManager().chatroom_members_query(groupid);
            AppInitializer.getManager().tellRoleType(groupid, member, RoleType.MANAGER);
        }
        return result;
    }

    public ApiResult leave() {
        ApiResult result = ServerApi.post("/api/im/group/leave", "groupid", groupid, "user", me());
        if (result.isSuccess()) {
            AppEngine.get().removeGroup(groupid);
            AppInitializer.getManager().tellLeaveGroup(groupid, me());
        }
        return result;
    }

    public ApiResult one_key_destroy(String groupid, String phone) {
        ApiResult result = ServerApi.post("/api/im/group/destroy", "groupid", groupid, "operator", phone);
        if (result.isSuccess()) {
            AppEngine.get().removeGroup(groupid);
            AppInitializer.getManager().tellLeaveGroup(groupid, phone);
        }
        return result;
    }
}
