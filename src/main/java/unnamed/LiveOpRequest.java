package unnamed;

/** A viewer's status in a live: "1" watching, "0" left. */
public class LiveOpRequest {
    public String liveId = "";
    public String status = "";
    public String operatorName = "";
}
