package com.qiniu.droid.rtplayer.core;

import com.qiniu.droid.rtplayer.QNRTPlayerStats;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.RTCStats;

/**
 * Turns the counters of a track's stats and its inbound-rtp stats into rates: the bytes and
 * decoded frames since the last report of the same track, over the time between the two.
 */
public class StatsCalculator {
    private final Map<String, long[]> last = new HashMap<>();

    public static String getString(Map<String, Object> members, String name) {
        Object value = members.get(name);
        return value == null ? null : value.toString();
    }

    private static long getLong(Map<String, Object> members, String name) {
        Object value = members.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** Null for the first report of a track, which has nothing to compare with. */
    public QNRTPlayerStats calculate(RTCStats track, RTCStats rtp) {
        long now = (long) rtp.getTimestampUs();
        long bytes = getLong(rtp.getMembers(), "bytesReceived");
        long frames = getLong(rtp.getMembers(), "framesDecoded");
        long[] previous = last.put(track.getId(), new long[] {now, bytes, frames});
        if (previous == null || now <= previous[0]) {
            return null;
        }
        double seconds = (now - previous[0]) / 1e6;
        QNRTPlayerStats stats = new QNRTPlayerStats();
        int bitrate = (int) ((bytes - previous[1]) * 8 / seconds);
        if ("video".equals(getString(track.getMembers(), "kind"))) {
            stats.videoBitrate = bitrate;
            stats.frameRate = (int) Math.round((frames - previous[2]) / seconds);
        } else {
            stats.audioBitrate = bitrate;
        }
        return stats;
    }
}
