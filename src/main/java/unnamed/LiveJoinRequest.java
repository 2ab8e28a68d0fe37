package unnamed;

/** A viewer's like of a live. */
public class LiveJoinRequest {
    public String liveId = "";
}
