package unnamed;

/**
 * A webrtc:// URL to publish to; the signalling goes over HTTPS unless plainHttp is set, and force
 * publishes again to the URL already being published.
 */
public class PlayRequest {
    private String url;
    private boolean plainHttp;
    private boolean force;

    public PlayRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlainHttp() {
        return plainHttp;
    }

    public void setPlainHttp(boolean plainHttp) {
        this.plainHttp = plainHttp;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    public String toString() {
        return "PlayRequest{" + url + ", plainHttp=" + plainHttp + ", force=" + force + "}";
    }
}
