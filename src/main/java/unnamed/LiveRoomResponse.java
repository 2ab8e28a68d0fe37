package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The live server's answer about a group: its running live, room and past lives. */
public class LiveRoomResponse {
    /** A live is running (for a status query: the user's own, possibly on another device). */
    public boolean live;
    public LiveInfo liveInfo;
    public String roomId = "";
    public String liveCount = "0";
    public String viewerCount = "0";
    public String likeCount = "0";
    public List<LiveInfo> lives = new ArrayList<>();

    /** The user's running live, which the server knows, is in this group. */
    public boolean isOtherDeviceLive(String groupId) {
        return liveInfo != null && groupId != null && groupId.equals(liveInfo.groupId);
    }
}
