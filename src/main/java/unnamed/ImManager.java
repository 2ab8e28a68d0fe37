package unnamed;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.data.AccountData;

/** The IM manager: logs the signed-in user's IM account in, keeps it alive, syncs groups. */
public class ImManager {
    /** The user's groups. */
    public class Groups {
        /** Loads the user's groups from the server into AppEngine. */
        public void synGroups() {
            queryAllGroups();
        }
    }

    /** Keeps the IM connection of a user alive. */
    public static class HeartBeat {
        public volatile long lastBeat;

        public void wakeupHeartBeat(SIXmppAccout user) {
            if (user != null && AppEngine.isConnected()) {
                lastBeat = System.currentTimeMillis();
            }
        }
    }

    private final Groups groups = new Groups();
    private final HeartBeat heartBeat = new HeartBeat();
    private volatile SIXmppAccout currentUser;
    private volatile boolean autoLogin = true;

    /** Connects the IM session of AccountData's IM user; with none, the login fails. */
    public void login(IMLoginListener listener) {
        String user = AccountData.getInstance().getIMUsername();
        if (user == null || user.isEmpty()) {
            listener.onError(IMLoginoutListener.ERRORCODE.NO_ACCOUNT, "no IM account");
            return;
        }
        currentUser = new SIXmppAccout(user);
        AppEngine.getSession().connect();
        listener.onSuccess();
    }

    public SIXmppAccout getCurrentUser() {
        return currentUser;
    }

    public Groups getGroups() {
        return groups;
    }

    public HeartBeat getHeartBeat() {
        return heartBeat;
    }


    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    // IM: group events go to the group listeners on the main thread
    private final java.util.concurrent.CopyOnWriteArrayList<com.ralreno.oncon.api.SIXmppGroupManagerListener> groupListeners =
            new java.util.concurrent.CopyOnWriteArrayList<>();
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    public void addGroupManagerListener(com.ralreno.oncon.api.SIXmppGroupManagerListener listener) {
        groupListeners.addIfAbsent(listener);
    }

    public void removeGroupManagerListener(com.ralreno.oncon.api.SIXmppGroupManagerListener listener) {
        groupListeners.remove(listener);
    }

    private void tell(java.util.function.Consumer<com.ralreno.oncon.api.SIXmppGroupManagerListener> event) {
        mainHandler.post(() -> {
            for (com.ralreno.oncon.api.SIXmppGroupManagerListener listener : groupListeners) {
                event.accept(listener);
            }
        });
    }

    /** Asks the server for a group's members and roles, keeps them and tells queryMember. */
    public void chatroom_members_query(String groupId) {
        ApiResult result = ServerApi.post("/api/im/group/members", "groupid", groupId,
                "user", AccountData.getInstance().getBindphonenumber());
        if (result.isSuccess() && result.getData() instanceof org.json.JSONObject) {
            AppEngine.get().obtainGroup(groupId).update((org.json.JSONObject) result.getData());
            tell(l -> l.queryMember(groupId));
        }
    }

    public void tellRemoveMember(String groupId, String member) {
        tell(l -> l.removeMember(groupId, member));
    }

    public void tellLeaveGroup(String groupId, String member) {
        tell(l -> l.leaveGroup(groupId, member));
    }

    public void tellRoleType(String groupId, String member, com.ralreno.oncon.api.SIXmppGroupInfo.RoleType roleType) {
        tell(l -> l.updRoleType(groupId, member, roleType));
    }

    /** Loads each group the server lists for the user (members and roles), then tells queryAllGroups. */
    public void queryAllGroups() {
        ApiResult result = ServerApi.post("/api/im/groups", "user", AccountData.getInstance().getBindphonenumber());
        if (result.isSuccess() && result.getData() instanceof org.json.JSONArray) {
            org.json.JSONArray ids = (org.json.JSONArray) result.getData();
            for (int i = 0; i < ids.length(); i++) {
                chatroom_members_query(ids.optString(i));
            }
            tell(l -> l.queryAllGroups());
        }
    }
}
