/*
 * Holds one conference's state on the client: string-coded settings, counts, media URLs and the
 * member list, plus a member cache, a pending list and a map of live streams. Server pushes enter
 * through applyConfUpdate, which decodes the two voice URLs and then hands type "22" to
 * applyMembers and type "55" to applyShareEvent. Smaller handlers each take one encoded JSON
 * payload: record start and stop, audio type, biz status, and member leave or remove. Members are
 * keyed by mobile: getOrCreateMember is the only place that adds to members, and getMemberCached
 * copies entries into memberCache on demand. Readers loop over snapshots from copyMembers and
 * getPendingMembers rather than the shared lists.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Serializable, so writing an instance also writes its lists and maps, and their
 * elements must then be serializable too.
 */
public class ConfData implements Serializable {
    public static int limit = 4;
    public static final int minCount = 3;
    /**
     * Evaluated once when the class loads, so a later change to AppConfig.pendingMembersEnabled
     * does not affect it. With the flag on, isOverLimit's threshold is 3 * 3 = 9; with it off, the
     * threshold is 3.
     */
    public static final int countFactor = AppConfig.pendingMembersEnabled ? 3 : 1;

    /**
     * Gates isSpeechMode, isGridMode and isLockMode: while false, all three return false whatever
     * displayMode holds.
     */
    public boolean shareActive;
    public boolean autoRefresh;
    public boolean autoMute;
    public DisplayMode displayMode;
    /**
     * Returned by isMemberMuted for the account's own number, and cleared when onMemberLeave or
     * onMemberRemove reports that number.
     */
    public boolean selfMuted;
    public boolean inMeeting;
    /** Joined on the conference server (inMeeting mirrors the camera). */
    public boolean joined;
    /**
     * "2" makes isVideoMode true and "1" makes isAudioMode true; any other value makes both false.
     */
    public String videoMode;
    public boolean isHost;
    public String reserved;
    public String extraInfo;
    public String reservedL;
    /**
     * Set to the decoded userId by handleRecordStart and cleared by handleRecordStop.
     */
    public String operatorId;
    public String recordState;
    public String firstEnterHost;
    public String shareScreenRight;
    public String recordRight;
    public String confState;
    /**
     * Holds at most the first two '*'-separated parts of what setRemoteNum receives.
     */
    public String remoteNum;
    public String confId;
    public String confName;
    public String confStartTime;
    public String creatorName;
    public String extraData;
    public String endTime;
    public String defaultVoiceUrl;
    public String fallbackVoiceUrl;
    public String hostFirst;
    public String topic;
    public String remark;
    public String confPass;
    /**
     * "2" means share mode for isShareMode; clearShareMode and reset put it back to "1".
     */
    public String confMode;
    /**
     * This count and offlineCount change only when applyMembers gets a digits-only value, or when
     * reset zeroes them.
     */
    public int onlineCount;
    public int offlineCount;
    /**
     * "0" means no mute, "1" mute all and "2" forced mute all, as set by handleMuteCommand.
     * applyMuteMode silences members for "1" and "2".
     */
    public String muteMode;
    public String shareMobile;
    public String mainScreen;
    /**
     * "0" disables joining, which is what isJoinMemberDisabled and isRestricted test.
     */
    public String joinMode;
    /**
     * Set through setMainMobile, which logs each change. setShareMobile, setMainScreen,
     * applyShareEvent opt "1", selectMainScreen and the repair step at the end of applyMembers all
     * write it.
     */
    public String mainMobile;
    public String speakerMobile;
    public String lastMobile;

    public String voiceUrl;
    public String webrtcUrl;
    public String hostMobile;
    /**
     * -1 makes isUnlimited true. getRefreshMillis replaces any value of 0 or below with 20.
     */
    public int refreshSeconds;
    /**
     * A value of 0 turns off both canJoinMore's window and isWebRtcLimitReached.
     */
    public int maxOnlineCount;

    public List<ConfMember> members;
    public List<ConfLiveItem> eventList;
    public List<ConfLiveItem> logList;
    public List<ConfMember> pendingMembers;
    /**
     * Maps mobile to live stream. It is filled only by applyShareEvent's opt "2" live_list branch,
     * where an empty stream removes the entry.
     */
    public Map<String, String> liveUsers;
    /**
     * Maps mobile to member. It is filled lazily by getMemberCached, so members that were never
     * looked up through it are missing here, and isMemberMuted and getActiveCount only see cached
     * ones.
     */
    public Map<String, ConfMember> memberCache;

    /**
     * Linear search for the first member with this mobile. It returns null for an empty number or
     * no match.
     */
    public ConfMember findMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        // Iterating a snapshot avoids holding the list's lock, and avoids failing when another
        // thread adds or removes members during the loop.
        for (ConfMember confMember : copyMembers()) {
            if (mobile.equals(confMember.mobile)) {
                return confMember;
            }
        }
        return null;
    }

    public void removeMember(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        // Any exception is logged and swallowed, so callers get no sign that nothing was removed.
        try {
            ConfMember member = findMember(mobile);
            if (member != null) {
                members.remove(member);
            }
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    public ConfMember getMemberAt(int index) {
        // An out-of-range index or other failure is logged and turns into null instead of an
        // exception.
        try {
            return members.get(index);
        } catch (Throwable e) {
            Log.error(e);
        }
        return null;
    }

    public ConfData() {
        // Defaults are string codes: confMode "1" (not sharing), muteMode "0", joinMode "1"
        // (joining allowed), videoMode "1" (audio). Fields not set here, such as topic, confId and
        // confState, start as null, while reset sets them to empty or "1".
        this.confMode = "1";
        this.onlineCount = 0;
        this.offlineCount = 0;
        this.muteMode = "0";
        this.shareMobile = "";
        this.mainScreen = "";
        this.joinMode = "1";
        this.isHost = false;
        // The synchronized wrappers make each single add, remove or get atomic. Iteration
        // elsewhere goes over copies, except getActiveCount, which locks the map itself.
        this.members = Collections.synchronizedList(new ArrayList<ConfMember>());
        this.eventList = Collections.synchronizedList(new ArrayList<ConfLiveItem>());
        this.logList = Collections.synchronizedList(new ArrayList<ConfLiveItem>());
        this.pendingMembers = Collections.synchronizedList(new ArrayList<ConfMember>());
        this.liveUsers = Collections.synchronizedMap(new HashMap<String, String>());
        this.mainMobile = "";
        this.speakerMobile = "";
        this.lastMobile = "";
        this.memberCache = Collections.synchronizedMap(new HashMap<String, ConfMember>());
        this.hostMobile = "";
        this.hostFirst = "";
        this.shareScreenRight = "1";
        this.firstEnterHost = "";
        this.recordState = "0";
        this.operatorId = "";
        this.reservedL = "";
        this.videoMode = "1";
        this.refreshSeconds = 20;
        this.voiceUrl = "";
        this.webrtcUrl = "";
        this.maxOnlineCount = 0;
        this.shareActive = false;
        this.autoRefresh = true;
        this.autoMute = false;
        this.displayMode = DisplayMode.speech;
        this.selfMuted = false;
        this.inMeeting = false;
        this.recordRight = "1";
        this.extraData = "";
        this.defaultVoiceUrl = "";
        this.fallbackVoiceUrl = "";
    }

    /**
     * Returns most per-conference fields to their defaults and empties the event, log, pending and
     * cache collections. It leaves members, liveUsers, confId, hostMobile, hostFirst, isHost,
     * recordState, operatorId and shareScreenRight as they are.
     */
    public void reset() {
        this.topic = "";
        this.remark = "";
        this.remoteNum = "";
        this.confState = "1";
        this.confPass = "";
        this.confMode = "1";
        this.onlineCount = 0;
        this.offlineCount = 0;
        this.muteMode = "0";
        this.shareMobile = "";
        this.mainScreen = "";
        this.joinMode = "1";
        eventList.clear();
        this.logList.clear();
        // Goes through setMainMobile, so the reset is logged like any other main-mobile change.
        setMainMobile("");
        this.speakerMobile = "";
        this.lastMobile = "";
        this.confName = "";
        this.confStartTime = "";
        this.endTime = "";
        this.creatorName = "";
        this.shareActive = false;
        this.autoRefresh = true;
        this.autoMute = false;
        this.defaultVoiceUrl = "";
        this.fallbackVoiceUrl = "";
        this.displayMode = DisplayMode.speech;
        this.memberCache.clear();
        this.selfMuted = false;
        this.pendingMembers.clear();
        this.videoMode = "1";
        this.refreshSeconds = 20;
        this.voiceUrl = "";
        this.webrtcUrl = "";
        this.maxOnlineCount = 0;
        this.inMeeting = false;
        this.recordRight = "1";
    }

    /**
     * Builds seven comma-separated fields followed by a trailing comma: mobile, name, state,
     * audio, video, live stream and a pending flag from boolToFlag. A null member throws.
     */
    public String formatMemberFull(ConfMember value) {
        return new StringBuffer().append(value.mobile).append(",").append(value.name).append(",").append(value.state).append(",").append(value.audioState).append(",").append(value.videoState).append(",").append(value.getLiveStream()).append(",").append(ConferenceUtils.boolToFlag(isPending(value))).append(",").toString();
    }

    /**
     * Same layout as formatMemberFull, except the last field flags whether the member is the
     * current mainMobile rather than pending.
     */
    public String formatMemberBrief(ConfMember value) {
        return new StringBuffer().append(value.mobile).append(",").append(value.name).append(",").append(value.state).append(",").append(value.audioState).append(",").append(value.videoState).append(",").append(value.getLiveStream()).append(",").append(ConferenceUtils.boolToFlag(isMainMobile(value.mobile))).append(",").toString();
    }

    /**
     * Absent keys become "" here, unlike setConfInfo, where they become null. An exception partway
     * through leaves the earlier fields updated and the later ones untouched.
     */
    public void applyConfJsonValue(JSONObject conf) {
        try {
            this.confName = conf.has("confName") ? conf.getString("confName") : "";
            this.confStartTime = conf.has("startTime") ? conf.getString("startTime") : "";
            this.endTime = conf.has("endTime") ? conf.getString("endTime") : "";
            this.confState = conf.has("confState") ? conf.getString("confState") : "";
            this.confId = conf.has("confId") ? conf.getString("confId") : "";
            this.creatorName = conf.has("confCreatorName") ? conf.getString("confCreatorName") : "";
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Sum of the counts last parsed by applyMembers; for example, 5 online and 2 offline give 7.
     */
    public int getTotalCount() {
        int online;
        int offline;
        try {
            online = this.onlineCount;
            offline = this.offlineCount;
        } catch (Throwable e) {
            Log.error(e);
            return 0;
        }
        return online + offline;
    }

    public int getOnlineCount() {
        return this.onlineCount;
    }

    public boolean hasHost() {
        return !TextUtils.isEmpty(this.hostMobile);
    }

    /**
     * True only when a host number is known and joinMode is "0".
     */
    public boolean isHostJoinDisabled() {
        if (!hasHost() || !isJoinMemberDisabled()) {
            return false;
        }
        return true;
    }

    public boolean isJoinMemberDisabled() {
        return "0".equals(this.joinMode);
    }

    public boolean isHostMobile(String mobile) {
        return !TextUtils.isEmpty(this.hostMobile) && this.hostMobile.equals(mobile);
    }

    /**
     * An empty argument returns false, so an empty mainMobile never matches anyone.
     */
    public boolean isMainMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.equals(this.mainMobile);
    }

    public boolean isMainScreen(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return mobile.equals(this.mainScreen);
    }

    public boolean isFirstHost(String mobile) {
        return !TextUtils.isEmpty(this.hostFirst) && this.hostFirst.equals(mobile);
    }

    /**
     * A member counts as live only if liveUsers has its mobile and the member's own isLive also
     * agrees.
     */
    public boolean isLiveMember(ConfMember member) {
        boolean live = false;
        if (this.liveUsers.containsKey(member.mobile)) {
            live = member.isLive();
        }
        return live;
    }

    /**
     * For the account's own number the local selfMuted flag decides. For anyone else, only
     * memberCache is consulted: an uncached member reports false, and a cached one reports its
     * isBizActive value.
     */
    public boolean isMemberMuted(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        if (AccountData.getInstance().getBindphonenumber().equals(mobile)) {
            return this.selfMuted;
        }
        ConfMember mem = this.memberCache.get(mobile);
        return mem != null ? mem.isBizActive() : false;
    }

    public boolean isMuteAllForced() {
        return "2".equals(this.muteMode);
    }

    public void setMainMobile(String mainMobile) {
        this.mainMobile = mainMobile;
        Log.info("conference", "ConfData.setMainMobile:" + mainMobile);
    }

    /**
     * A non-empty number also becomes mainMobile. A null or empty one updates shareMobile but
     * leaves mainMobile as it was.
     */
    public void setShareMobile(String shareMobile) {
        this.shareMobile = StringUtil.emptyIfNull(shareMobile);
        if (!TextUtils.isEmpty(shareMobile)) {
            setMainMobile(shareMobile);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so null matches a null shareMobile.
     */
    public boolean isShareMobile(String mobile) {
        return TextUtils.equals(mobile, this.shareMobile);
    }

    /**
     * Same pattern as setShareMobile: only a non-empty value is copied into mainMobile.
     */
    public void setMainScreen(String mainScreen) {
        this.mainScreen = StringUtil.emptyIfNull(mainScreen);
        if (!TextUtils.isEmpty(mainScreen)) {
            setMainMobile(mainScreen);
        }
    }

    public void setRemoteNum(String remoteNum) {
        if (TextUtils.isEmpty(remoteNum)) {
            this.remoteNum = "";
            return;
        }
        // The regex escapes '*', which would otherwise be a quantifier. String.split drops
        // trailing empty parts, so "a*" yields one part and clears remoteNum, while "a*b*c" keeps
        // "a*b".
        String[] remote = remoteNum.split("\\*");
        if (remote == null || remote.length < 2) {
            this.remoteNum = "";
            return;
        }
        this.remoteNum = new StringBuffer().append(remote[0]).append("*").append(remote[1]).toString();
        Log.d(new StringBuffer().append("ConfData.setRemoteNum:").append(remoteNum).append(";").append(this.remoteNum).toString());
    }

    /**
     * Absent keys set the fields to null. A null map throws inside the try and is only logged.
     */
    public void setConfInfo(HashMap<String, String> attrib) {
        try {
            this.confPass = attrib.get("confPass");
            this.confName = attrib.get("confName");
            this.confId = attrib.get("confId");
            this.confStartTime = attrib.get("confStartTime");
            this.creatorName = attrib.get("confCreatorName");
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public boolean isStandardMode() {
        return TextUtils.equals(AppConfig.standardMode, AppConfig.currentMode);
    }

    /**
     * Needs both the app-wide mode to be host mode and this conference's isHost flag.
     */
    public boolean isHostSession() {
        return TextUtils.equals(AppConfig.hostMode, AppConfig.currentMode) && this.isHost;
    }

    public boolean isVideoMode() {
        return "2".equals(this.videoMode);
    }

    public boolean isAudioMode() {
        return "1".equals(this.videoMode);
    }

    public boolean isShareMode() {
        return "2".equals(this.confMode);
    }

    public void setShareActive(boolean active) {
        this.shareActive = active;
    }

    public boolean isSpeechMode() {
        return this.shareActive && DisplayMode.speech.equals(this.displayMode);
    }

    public boolean isGridMode() {
        return this.shareActive && DisplayMode.grid.equals(this.displayMode);
    }

    public boolean isLockMode() {
        return this.shareActive && DisplayMode.lock.equals(this.displayMode);
    }

    public boolean isRecordAllowed() {
        return TextUtils.equals("1", this.recordRight);
    }

    public void setInMeeting(boolean inMeeting) {
        this.inMeeting = inMeeting;
    }

    /**
     * Applies only the member and settings part. It does not decode the voice URLs or check the
     * message type, and it collects no change lists.
     */
    public void updateFromMap(HashMap<String, String> map) {
        applyMembers(map, null, null, null);
    }

    public long getRefreshMillis() {
        // For example, 20 gives 20000 ms, and 0 or -1 also give 20000. The multiplication is done
        // in int before the cast, so values above 2,147,483 seconds wrap around.
        int i = this.refreshSeconds;
        if (i <= 0) {
            i = 20;
        }
        return (long) (i * 1000);
    }

    public boolean isUnlimited() {
        return -1 == this.refreshSeconds;
    }

    public String getActiveVoiceUrl() {
        // A host session uses fallbackVoiceUrl, and every other case uses defaultVoiceUrl.
        return isHostSession() ? this.fallbackVoiceUrl : this.defaultVoiceUrl;
    }

    /**
     * Chooses the tiles' protocol, not whether anyone may join: true (RTMP) unless the online limit
     * is on and the online count is within it, where tiles play WebRTC (the window that
     * isWebRtcLimitReached also checks).
     */
    public boolean canJoinMore() {
        // With the limit enabled and maxOnlineCount 10: onlineCount 0 to 10 gives false and 11
        // gives true. A maxOnlineCount of 0, or the flag off, always gives true.
        return !(AppConfig.onlineLimitEnabled && this.maxOnlineCount > 0 && this.onlineCount <= this.maxOnlineCount);
    }

    public String getFfVoiceUrl() {
        // For example, voiceUrl "x" yields "x_ff"; an empty or null voiceUrl yields "".
        return TextUtils.isEmpty(this.voiceUrl) ? "" : new StringBuffer().append(this.voiceUrl).append("_ff").toString();
    }

    public String getWebrtcUrl() {
        return TextUtils.isEmpty(this.webrtcUrl) ? "" : this.webrtcUrl;
    }

    public boolean isWebRtcLimitReached() {
        return AppConfig.webrtcLimitEnabled && !TextUtils.isEmpty(this.webrtcUrl) && this.webrtcUrl.startsWith("webrtc://") && isVideoMode() && this.maxOnlineCount > 0 && this.onlineCount > 0 && this.onlineCount <= this.maxOnlineCount;
    }

    /**
     * A preference chooses which count is tested: the size of liveUsers or onlineCount. Either is
     * compared against minCount * countFactor, which is 3 or 9. Any exception is swallowed without
     * logging and leaves false.
     */
    public boolean isOverLimit() {
        boolean overLimit = false;
        try {
            if (MyApplication.getInstance().mPreferencesMan.useLiveUserCount()) {
                if (this.liveUsers != null && this.liveUsers.size() >= minCount * countFactor) {
                    overLimit = true;
                }
                return overLimit;
            } else if (getOnlineCount() >= minCount * countFactor) {
                overLimit = true;
            }
        } catch (Throwable th) {
        }
        return overLimit;
    }

    /**
     * Searches a snapshot of pendingMembers by mobile and returns the stored object, which can be
     * a different instance than the caller holds.
     */
    public ConfMember findInPending(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        for (ConfMember confMember : getPendingMembers()) {
            if (mobile.equals(confMember.mobile)) {
                return confMember;
            }
        }
        return null;
    }

    public boolean isPending(ConfMember member) {
        return findInPending(member.mobile) != null;
    }

    /**
     * Deduplicates by mobile, so a second object for the same number is not added.
     */
    public void addPending(ConfMember member) {
        if (!isPending(member)) {
            this.pendingMembers.add(member);
        }
    }

    /**
     * Removes the stored entry found by mobile, not necessarily the object passed in.
     */
    public void removePending(ConfMember member) {
        try {
            ConfMember pending = findInPending(member.mobile);
            if (pending != null) {
                this.pendingMembers.remove(pending);
            }
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    public List<ConfMember> getPendingMembers() {
        // A copy, so callers can loop while other threads change the pending list.
        List<ConfMember> list = new ArrayList<>();
        try {
            list.addAll(this.pendingMembers);
        } catch (Throwable th) {
            Log.error(th);
        }
        return list;
    }

    public int getPendingCount() {
        return this.pendingMembers.size();
    }

    public boolean hasPending() {
        // Reports nothing pending while AppConfig.pendingMembersEnabled is off, even if the list
        // has entries.
        return AppConfig.pendingMembersEnabled && getPendingCount() > 0;
    }

    public int getActiveCount() {
        int count = 0;
        // Iterating the views of a synchronizedMap needs the map's own lock, which this block
        // holds for the whole loop.
        synchronized (this.memberCache) {
            for (ConfMember mem : this.memberCache.values()) {
                if ("1".equals(mem.bizState)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * First copies conference-wide settings from the pushed map. Then it merges the encoded member
     * list into members, filling the caller's joined, updated and kicked lists when they are
     * non-null. Finally it repairs mainMobile so it points at an online member.
     */
    public final void applyMembers(HashMap<String, String> values, List<ConfMember> joined, List<ConfMember> updated, List<ConfMember> kicked) {
        String memList;
        // Overwritten on every call, so a map without "confno" sets confId to null.
        confId = values.get("confno");
        // Only strings of digits are parsed, so a value like "-1" or "12a" keeps the previous
        // count.
        if (values.containsKey("onlineCount") && TextUtils.isDigitsOnly(values.get("onlineCount"))) {
            onlineCount = Integer.parseInt(values.get("onlineCount"));
        }
        if (values.containsKey("offlineCount") && TextUtils.isDigitsOnly(values.get("offlineCount"))) {
            offlineCount = Integer.parseInt(values.get("offlineCount"));
        }
        // Unlike the keys below, muteMode is not guarded by containsKey: a map without it sets
        // muteMode to null unless it already was null. applyMuteMode changes members only for the
        // new values "1" and "2".
        if (!TextUtils.equals(this.muteMode, values.get("muteMode"))) {
            this.muteMode = values.get("muteMode");
            applyMuteMode();
        }
        if (values.containsKey("joinMode")) {
            this.joinMode = values.get("joinMode");
        }
        if (values.containsKey("shareScreenRight")) {
            this.shareScreenRight = values.get("shareScreenRight");
        }
        if (values.containsKey("recordRight")) {
            this.recordRight = values.get("recordRight");
        }
        if (values.containsKey("firstEnterHost")) {
            this.firstEnterHost = values.get("firstEnterHost");
        }
        if (values.containsKey("meetingHostFirst")) {
            this.hostFirst = values.get("meetingHostFirst");
        }
        if (values.containsKey("recordState")) {
            this.recordState = values.get("recordState");
        }
        // "-1" removes the listed members, "1" updates them, and "0" updates them and also reports
        // joins.
        String list = values.get("memListType");
        String bs = values.get("memList");
        if (!TextUtils.isEmpty(bs)) {
            try {
                // The payload is decoded with TextCodec and turned into text using the platform
                // default charset.
                memList = new String(TextCodec.decode(bs));
                if (TextUtils.isEmpty(memList)) {
                    // Returning here, or at the empty-array check, also skips the main-mobile
                    // repair at the end of the method.
                    return;
                }
                JSONArray userList = new JSONArray(memList);
                if (userList.length() == 0) {
                    return;
                }
                for (int i = 0; i < userList.length(); i++) {
                    if (!userList.isNull(i)) {
                        JSONObject user = userList.getJSONObject(i);
                        String mobile = user.getString("mobile");
                        // Unknown numbers are added to members here, including entries that the
                        // "-1" branch removes again a few lines later.
                        ConfMember member = getOrCreateMember(mobile);
                        String _oldState = member.state;
                        if (member != null) {
                            member.update(user);
                        }
                        String _newState = member.state;
                        // A join is reported only for list type "0", when the state changes from
                        // something else to "2", and never for the account's own number. For
                        // example, "1" to "2" is reported, while "2" to "2" is not.
                        if (joined != null && "0".equals(list) && !_oldState.equals(_newState) && "2".equals(_newState) && !AccountData.getInstance().getBindphonenumber().equals(mobile)) {
                            member.changeType = ConfMember.MemberChange.add;
                            joined.add(member);
                        }
                        // Removes the member from members, the cache and the pending list, and
                        // ends share mode if they were the sharer.
                        if ("-1".equals(list)) {
                            if (kicked != null) {
                                member.changeType = ConfMember.MemberChange.leave;
                                kicked.add(member);
                            }
                            removeMemberAll(member);
                        } else if ("0".equals(list) || "1".equals(list)) {
                            member.changeType = ConfMember.MemberChange.change;
                            if (updated != null) {
                                updated.add(member);
                            }
                            if (!member.isOnline()) {
                                removeMemberFully(member);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } else if (!TextUtils.isEmpty(values.get("memberlist"))) {
            try {
                memList = new String(TextCodec.decode(values.get("memberlist")));
                if (!TextUtils.isEmpty(memList)) {
                    JSONArray userList = new JSONArray(memList);
                    if (userList.length() > 0) {
                        for (int i = 0; i < userList.length(); i++) {
                            if (!userList.isNull(i)) {
                                getOrCreateMember(userList.getJSONObject(i).getString("mobile"));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }
        try {
            // An empty mainMobile goes to selectMainScreen. Otherwise, if mainMobile names a
            // missing or offline member, the first online member other than the account itself
            // takes over. If there is none, mainMobile is kept.
            if (TextUtils.isEmpty(this.mainMobile)) {
                selectMainScreen();
                return;
            }
            ConfMember mem = findMember(this.mainMobile);
            if (mem == null || !mem.isOnline()) {
                for (ConfMember member : getOnlineMembers()) {
                    if (!member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                        setMainMobile(member.mobile);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    public void updateFromMapSimple(HashMap<String, String> values) {
        applyConfUpdate(values, null, null, null);
    }

    // Type "22" carries member list updates, type "55" carries share/screen events.
    public synchronized void applyConfUpdate(HashMap<String, String> values, List<ConfMember> joined, List<ConfMember> updated, List<ConfMember> kicked) {
        String encodedVoiceUrl = values.get("meetingVoiceUrl");
        String encodedWebrtcUrl = values.get("meetingVoiceUrl2");
        // An absent key leaves the URL unchanged and an empty value clears it. A decoded non-empty
        // value replaces it, while a decode failure or empty result keeps the old one. The WebRTC
        // URL below follows the same rules.
        if (encodedVoiceUrl != null) {
            if (encodedVoiceUrl.length() == 0) {
                this.voiceUrl = "";
            } else {
                try {
                    String bs = new String(TextCodec.decode(encodedVoiceUrl));
                    if (!TextUtils.isEmpty(bs)) {
                        this.voiceUrl = bs;
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
        if (encodedWebrtcUrl != null) {
            if (encodedWebrtcUrl.length() == 0) {
                this.webrtcUrl = "";
            } else {
                try {
                    String bs = new String(TextCodec.decode(encodedWebrtcUrl));
                    if (!TextUtils.isEmpty(bs)) {
                        this.webrtcUrl = bs;
                    }
                } catch (Throwable e2) {
                    Log.error(e2);
                }
            }
        }
        // Any other type updates only the two URLs above.
        String type = values.get("type");
        if ("22".equals(type)) {
            applyMembers(values, joined, updated, kicked);
        } else if ("55".equals(type)) {
            applyShareEvent(values, updated);
        }
    }

    /**
     * opt "0" changes the host, opt "2" sets share mode and the live stream list, and opt "1" sets
     * the main screen and updates members from a live list.
     */
    public final void applyShareEvent(HashMap<String, String> values, List<ConfMember> updated) {
        String opt = values.get("opt");
        String event = values.get("event");
        String bs = values.get("memList");
        String user_id;
        String user_role;
        String userList;
        JSONArray users;
        JSONObject user;
        // Only the first entry of "userlist" is used. Role "1" clears the old host's flag, sets
        // the new one's, and stores hostMobile even if that number is not in members. Any other
        // role clears only that member's flag and leaves hostMobile unchanged.
        if ("0".equals(opt)) {
            try {
                if (!TextUtils.isEmpty(values.get("userlist"))) {
                    userList = new String(TextCodec.decode(values.get("userlist")));
                    if (!TextUtils.isEmpty(userList)) {
                        JSONArray userArray = new JSONArray(userList);
                        if (userArray.length() != 0) {
                            if (!userArray.isNull(0)) {
                                JSONObject conference_user = userArray.getJSONObject(0);
                                user_id = conference_user.getString("user_id");
                                user_role = conference_user.getString("user_role");
                                if ("1".equals(user_role)) {
                                    ConfMember hostMember = getHostMember();
                                    if (hostMember != null) {
                                        setHost(hostMember, false);
                                    }
                                    ConfMember conf_user_id = findMember(user_id);
                                    if (conf_user_id != null) {
                                        conf_user_id.setHost(true);
                                    }
                                    this.hostMobile = user_id;
                                } else {
                                    ConfMember conf_user_id = findMember(user_id);
                                    if (conf_user_id != null) {
                                        setHost(conf_user_id, false);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } else if ("2".equals(opt)) {
            String conf_mode = values.get("conf_mode");
            if (!TextUtils.isEmpty(conf_mode)) {
                this.confMode = conf_mode;
            }
            if ("2".equals(conf_mode)) {
                setShareMobile(values.get("shareMobile"));
            } else {
                setShareMobile("");
            }
            if ("live_list".equalsIgnoreCase(event)) {
                if (TextUtils.isEmpty(bs)) {
                    return;
                }
                try {
                    userList = new String(TextCodec.decode(bs));
                    if (!TextUtils.isEmpty(userList)) {
                        users = new JSONArray(userList);
                        if (users.length() == 0) {
                            return;
                        }
                        for (int i = 0; i < users.length(); i++) {
                            if (!users.isNull(i)) {
                                user = users.getJSONObject(i);
                                ConfMember mem = getOrCreateMember(user.getString("mobile"));
                                mem.update(user);
                                // An empty stream drops the number from liveUsers, and a non-empty
                                // stream stores or replaces it.
                                if (TextUtils.isEmpty(mem.getLiveStream())) {
                                    this.liveUsers.remove(mem.mobile);
                                } else {
                                    this.liveUsers.put(mem.mobile, mem.getLiveStream());
                                }
                                if (updated != null) {
                                    updated.add(mem);
                                }
                            }
                        }
                    }
                } catch (Throwable e2) {
                    Log.error(e2);
                }
            }
        } else if ("1".equals(opt)) {
            if (values.containsKey("main_screen")) {
                this.mainScreen = values.get("main_screen");
                if (!TextUtils.isEmpty(this.mainScreen)) {
                    setMainMobile(this.mainScreen);
                }
            }
            // This branch updates member fields only. It does not touch liveUsers or add to the
            // caller's updated list.
            if ("live_list".equalsIgnoreCase(event)) {
                if (!TextUtils.isEmpty(bs)) {
                    try {
                        userList = new String(TextCodec.decode(bs));
                        if (!TextUtils.isEmpty(userList)) {
                            JSONArray users2 = new JSONArray(userList);
                            for (int i = 0; i < users2.length(); i++) {
                                if (!users2.isNull(i)) {
                                    user = users2.getJSONObject(i);
                                    getOrCreateMember(user.getString("mobile")).update(user);
                                }
                            }
                        }
                    } catch (Throwable e22) {
                        Log.error(e22);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Decodes the payload and reads "userId". A missing key throws before either field changes, so
     * the method returns false with operatorId and recordState as they were.
     */
    public boolean handleRecordStart(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return false;
            }
            this.operatorId = new JSONObject(bs).getString("userId");
            this.recordState = "1";
            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    public boolean handleRecordStop(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return false;
            }
            // Parsed only to check that the payload is a JSON object; invalid input returns false
            // with the record state unchanged.
            new JSONObject(bs);
            this.operatorId = "";
            this.recordState = "0";
            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Unlike the biz and leave handlers, this never creates a member: unknown numbers return
     * false.
     */
    public boolean updateAudioType(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return false;
            }
            JSONObject value = new JSONObject(bs);
            ConfMember mem = findMember(value.getString("mobile"));
            if (mem == null) {
                return false;
            }
            // If "audio_type_old" is missing, audioTypeNew has already been set when the exception
            // makes the method return false.
            mem.audioTypeNew = value.getString("audio_type_new");
            mem.audioTypeOld = value.getString("audio_type_old");
            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Marks the member as biz-active with the current time and bizId, creating the member if
     * needed.
     */
    public boolean updateBizStatus(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return false;
            }
            JSONObject value = new JSONObject(bs);
            String userId = value.getString("userId");
            ConfMember mem = getOrCreateMember(userId);
            if (mem == null) {
                return false;
            }
            mem.bizTime = System.currentTimeMillis();
            mem.bizState = "1";
            mem.bizId = value.getString("bizId");
            // Also puts the member into memberCache, which isMemberMuted and getActiveCount read.
            // If the cache already held a different object for this number, that object is updated
            // too.
            mem = getMemberCached(userId);
            if (mem == null) {
                return false;
            }
            mem.bizTime = System.currentTimeMillis();
            mem.bizState = "1";
            mem.bizId = value.getString("bizId");
            return true;
        } catch (Throwable e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Sorts members in place using MemberComparator. isOutsideTop3 reads the resulting order.
     */
    public void sortMembers() {
        try {
            Collections.sort(this.members, new MemberComparator(this, null));
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * An empty mainMobile becomes the account's own number. A mainMobile that is no longer in
     * members is replaced by the first online member other than the account when more than one is
     * online; otherwise it becomes the own number. A member still in members, even offline, is
     * left as main.
     */
    public void selectMainScreen() {
        if (TextUtils.isEmpty(this.mainMobile)) {
            setMainMobile(AccountData.getInstance().getBindphonenumber());
        } else if (findMember(this.mainMobile) == null) {
            if (getOnlineMembers().size() > 1) {
                for (ConfMember online : getOnlineMembers()) {
                    if (!online.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                        setMainMobile(online.mobile);
                        return;
                    }
                }
                return;
            }
            setMainMobile(AccountData.getInstance().getBindphonenumber());
        }
    }

    /**
     * Leaves mainMobile and shareActive untouched; only the mode and the sharer change.
     */
    public final void clearShareMode() {
        this.confMode = "1";
        this.shareMobile = "";
    }

    public boolean isSpeakerMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.equals(this.speakerMobile);
    }

    /**
     * Looks at the first three entries of the current member order. For example, with [A, B, C,
     * D], D returns true and B returns false. An empty list or an error also returns true.
     */
    public boolean isOutsideTop3(String mobile) {
        try {
            List<ConfMember> arr = copyMembers();
            for (int i = 0; i < 3 && i < arr.size(); i++) {
                if (arr.get(i).mobile.equals(mobile)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            Log.error(e);
            return true;
        }
    }

    public ConfMember getOrCreateMember(String mobile) {
        // Locking on this means two callers that both take this lock cannot add the same number
        // twice.
        synchronized (this) {
            if (TextUtils.isEmpty(mobile)) {
                return null;
            }
            ConfMember member = findMember(mobile);
            if (member == null) {
                member = new ConfMember();
                member.mobile = mobile;
                this.members.add(member);
            }
            return member;
        }
    }

    /**
     * Only numbers already in members get cached; an unknown number returns null and is not
     * created.
     */
    public ConfMember getMemberCached(String mobile) {
        synchronized (this) {
            if (TextUtils.isEmpty(mobile)) {
                return null;
            }
            ConfMember member = this.memberCache.get(mobile);
            if (member == null) {
                member = findMember(mobile);
                if (member == null) {
                    return null;
                }
                this.memberCache.put(mobile, member);
            }
            return member;
        }
    }

    /**
     * Null when hostMobile is empty or names someone not in members.
     */
    public ConfMember getHostMember() {
        return TextUtils.isEmpty(this.hostMobile) ? null : findMember(this.hostMobile);
    }

    /**
     * Passing false clears only the member's flag; hostMobile keeps its value.
     */
    public void setHost(ConfMember member, boolean host) {
        member.setHost(host);
        if (host) {
            this.hostMobile = member.mobile;
        }
    }

    public List<ConfMember> copyMembers() {
        List<ConfMember> arr = new ArrayList<>();
        try {
            // ArrayList.addAll reads the source through toArray, which the synchronized wrapper
            // locks, so the copy is taken in one step.
            arr.addAll(this.members);
        } catch (Throwable th) {
            Log.error(th);
        }
        return arr;
    }

    /**
     * A new list in member order; changing it does not affect members.
     */
    public List<ConfMember> getOnlineMembers() {
        List<ConfMember> arrTemp = new ArrayList<>();
        for (ConfMember item : copyMembers()) {
            if (item.isOnline()) {
                arrTemp.add(item);
            }
        }
        return arrTemp;
    }

    public List<ConfMember> getOnlineVideoMembers() {
        List<ConfMember> arrTemp = new ArrayList<>();
        for (ConfMember item : copyMembers()) {
            if (item.isOnline() && item.hasVideo()) {
                arrTemp.add(item);
            }
        }
        return arrTemp;
    }

    public final void applyMuteMode() {
        // For modes "1" and "2", every member except the hostMobile number gets audioState "0".
        // Other modes leave audio states as they are.
        if ("2".equals(this.muteMode) || "1".equals(this.muteMode)) {
            List<ConfMember> arr = copyMembers();
            try {
                for (ConfMember item : arr) {
                    if (!isHostMobile(item.mobile)) {
                        item.audioState = "0";
                    }
                }
            } catch (Throwable th) {
                Log.error(th);
            }
        }
    }

    /**
     * The parameter carries a command name, not a join mode. Unknown commands change nothing, and
     * "cancelMute" resets muteMode without turning anyone's audio back on.
     */
    public void handleMuteCommand(String joinMode) {
        if ("cancelMute".equals(joinMode)) {
            this.muteMode = "0";
        } else if ("confirmMuteAll".equals(joinMode)) {
            this.muteMode = "1";
            for (ConfMember item : copyMembers()) {
                // A member keeps audio only if flagged as host and also matching hostMobile. A
                // host flag without the matching number, or the reverse, still mutes.
                if (!item.isHost() || !isHostMobile(item.mobile)) {
                    item.setAudioEnabled(false);
                }
            }
        } else if ("confirmMuteAllForce".equals(joinMode)) {
            this.muteMode = "2";
            for (ConfMember item : copyMembers()) {
                if (!item.isHost() || !isHostMobile(item.mobile)) {
                    item.setAudioEnabled(false);
                }
            }
        } else if ("openJoinMember".equals(joinMode)) {
            this.joinMode = "1";
        } else if ("closeJoinMember".equals(joinMode)) {
            this.joinMode = "0";
        }
    }

    /**
     * Drops the member from members, memberCache and the pending list, and ends share mode if they
     * were sharing.
     */
    public void removeMemberAll(ConfMember member) {
        try {
            removeMember(member.mobile);
            this.memberCache.remove(member.mobile);
            removePending(member);
            if (isShareMode()) {
                if (isShareMobile(member.mobile)) {
                    clearShareMode();
                }
            }
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * Same as removeMemberAll except that the member stays in members, as applyMembers needs for
     * offline entries.
     */
    public void removeMemberFully(ConfMember member) {
        try {
            this.memberCache.remove(member.mobile);
            removePending(member);
            if (isShareMode()) {
                if (isShareMobile(member.mobile)) {
                    clearShareMode();
                }
            }
        } catch (Throwable th) {
            Log.error(th);
        }
    }

    /**
     * The cache entry is removed before the lookup, and an unknown number is created in members.
     * The member is marked bizState "2", and for the account's own number selfMuted is cleared.
     * Null comes back for empty or undecodable input.
     */
    public ConfMember onMemberLeave(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return null;
            }
            String userId = new JSONObject(bs).getString("userId");
            this.memberCache.remove(userId);
            ConfMember member = getOrCreateMember(userId);
            if (member == null) {
                return null;
            }
            member.bizState = "2";
            if (userId.equals(AccountData.getInstance().getBindphonenumber())) {
                this.selfMuted = false;
            }
            return member;
        } catch (Throwable th) {
            Log.error(th);
            return null;
        }
    }

    /**
     * Same steps and results as onMemberLeave.
     */
    public ConfMember onMemberRemove(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            String bs = new String(TextCodec.decode(json));
            if (TextUtils.isEmpty(bs)) {
                return null;
            }
            String userId = new JSONObject(bs).getString("userId");
            this.memberCache.remove(userId);
            ConfMember member = getOrCreateMember(userId);
            if (member == null) {
                return null;
            }
            member.bizState = "2";
            if (userId.equals(AccountData.getInstance().getBindphonenumber())) {
                this.selfMuted = false;
            }
            return member;
        } catch (Throwable th) {
            Log.error(th);
            return null;
        }
    }

    /**
     * speech is the default set by the constructor and reset. Each value is checked together with
     * shareActive by the matching is...Mode method.
     */
    public enum DisplayMode {
        speech,
        lock,
        grid
    }

    // the conference as the server reports it when joining, and its state on this side
    public static int maxLockedVideos = 4;
    public boolean handRaised;
    public boolean muteOnJoin;
    public int memberCount;
    public int confType;
    /**
     * Field initializers run before the constructor body, so these start as empty strings; reset
     * does not touch them.
     */
    public String hostState = "";
    public String serialNum = "";
    public String meetingId = "";
    public String liveUrl = "";
    public String serverAddress = "";
    public String shareOp = "";
    public String sharePhone = "";
    public String attendInfo = "";

    public int getConfType() {
        return confType;
    }

    /** Raising a hand is for members muted by a forced mute-all. */
    public boolean isRaiseHandEnabled() {
        // Follows muteMode "2" only, so it turns off as soon as handleMuteCommand or applyMembers
        // sets another mode.
        return isMuteAllForced();
    }

    /** A locked conference takes no new members and no call-outs or notices. */
    public boolean isRestricted() {
        // True exactly while joinMode is "0"; handleMuteCommand's "closeJoinMember" and
        // "openJoinMember" switch it on and off.
        return isJoinMemberDisabled();
    }

    /** The server names a media server for this conference. */
    public boolean isMediaServerMode() {
        // reset does not clear serverAddress, so this keeps returning true across a reset while
        // the flag is on.
        return AppConfig.mediaServerEnabled && !TextUtils.isEmpty(serverAddress);
    }

    /** Keeps the locked videos with the conference while it is kept. */
    public void saveVideoLocks() {
        // Passes the whole object to ConfManager.saveConf, which decides what is stored.
        ConfManager.saveConf(this);
    }
}
