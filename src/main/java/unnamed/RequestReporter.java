/*
 * Keeps per-host counters for one service and orders its hosts for retries. getCandidateUrls
 * rewrites a request URL onto each host, fewest failures first. reportSuccess and reportFailure
 * add to the counters of the host whose host and port match the URL that was tried.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosts one service answers on (each "host" or "host:port") and their traffic record. The
 * candidate URLs put hosts with fewer failures first, the primary first among equals.
 */
public class RequestReporter {
    public final Map<String, int[]> stats = new LinkedHashMap<>(); // host -> {successes, failures, bytes}

    public RequestReporter(List<String> hosts) {
        for (String host : hosts) {
            stats.put(host, new int[3]);
        }
    }

    public List<String> getCandidateUrls(String reqUrl) throws MalformedURLException {
        URL url = new URL(reqUrl);
        List<String> hosts = new ArrayList<>(stats.keySet());
        // List.sort is stable, so hosts with equal failure counts keep their registration order,
        // primary first; for example, a with 2 failures and b and c with 0 give the order b, c, a.
        hosts.sort((a, b) -> stats.get(a)[1] - stats.get(b)[1]);
        List<String> urls = new ArrayList<>();
        for (String host : hosts) {
            HostPort hp = HostPort.parse(host, url.getPort());
            // Only the protocol and file (path and query) come from the request URL; the host and
            // port come from the candidate, and HostPort.parse is given the request URL's port as
            // its second argument.
            urls.add(new URL(url.getProtocol(), hp.getHost(), hp.getPort(), url.getFile()).toString());
        }
        return urls;
    }

    public void reportSuccess(String url, long elapsedMs, int size) {
        int[] s = find(url);
        if (s != null) {
            s[0]++;
            s[2] += Math.max(size, 0);
        }
    }

    public void reportFailure(String url, long elapsedMs, int size, Exception e) {
        int[] s = find(url);
        if (s != null) {
            s[1]++;
        }
    }

    private int[] find(String url) {
        try {
            URL u = new URL(url);
            for (Map.Entry<String, int[]> e : stats.entrySet()) {
                HostPort hp = HostPort.parse(e.getKey(), u.getPort());
                if (hp.getHost().equals(u.getHost()) && hp.getPort() == u.getPort()) {
                    return e.getValue();
                }
            }
        } catch (MalformedURLException ignored) {
        }
        return null;
    }
}
