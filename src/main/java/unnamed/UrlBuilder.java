package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * One kind of request HttpRequestHelper tries against each candidate URL. The priority picks
 * the traffic-size formula (1: GET, 2: with parameters in the body).
 */
public abstract class UrlBuilder {
    public final int priority;

    public UrlBuilder(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /** Whether to try this URL at all. */
    public boolean accept(Context appContext, String url, List<NameValuePair> params) {
        return true;
    }

    /** Performs the request and returns the answer body, or null. */
    public abstract String buildUrl(Context appContext, String reqUrl, List<NameValuePair> params) throws IOException;
}
