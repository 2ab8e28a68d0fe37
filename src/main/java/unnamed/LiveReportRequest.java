package unnamed;

/** A viewer's report of a live. */
public class LiveReportRequest {
    public String liveId = "";
    public String reason = "";
}
