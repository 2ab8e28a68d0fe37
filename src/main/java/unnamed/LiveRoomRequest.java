package unnamed;

/** A query about the lives of a group. */
public class LiveRoomRequest {
    public String groupId = "";
    public String liveId = "";
    public String startDate = "";
}
