package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

/**
 * One member of a conference, keyed by its number {@link #mobile}. The server sends a member as
 * JSON with the keys mobile, name, state, audioState, videoState, micState, micFlag, role, rtmpUrl
 * and webrtcUrl; pushes may carry only some of them, and update() keeps the others.
 */
public class ConfMember implements Serializable {
    /** What a member-list push did to this member. */
    public enum MemberChange {
        add,
        change,
        leave
    }

    public String mobile = "";
    public String name = "";
    /** "0" not in the call, "1" being called, "2" in the conference, "3" did not answer. */
    public String state = "0";
    /** "1" mic open, "0" muted. */
    public String audioState = "0";
    /** "1" camera open, "0" closed. */
    public String videoState = "0";
    /** Raise hand: "1" hand raised, "2" answered by the host, "0" none. */
    public String micState = "0";
    /** The server's id of the raise-hand request, sent back with the host's answer. */
    public String micFlag = "";
    public boolean host;
    public String rtmpUrl = "";
    public String webrtcUrl = "";
    /** Activity pushes: "1" active, "2" left. */
    public String bizState = "";
    public String bizId = "";
    public long bizTime;
    public String audioTypeNew = "";
    public String audioTypeOld = "";
    public MemberChange changeType;

    /** Takes the keys the JSON holds; missing keys leave their fields as they are. */
    public void update(JSONObject json) {
        mobile = json.optString("mobile", mobile);
        name = json.optString("name", name);
        state = json.optString("state", state);
        audioState = json.optString("audioState", audioState);
        videoState = json.optString("videoState", videoState);
        micState = json.optString("micState", micState);
        micFlag = json.optString("micFlag", micFlag);
        rtmpUrl = json.optString("rtmpUrl", rtmpUrl);
        webrtcUrl = json.optString("webrtcUrl", webrtcUrl);
        if (json.has("role")) {
            host = "1".equals(json.optString("role"));
        }
    }

    /** Copies the state of another entry of the same member. */
    public void updateFrom(ConfMember other) {
        name = other.name;
        state = other.state;
        audioState = other.audioState;
        videoState = other.videoState;
        micState = other.micState;
        micFlag = other.micFlag;
        host = other.host;
        rtmpUrl = other.rtmpUrl;
        webrtcUrl = other.webrtcUrl;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? mobile : name;
    }

    /** The conference name, else the name the contacts know for the number. */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? AppEngine.getInstance().getContactManager().getDisplayName(mobile) : name;
    }

    public boolean isOnline() {
        return "2".equals(state);
    }

    /** Known number and in the conference. */
    public boolean isValid() {
        return !TextUtils.isEmpty(mobile) && isOnline();
    }

    public boolean isCalling() {
        return "1".equals(state);
    }

    public boolean isNotAnswered() {
        return "3".equals(state);
    }

    public boolean isMicOn() {
        return "1".equals(audioState);
    }

    public void setAudioEnabled(boolean enabled) {
        audioState = enabled ? "1" : "0";
    }

    public boolean isMuted() {
        return !isMicOn();
    }

    public void setMuted(boolean muted) {
        setAudioEnabled(!muted);
    }

    public boolean isCameraOn() {
        return "1".equals(videoState);
    }

    public void setCameraOn(boolean on) {
        videoState = on ? "1" : "0";
    }

    public boolean isRaiseHand() {
        return "1".equals(micState);
    }

    public boolean isHost() {
        return host;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public boolean isBizActive() {
        return "1".equals(bizState);
    }

    /** The member's published stream: RTMP when it has one, else WebRTC, else "". */
    public String getLiveStream() {
        return !TextUtils.isEmpty(rtmpUrl) ? rtmpUrl : webrtcUrl;
    }

    public boolean isLive() {
        return !TextUtils.isEmpty(getLiveStream());
    }

    /** Camera open and a stream to play. */
    public boolean hasVideo() {
        return isCameraOn() && isLive();
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getWebRtcUrl() {
        return webrtcUrl;
    }

    /** The "_ff" variant of a stream, as for the conference voice URL; "" stays "". */
    public String getFfRtmpUrl() {
        return TextUtils.isEmpty(rtmpUrl) ? "" : rtmpUrl + "_ff";
    }

    public String getFfWebRtcUrl() {
        return TextUtils.isEmpty(webrtcUrl) ? "" : webrtcUrl + "_ff";
    }

    /** True when the player is set to WebRTC but this member publishes only over RTMP. */
    public boolean needsRtmp(StreamProtocol type) {
        return type == StreamProtocol.WebRtc && TextUtils.isEmpty(webrtcUrl) && !TextUtils.isEmpty(rtmpUrl);
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The signed-in user's own entry. */
    public boolean isMe() {
        return !TextUtils.isEmpty(mobile) && mobile.equals(AccountData.getInstance().getBindphonenumber());
    }
}
