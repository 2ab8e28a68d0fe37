/*
 * Every call goes through post, which appends the user's bound phone number as "username". Replies
 * about one live run through fill, and status, room, history and stats replies run through read
 * into a LiveRoomResponse. loadInfo, fetchStatus and loadRoom also run keep, so the live that
 * LiveManager holds for a group follows the state last loaded from the server.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The live server's client: form POSTs to {@link AppConfig#serverUrl} under /api/live/. Each call
 * returns the server's ApiResult; the calls that load a live fill the LiveInfo or response they
 * are given from its data.
 */
public class LiveApi {
    public Context context;

    public LiveApi(Context context) {
        this.context = context;
    }

    private static String user() {
        return AccountData.getInstance().getBindphonenumber();
    }

    private static ApiResult post(String path, String... pairs) {
        // The arguments alternate keys and values. The copy grows by two so that username and its
        // value go last, e.g. ("liveId", "7") is sent as ("liveId", "7", "username", phone).
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "username";
        all[pairs.length + 1] = user();
        return ServerApi.post("/api/live/" + path, all);
    }

    private static ApiResult fill(ApiResult result, LiveInfo live) {
        // A failed call, or data that is not a JSON object, leaves the live untouched, so it keeps
        // the fields the caller set.
        if (result.isSuccess() && result.getData() instanceof JSONObject) {
            live.fill((JSONObject) result.getData());
        }
        return result;
    }

    public ApiResult createLive(LiveInfo live) {
        return fill(post("create", "groupId", live.groupId, "name", live.name, "creatorPhone", live.creatorPhone,
                "creatorName", live.creatorName, "videoDefinition", live.videoDefinition,
                "orientation", String.valueOf(live.orientation), "save", live.save,
                "shareRight", live.shareRight, "intro", live.intro), live);
    }

    public ApiResult startLive(LiveInfo live) {
        return fill(post("start", "liveId", live.liveId), live);
    }

    public ApiResult stopLive(LiveInfo live) {
        return fill(post("stop", "liveId", live.liveId), live);
    }

    public ApiResult endLive(LiveInfo live) {
        return fill(post("end", "liveId", live.liveId), live);
    }

    public ApiResult closeLive(LiveInfo live) {
        return fill(post("close", "liveId", live.liveId), live);
    }

    public ApiResult saveLive(LiveInfo live) {
        return fill(post("save", "liveId", live.liveId, "name", live.name), live);
    }

    public ApiResult update(LiveOpRequest request) {
        return post("update", "liveId", request.liveId, "status", request.status, "operatorName", request.operatorName);
    }

    public ApiResult deleteLive(String liveId) {
        return post("delete", "liveId", liveId);
    }

    public ApiResult sendComment(LiveCommentRequest request) {
        return post("comment", "liveId", request.liveId, "content", request.content);
    }

    public ApiResult report(LiveReportRequest request) {
        return post("report", "liveId", request.liveId, "reason", request.reason);
    }

    public ApiResult requestLike(LiveJoinRequest request) {
        return post("like", "liveId", request.liveId);
    }

    public ApiResult loadInfo(LiveInfo live) {
        // The reply is filled into the same live first, so keep judges it by the state the server
        // just returned.
        return keep(fill(post("info", "liveId", live.liveId, "groupId", live.groupId), live), live);
    }

    /** LiveManager holds a group's running live as last loaded, and drops it once it ended. */
    private static ApiResult keep(ApiResult result, LiveInfo live) {
        // A failed call, or a null live, changes nothing in LiveManager.
        if (result.isSuccess() && live != null) {
            if (running(live)) {
                LiveManager.getInstance().saveLive(live);
            } else {
                LiveInfo held = LiveManager.getInstance().getLive(live.groupId);
                // Only the held live with this same id is dropped. An ended live with another id
                // leaves the group's held live in place.
                if (held != null && held.liveId.equals(live.liveId)) {
                    LiveManager.getInstance().removeLive(held);
                }
            }
        }
        return result;
    }

    private static boolean running(LiveInfo live) {
        // States "1" and "3" count as running. Any other state, including null, counts as ended.
        return "1".equals(live.state) || "3".equals(live.state);
    }

    public ApiResult loadRight(String groupId) {
        return post("right/get", "groupId", groupId);
    }

    public ApiResult storeRight(String groupId, String liveRight) {
        return post("right/set", "groupId", groupId, "liveRight", liveRight);
    }

    /** The user's own running live (on any device), answering for the group asked about. */
    public ApiResult queryStatus(LiveRoomRequest request, LiveRoomResponse response) {
        // keep is not run, so this query never changes what LiveManager holds.
        return read(post("status", "groupId", request.groupId, "liveId", request.liveId, "own", "1"), response);
    }

    /** The group's running live, whoever runs it; a running live held for the group that no longer runs is dropped. */
    public ApiResult fetchStatus(LiveRoomRequest request, LiveRoomResponse response) {
        // When the reply has no liveInfo, response.liveInfo keeps its earlier value and keep acts
        // on that; if it is null, keep does nothing.
        ApiResult result = keep(read(post("status", "groupId", request.groupId), response), response.liveInfo);
        LiveInfo held = LiveManager.getInstance().getLive(request.groupId);
        // A successful reply saying the group has no live drops a held live that is still marked
        // running, which keep cannot do without a liveInfo.
        if (result.isSuccess() && !response.live && held != null && running(held)) {
            LiveManager.getInstance().removeLive(held);
        }
        return result;
    }

    public ApiResult loadRoom(LiveRoomRequest request, LiveRoomResponse response) {
        return keep(read(post("room", "groupId", request.groupId), response), response.liveInfo);
    }

    public ApiResult loadHistory(LiveRoomRequest request, LiveRoomResponse response) {
        return read(post("history", "groupId", request.groupId, "startDate", request.startDate), response);
    }

    public ApiResult loadStats(LiveRoomRequest request, LiveRoomResponse response) {
        return read(post("stats", "groupId", request.groupId), response);
    }

    private static ApiResult read(ApiResult result, LiveRoomResponse response) {
        if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
            return result;
        }
        JSONObject data = (JSONObject) result.getData();
        // live is true only for the string "1"; a missing key reads as "" and gives false.
        response.live = "1".equals(data.optString("live"));
        // A missing key leaves the response's earlier value in place rather than blanking it.
        response.roomId = data.optString("roomId", response.roomId);
        response.liveCount = data.optString("liveCount", response.liveCount);
        response.viewerCount = data.optString("viewerCount", response.viewerCount);
        response.likeCount = data.optString("likeCount", response.likeCount);
        JSONObject info = data.optJSONObject("liveInfo");
        if (info != null) {
            response.liveInfo = new LiveInfo();
            response.liveInfo.fill(info);
        }
        JSONArray lives = data.optJSONArray("lives");
        // Entries are appended, so a response reused across calls collects the lives of each
        // reply.
        for (int i = 0; lives != null && i < lives.length(); i++) {
            LiveInfo live = new LiveInfo();
            live.fill(lives.optJSONObject(i));
            response.lives.add(live);
        }
        return result;
    }
}
