/*
 * Holds one live as the server's JSON describes it, mostly as text fields with non-null defaults.
 * fill merges a JSON object into those fields and derives isReplay from the resulting state. The
 * getters turn them into values the UI uses: the playback URL, the stream id taken from that URL,
 * the share image address, and the length in milliseconds or as H:MM:SS text. The static constants
 * are the SD and HD encoder settings.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One live of a group, as the live server describes it. state: "1" live, "3" paused by its
 * creator, "0" ended (playback), "2" deleted. Times are epoch milliseconds as text, duration
 * seconds as text.
 */
public class LiveInfo implements Serializable {
    /**
     * Preview sizes are landscape while output sizes are portrait. The GOP is two seconds of
     * frames at each rate (SD 40 / 20 fps = 2, HD 48 / 24 fps = 2), matching the I-frame interval
     * of 2.
     */
    public static final int SD_PREVIEW_WIDTH = 640;
    public static final int SD_PREVIEW_HEIGHT = 480;
    public static final int SD_OUT_WIDTH = 360;
    public static final int SD_OUT_HEIGHT = 640;
    /**
     * 500 * 1024 = 512000; HD below uses 1200 * 1024 = 1228800.
     */
    public static final int SD_BITRATE = 500 * 1024;
    public static final int SD_FPS = 20;
    public static final int SD_GOP = 40;
    public static final int SD_I_FRAME_INTERVAL = 2;
    public static final int HD_PREVIEW_WIDTH = 1280;
    public static final int HD_PREVIEW_HEIGHT = 720;
    public static final int HD_OUT_WIDTH = 720;
    public static final int HD_OUT_HEIGHT = 1280;
    public static final int HD_BITRATE = 1200 * 1024;
    public static final int HD_FPS = 24;
    public static final int HD_GOP = 48;
    public static final int HD_I_FRAME_INTERVAL = 2;

    /**
     * The fields start as "" or a default rather than null, and fill keeps the current value when
     * a key is absent.
     */
    public String groupId = "";
    public String liveId = "";
    public String state = "";
    public String creatorPhone = "";
    public String creatorName = "";
    public String name = "";
    public String startTime = "";
    public String endTime = "";
    public String duration = "";
    public String intro = "";
    public String pushUrl = "";
    public String livePath = "";
    public String playPath = "";
    public String roomId = "";
    public String commentEnabled = "1";
    public String commentChannel = "";
    public String commentGroupId = "";
    public String likeCount = "0";
    public String viewerCount = "0";
    public String msgNum = "0";
    public String videoDefinition = "HD";
    public int orientation = 1;
    public String save = "1";
    public String shareRight = "1";
    public boolean keepVisible;
    public boolean isReplay;
    public AtomicBoolean interrupted = new AtomicBoolean(false);

    public String getLivePath() {
        return livePath;
    }

    public String getPlaybackPath() {
        return playPath;
    }

    /** The address being watched: the recording once there is one, else the live stream. */
    public String getPlayUrl() {
        // An empty playPath (StringUtil.isEmpty) falls back to livePath, so a running live plays
        // its stream and an ended one plays its recording.
        return StringUtil.isEmpty(playPath) ? livePath : playPath;
    }

    public String getStreamId() {
        String url = getPlayUrl();
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    public String getShareImage() {
        // liveId is appended to the query as it is, without encoding.
        return AppConfig.serverUrl + "/api/live/cover?liveId=" + liveId;
    }

    public long getStartMillis() {
        return parseLong(startTime);
    }

    public long getEndMillis() {
        return parseLong(endTime);
    }

    /** The live's length: its recorded duration once ended, else the time since its start. */
    public long getDurationMillis() {
        long seconds = parseLong(duration);
        // Duration "90" gives 90000. If duration is 0 or unparsable and startTime is also 0, the
        // result is 0.
        if (seconds > 0 || getStartMillis() == 0) {
            return seconds * 1000;
        }
        // An ended live with start 1000 and end 61000 gives 60000. A running live with no endTime
        // measures up to now. The max keeps a start later than the end or the clock at 0.
        long end = getEndMillis() > 0 ? getEndMillis() : System.currentTimeMillis();
        return Math.max(0, end - getStartMillis());
    }

    /** The length as H:MM:SS. */
    public String getTimeText() {
        long s = getDurationMillis() / 1000;
        // 3725 s gives "01:02:05". Hours are not wrapped, so 100 hours prints "100:00:00".
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Likes (and so sharing) while the live is running. */
    public boolean canLike() {
        // Both conditions are needed: state "1" alone with an empty liveId returns false.
        return "1".equals(state) && !StringUtil.isEmpty(liveId);
    }

    /**
     * Any text that is not a long, including null and "", gives 0, so callers treat 0 as unknown.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Fills the fields the server's JSON holds. */
    public void fill(JSONObject o) {
        // The current value is the fallback, so repeated calls merge: keys missing from the JSON
        // leave earlier values in place.
        groupId = o.optString("groupId", groupId);
        liveId = o.optString("liveId", liveId);
        state = o.optString("state", state);
        creatorPhone = o.optString("creatorPhone", creatorPhone);
        creatorName = o.optString("creatorName", creatorName);
        name = o.optString("name", name);
        startTime = o.optString("startTime", startTime);
        endTime = o.optString("endTime", endTime);
        duration = o.optString("duration", duration);
        intro = o.optString("intro", intro);
        pushUrl = o.optString("pushUrl", pushUrl);
        livePath = o.optString("livePath", livePath);
        playPath = o.optString("playPath", playPath);
        roomId = o.optString("roomId", roomId);
        commentEnabled = o.optString("commentEnabled", commentEnabled);
        commentChannel = o.optString("commentChannel", commentChannel);
        commentGroupId = o.optString("commentGroupId", commentGroupId);
        likeCount = o.optString("likeCount", likeCount);
        viewerCount = o.optString("viewerCount", viewerCount);
        msgNum = o.optString("msgNum", msgNum);
        videoDefinition = o.optString("videoDefinition", videoDefinition);
        orientation = o.optInt("orientation", orientation);
        save = o.optString("save", save);
        shareRight = o.optString("shareRight", shareRight);
        // Computed after state is updated, so it follows the new state, or the previous one if the
        // JSON had no state.
        isReplay = "0".equals(state);
    }
}
