package unnamed;

import com.qiniu.droid.rtplayer.core.StatsCalculator;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.RTCStats;

/**
 * Turns a local track's stats and its outbound-rtp stats into send rates: the bytes and encoded
 * frames since the last report of the same track, over the time between the two.
 */
public class StatsParser {
    private final Map<String, long[]> last = new HashMap<>();

    private static long getLong(Map<String, Object> members, String name) {
        Object value = members.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** Null for the first report of a track, which has nothing to compare with. */
    public StatsSnapshot parse(RTCStats track, RTCStats outbound) {
        long now = (long) outbound.getTimestampUs();
        long bytes = getLong(outbound.getMembers(), "bytesSent");
        long frames = getLong(outbound.getMembers(), "framesEncoded");
        long[] previous = last.put(track.getId(), new long[] {now, bytes, frames});
        if (previous == null || now <= previous[0]) {
            return null;
        }
        double seconds = (now - previous[0]) / 1e6;
        StatsSnapshot snapshot = new StatsSnapshot();
        int bitrate = (int) ((bytes - previous[1]) * 8 / seconds);
        if ("video".equals(StatsCalculator.getString(track.getMembers(), "kind"))) {
            snapshot.videoSecond = bitrate;
            snapshot.videoFirst = (int) Math.round((frames - previous[2]) / seconds);
        } else {
            snapshot.audioValue = bitrate;
        }
        return snapshot;
    }
}
