package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The groups the app knows, by id. */
public class GroupHelper {
    private static final GroupHelper instance = new GroupHelper();
    public final Map<String, SIXmppGroupInfo> groups = new ConcurrentHashMap<>();

    public static GroupHelper getInstance() {
        return instance;
    }

    public SIXmppGroupInfo getGroup(String id) {
        return id == null ? null : groups.get(id);
    }
}
