package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.app.conf.VideoConfFGService;

import com.ralreno.core.util.Log;

import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conferences known to the app, kept in memory by conference id, and the one in progress.
 * While a conference is in progress, VideoConfFGService keeps a notification that returns to it.
 */
public class ConfManager {
    private static final ConfManager instance = new ConfManager();
    private static final Map<String, ConfData> confs = new ConcurrentHashMap<>();
    private static volatile ConfData current;
    private static final List<ConfEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean noNewMsgSound;

    public static ConfManager getInstance() {
        return instance;
    }

    /** The conference with this id, made and kept when unknown. */
    public ConfData getConf(String confId) {
        ConfData conf = confs.get(confId);
        if (conf == null) {
            conf = new ConfData();
            conf.confId = confId;
            confs.put(confId, conf);
        }
        return conf;
    }

    /** The joined conference becomes the one in progress and its foreground service starts. */
    public static void startConf(ConfData conf) {
        current = conf;
        MyApplication app = MyApplication.getInstance();
        ContextCompat.startForegroundService(app, new Intent(app, VideoConfFGService.class));
    }

    /** The SIP call of the conference in progress, if it has one. */
    public static Call getCall(String confId) {
        Core core = SipCallManager.getCore();
        return current == null || !TextUtils.equals(current.confId, confId) || core == null ? null : core.getCurrentCall();
    }

    /** The conference's call ended: the conference is no longer in progress. */
    public static void onCallEnded() {
        if (current != null) {
            current.joined = false;
            current = null;
            stopConfService();
        }
    }

    public static ConfData getCurrent() {
        return current;
    }

    public static void saveConf(ConfData conf) {
        if (conf != null && !TextUtils.isEmpty(conf.confId)) {
            confs.put(conf.confId, conf);
        }
    }

    /** Forgets the conference; when it was the one in progress, none is. */
    public static void removeConf(String confId) {
        if (TextUtils.isEmpty(confId)) {
            return;
        }
        ConfData conf = confs.remove(confId);
        if (conf != null && conf == current) {
            current = null;
        }
    }

    /**
     * A conference manager number calls a room through the conference server: "<manager>*<room>",
     * as the SIP remote number of a conference.
     */
    public static boolean isConfManagerNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        int star = number.indexOf('*');
        return star > 0 && star < number.length() - 1;
    }

    /** Brings the conference in progress back to the front. */
    public static void returnToConf(Activity activity) {
        if (current == null) {
            return;
        }
        activity.startActivity(confIntent(activity, current.confId));
    }

    /** Back to the conference with the members chosen to invite (launch 24, keyed by number). */
    public static void inviteToConf(Activity activity, String confId, HashMap<String, Object> members) {
        activity.startActivity(confIntent(activity, confId).putExtra("launch", 24).putExtra("members", members));
    }

    private static Intent confIntent(Context context, String confId) {
        return new Intent().setClassName(context, "com.ralreno.oncon.app.conf.ConfActivity")
                .putExtra("ROOMID", confId).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    public static void addListener(ConfEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConfEventListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the conference's data changed. */
    public static void notifyChanged(ConfData conf) {
        for (ConfEventListener listener : allListeners()) {
            listener.onConfRefresh(conf);
        }
    }

    /** Passes a command taken on the conference to the listeners, with the members it concerns. */
    public static void sendCommand(ConfData conf, String command, List<ConfMember> members) {
        for (ConfEventListener listener : allListeners()) {
            listener.onMemberEvent(conf.confId, command, members);
        }
    }

    /**
     * A conference push from the IM connection. A member list (type "22") or share change ("55",
     * with the "live_list" of streaming members) goes into the conference and out as addMem, changeMem and leaveMem; an event's data (base64
     * JSON naming the member by "userId") goes into the conference and the event goes out with
     * that member. The conference's end ("destroyMeeting") closes it on the listeners.
     */
    public static void onPush(Map<String, String> values) {
        ConfData conf = getInstance().getConf(values.get("confno"));
        String event = values.get("event");
        String data = values.get("data");
        if (TextUtils.isEmpty(event) || values.containsKey("type")) {
            List<ConfMember> joined = new ArrayList<>();
            List<ConfMember> updated = new ArrayList<>();
            List<ConfMember> kicked = new ArrayList<>();
            conf.applyConfUpdate(new HashMap<>(values), joined, updated, kicked);
            sendCommand(conf, "addMem", joined);
            sendCommand(conf, "changeMem", updated);
            sendCommand(conf, "leaveMem", kicked);
            notifyChanged(conf);
            return;
        }
        ConfMember member = null;
        if ("destroyMeeting".equals(event)) {
            for (ConfEventListener listener : allListeners()) {
                listener.onConfClosed(conf.confId);
            }
            return;
        } else if ("startedRecording".equals(event)) {
            conf.handleRecordStart(data);
        } else if ("stopedRecording".equals(event)) {
            conf.handleRecordStop(data);
        } else if ("applyOpenMicHandup".equals(event)) {
            conf.updateBizStatus(data);
            try {
                member = conf.findMember(new JSONObject(new String(TextCodec.decode(data))).getString("userId"));
            } catch (Exception e) {
                Log.error(e);
            }
        } else if ("applyOpenMicHanddown".equals(event) || "agreedOpenMic".equals(event) || "handdownOpenMic".equals(event)) {
            member = conf.onMemberRemove(data);
        }
        sendCommand(conf, event, member == null ? null : Collections.singletonList(member));
    }

    /** These and the ones registered on the app under "LISTENER_IM_CONF_LIVE" (the member list). */
    private static List<ConfEventListener> allListeners() {
        List<ConfEventListener> all = new ArrayList<>(listeners);
        for (Object listener : MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE").toArray()) {
            all.add((ConfEventListener) listener);
        }
        return all;
    }

    /** Opens the conference settings; from a conference, leaving them returns to it. */
    public static void openSettings(Context context, boolean fromConf) {
        Intent intent = new Intent().setClassName(context, "com.ralreno.oncon.app.conf.ConfSettingActivity");
        intent.putExtra("fromConf", fromConf);
        context.startActivity(intent);
    }

    /** Whether new conference messages arrive without a sound. */
    public boolean isNoNewMsgSound() {
        return noNewMsgSound;
    }

    public void setNoNewMsgSound(boolean noNewMsgSound) {
        this.noNewMsgSound = noNewMsgSound;
    }

    public static void stopConfService() {
        MyApplication app = MyApplication.getInstance();
        app.stopService(new Intent(app, VideoConfFGService.class));
    }
}
