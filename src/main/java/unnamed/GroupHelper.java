package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;

/** The groups the app knows, by id: the IM layer's groups. */
public class GroupHelper {
    private static final GroupHelper instance = new GroupHelper();

    public static GroupHelper getInstance() {
        return instance;
    }

    public SIXmppGroupInfo getGroup(String id) {
        return AppEngine.get().findGroup(id);
    }
}
