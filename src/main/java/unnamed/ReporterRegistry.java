package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host lists (a primary and its fallbacks) known for services, by primary host. */
public final class ReporterRegistry {
    private static final ReporterRegistry INSTANCE = new ReporterRegistry();
    private final Map<String, RequestReporter> reporters = new HashMap<>();

    public static ReporterRegistry getInstance() {
        return INSTANCE;
    }

    /** hosts: the primary "host[:port]" first, then its fallbacks. */
    public synchronized RequestReporter register(List<String> hosts) {
        RequestReporter reporter = new RequestReporter(hosts);
        reporters.put(hosts.get(0), reporter);
        return reporter;
    }

    public synchronized RequestReporter getReporter(String url) {
        Uri uri = Uri.parse(url);
        RequestReporter reporter = reporters.get(uri.getHost() + ":" + uri.getPort());
        return reporter != null ? reporter : reporters.get(uri.getHost());
    }
}
