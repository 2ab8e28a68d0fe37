/*
 * Wraps the conference server's endpoints as one-line POSTs that pass field names and values to
 * ServerApi.post, often filling in the user's own number from the account. Results go back to the
 * caller unchanged. Only startMeeting, queryMembers and queryNotJoinedMembers write into the
 * ConfData and MemberListState passed in, and only when the reply succeeds with a JSON object as
 * data. The caller drives paging through state's pageNum and pageSize.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;


/**
 * The conference server's HTTP API, on {@link ServerApi#post} against {@link AppConfig#serverUrl}.
 * Calls that load the conference or its members also put the reply into the ConfData given.
 */
public class ConfApi {
    public Context context;

    public ConfApi(Context context) {
        this.context = context;
    }

    /**
     * The account's bound phone number, used as the user's identity in most requests.
     */
    public static String self() {
        return AccountData.getInstance().getBindphonenumber();
    }

    /**
     * Joins the conference and takes its state (fields, host, modes, counts, voice addresses, online
     * limit) from the reply.
     */
    public ApiResult startMeeting(ConfData conf) {
        ApiResult result = ServerApi.post("/api/conf/start", "confId", conf.confId, "mobile", self());
        if (result.isSuccess() && result.data instanceof JSONObject) {
            JSONObject data = (JSONObject) result.data;
            // Applied first, so the fields read one by one below overwrite whatever it set for the
            // same keys. Each optString or optInt falls back to the value the conference already
            // had, so a reply that lacks a key leaves that field unchanged.
            conf.applyConfJsonValue(data);
            conf.meetingId = data.optString("meetingId", conf.meetingId);
            conf.serialNum = data.optString("serialNum", conf.serialNum);
            conf.hostMobile = data.optString("hostMobile", conf.hostMobile);
            conf.hostFirst = data.optString("hostFirst", conf.hostFirst);
            conf.videoMode = data.optString("videoMode", conf.videoMode);
            conf.muteMode = data.optString("muteMode", conf.muteMode);
            conf.joinMode = data.optString("joinMode", conf.joinMode);
            conf.confMode = data.optString("confMode", conf.confMode);
            conf.confType = data.optInt("confType", conf.confType);
            conf.hostState = data.optString("hostState", conf.hostState);
            conf.shareMobile = data.optString("shareMobile", conf.shareMobile);
            conf.mainScreen = data.optString("mainScreen", conf.mainScreen);
            conf.confPass = data.optString("confPass", conf.confPass);
            conf.remoteNum = data.optString("remoteNum", conf.remoteNum);
            conf.refreshSeconds = data.optInt("refreshSeconds", conf.refreshSeconds);
            conf.onlineCount = data.optInt("onlineCount", conf.onlineCount);
            conf.offlineCount = data.optInt("offlineCount", conf.offlineCount);
            conf.defaultVoiceUrl = data.optString("defaultVoiceUrl", conf.defaultVoiceUrl);
            conf.fallbackVoiceUrl = data.optString("fallbackVoiceUrl", conf.fallbackVoiceUrl);
            conf.maxOnlineCount = data.optInt("maxOnlineCount", conf.maxOnlineCount);
            // Worked out after hostMobile has been refreshed, so the host check uses the new host
            // number; joined is set only on a successful reply.
            conf.isHost = conf.isHostMobile(self());
            conf.joined = true;
        }
        return result;
    }

    /** One page of the joined members into state; each also goes into the conference's list. */
    public ApiResult queryMembers(ConfData conf, MemberListState state) {
        // Page numbers are sent as strings; for example, pageNum 2 and pageSize 20 go out as "2"
        // and "20".
        ApiResult result = ServerApi.post("/api/conf/members", "confId", conf.confId,
                "pageNum", String.valueOf(state.pageNum), "pageSize", String.valueOf(state.pageSize));
        if (result.isSuccess() && result.data instanceof JSONObject) {
            JSONObject data = (JSONObject) result.data;
            state.fillFromJson(data);
            // The page's total becomes the online count, and the absent count comes from the same
            // reply's "absent" key when it is present.
            conf.onlineCount = state.total;
            conf.offlineCount = data.optInt("absent", conf.offlineCount);
            // a member new to the conference is added whole, so no one sees it half filled
            synchronized (conf) {
                for (ConfMember item : state.items) {
                    ConfMember member = conf.findMember(item.mobile);
                    // A member already known is updated in place, keeping the same object that
                    // others hold. An unknown one is added only when it has a mobile, so items
                    // without a number are dropped.
                    if (member != null) {
                        member.updateFrom(item);
                    } else if (!TextUtils.isEmpty(item.mobile)) {
                        conf.members.add(item);
                    }
                }
            }
        }
        return result;
    }

    /** One page of the members invited but not in the conference into state. */
    public ApiResult queryNotJoinedMembers(ConfData conf, MemberListState state) {
        // Unlike queryMembers, the absent list goes only into state and is not merged into the
        // conference's members; its total becomes the offline count.
        ApiResult result = ServerApi.post("/api/conf/absent", "confId", conf.confId,
                "pageNum", String.valueOf(state.pageNum), "pageSize", String.valueOf(state.pageSize));
        if (result.isSuccess() && result.data instanceof JSONObject) {
            state.fillFromJson((JSONObject) result.data);
            conf.offlineCount = state.total;
        }
        return result;
    }

    /**
     * Answers a member's raised hand; op and micFlag are passed through as given.
     */
    public ApiResult answerRaiseHand(String confId, String mobile, String op, String micFlag) {
        return ServerApi.post("/api/conf/hand/answer", "confId", confId, "mobile", mobile, "op", op, "micFlag", micFlag);
    }

    /** op "2" raises the hand, "3" lowers it. */
    public ApiResult raiseHand(String confId, String op) {
        return ServerApi.post("/api/conf/hand", "confId", confId, "mobile", self(), "op", op);
    }

    public ApiResult queryShareInfo(ConfData conf) {
        // Returns the share details as the raw result; nothing is written into conf.
        return ServerApi.post("/api/conf/shareinfo", "confId", conf.confId);
    }

    public ApiResult renameMember(ConfData conf, ConfMember member, String name) {
        return ServerApi.post("/api/conf/rename", "confId", conf.confId, "mobile", member.mobile, "name", name);
    }

    public ApiResult destroyMeeting(String confId, String meetingId) {
        // destroyMeeting and exitMeeting send both ids with the user's number; neither changes any
        // local ConfData.
        return ServerApi.post("/api/conf/destroy", "confId", confId, "meetingId", meetingId, "mobile", self());
    }

    public ApiResult exitMeeting(String confId, String meetingId) {
        return ServerApi.post("/api/conf/exit", "confId", confId, "meetingId", meetingId, "mobile", self());
    }

    public ApiResult queryLiveInvite(String liveId, String flag) {
        return ServerApi.post("/api/conf/invite/live", "liveId", liveId, "flag", flag);
    }

    public ApiResult queryReserveInvite(String reserveId) {
        return ServerApi.post("/api/conf/invite/reserve", "reserveId", reserveId);
    }

    public ApiResult queryConfInvite(String confId) {
        return ServerApi.post("/api/conf/invite/conf", "confId", confId);
    }

    public ApiResult setMainScreen(String confId, String mobile) {
        return ServerApi.post("/api/conf/mainscreen", "confId", confId, "mobile", mobile);
    }

    /** op "2" starts the user's screen share, another op ends it; type is the share's kind. */
    public ApiResult shareScreen(String confId, String op, String type) {
        return ServerApi.post("/api/conf/share", "confId", confId, "op", op, "type", type, "mobile", self());
    }

    /** confirmMuteAll, confirmMuteAllForce, cancelMute, openJoinMember, closeJoinMember. */
    public ApiResult setConfMode(String confId, String mode) {
        return ServerApi.post("/api/conf/mode", "confId", confId, "mode", mode, "mobile", self());
    }

    /** mic and camera are "1" (on), "0" (off) or "" (left as it is). */
    public ApiResult controlMember(String confId, ConfMember member, String mic, String camera) {
        // A null mic or camera is sent as "", which leaves that device as it is; the operator is
        // always the user.
        return ServerApi.post("/api/conf/control", "confId", confId, "mobile", member.mobile,
                "mic", mic == null ? "" : mic, "camera", camera == null ? "" : camera, "operator", self());
    }

    /** op "1" makes the member a host, "0" takes it back. */
    public ApiResult setHost(String confId, String mobile, String op) {
        return ServerApi.post("/api/conf/host", "confId", confId, "mobile", mobile, "op", op);
    }

    /** op "add" or "delete"; mobiles joined by ",". */
    public ApiResult updateMembers(String op, String confId, String serialNum, String mobiles) {
        return ServerApi.post("/api/conf/members/update", "op", op, "confId", confId, "serialNum", serialNum, "mobiles", mobiles);
    }

    public ApiResult notifyMember(String confId, String mobile, String type) {
        return ServerApi.post("/api/conf/notify", "confId", confId, "mobile", mobile, "type", type);
    }

    /** op "mute", "unmute", "reverse_mute", "kick" or "floor". */
    public ApiResult controlMic(String op, String confId, String mobile) {
        return ServerApi.post("/api/conf/mic", "op", op, "confId", confId, "mobile", mobile);
    }

    public ApiResult reportServer(String confId, String meetingId, String mobile, String server) {
        return ServerApi.post("/api/conf/server", "confId", confId, "meetingId", meetingId, "mobile", mobile, "server", server);
    }
}
