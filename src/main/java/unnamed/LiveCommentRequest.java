package unnamed;

/** A comment sent through the live's comment channel. */
public class LiveCommentRequest {
    public String liveId = "";
    public String content = "";
}
