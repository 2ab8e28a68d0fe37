package com.qiniu.droid.rtplayer;

/**
 * A webrtc://host[:port]/app/stream URL. The signalling goes to https://host:port unless
 * httpPost asks for plain HTTP; forceReset replays a URL that is already playing.
 */
public class QNRTPlayerUrl {
    private String url;
    private boolean httpPost;
    private boolean forceReset;

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public boolean isHttpPost() {
        return httpPost;
    }

    public void setHttpPost(boolean httpPost) {
        this.httpPost = httpPost;
    }

    public boolean isForceReset() {
        return forceReset;
    }

    public void setForceReset(boolean forceReset) {
        this.forceReset = forceReset;
    }

    @Override
    public String toString() {
        return "QNRTPlayerUrl{" + url + ", httpPost=" + httpPost + ", forceReset=" + forceReset + "}";
    }
}
