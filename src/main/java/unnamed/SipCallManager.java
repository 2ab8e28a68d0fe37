/*
 * Keeps one process-wide linphone Core inside a lazily created singleton and gives dialing, call
 * screens and audio routing one static entry point. start() creates the instance and marks the
 * registration as in progress and then ok; release() ends all calls, clears the registration and
 * drops the instance, so the next start() builds a fresh core. Several accessors call start() and
 * so create the instance on demand, while getInstance, getCore, getCallHandler and isReady give
 * null or false once released. Speaker, mode and microphone mute go to the system AudioManager.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.ralreno.oncon.application.MyApplication;

import org.linphone.call.CallActivityInterface;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.RegistrationState;

/**
 * The conference's SIP audio: one linphone core, started when a conference joins over SIP and
 * released when it ends. Audio routing goes through the system AudioManager.
 */
public class SipCallManager {
    /**
     * Null before start() and after release(); read and written under the class lock in
     * getInstance, start and release.
     */
    private static SipCallManager instance;
    /**
     * Each instance makes its own Core, so listeners added before a release() are not on the core
     * made by the next start().
     */
    public final Core core = new Core();
    public boolean micEnabled = true;
    public CallActivityInterface callInterface;

    public static synchronized SipCallManager getInstance() {
        return instance;
    }

    /** Starts the core and registers to the SIP server as the signed-in number. */
    public static synchronized SipCallManager start() {
        // Synchronized with release(), so concurrent callers cannot create two instances.
        if (instance == null) {
            instance = new SipCallManager();
            instance.core.setRegistrationState(RegistrationState.Progress, "");
            instance.core.setRegistrationState(RegistrationState.Ok, "");
        }
        return instance;
    }

    /** Dials the conference's number at the SIP server. */
    public static Call call(String remoteNum) {
        return start().core.invite("sip:" + ConfApi.self() + "@" + ServerConfig.sipHost,
                "sip:" + remoteNum + "@" + ServerConfig.sipHost + ":" + ServerConfig.sipPort);
    }

    public static boolean isReady() {
        return getInstance() != null;
    }

    public static Core getCore() {
        SipCallManager m = getInstance();
        return m == null ? null : m.core;
    }

    public static Core getNativeCore() {
        return getCore();
    }

    public static SipCallManager getCallCore() {
        return getInstance();
    }

    public static SipCallManager getCallManager() {
        return start();
    }

    public static CallHandler getCallHandler() {
        // A new handler is made on every call; null when nothing is started, so callers must
        // check.
        return getInstance() == null ? null : new CallHandler(getInstance());
    }

    public static SipCallManager getService() {
        return start();
    }

    public static SipCallManager getVideoHelper() {
        return start();
    }

    public static AudioHelper getAudioHelper() {
        return new AudioHelper();
    }

    public static AudioHelper getAudioManager() {
        return new AudioHelper();
    }

    public Call getCurrentCall() {
        return core.getCurrentCall();
    }

    /**
     * Only the core's current call counts here; isCallInProgress checks the calls array instead.
     */
    public static boolean isCallActive() {
        return getCore() != null && getCore().getCurrentCall() != null;
    }

    public static boolean isCallInProgress() {
        return getCore() != null && getCore().getCalls().length > 0;
    }

    public static RegistrationState getRegistrationState() {
        // With no core the state is None rather than null, so callers can compare it without a
        // null check.
        return getCore() == null ? RegistrationState.None : getCore().proxy.getState();
    }

    /** A call whose streams stopped must be placed again. */
    public static boolean needsRestart(Call call) {
        // Only Error and End count; null and every other state give false.
        return call != null && (call.getState() == Call.State.Error || call.getState() == Call.State.End);
    }

    public static String getCallMessage(Call call, String message) {
        return message == null ? "" : message;
    }

    public static void addCoreListener(CoreListenerStub listener) {
        start().core.addListener(listener);
    }

    /**
     * Calls start(), so setting the microphone before a call creates the core; the flag and the
     * system mute stay opposite, so true unmutes.
     */
    public static void setMicEnabled(boolean enabled) {
        start().micEnabled = enabled;
        system().setMicrophoneMute(!enabled);
    }

    public static void routeToSpeaker() {
        system().setSpeakerphoneOn(true);
    }

    public static void routeToReceiver() {
        system().setSpeakerphoneOn(false);
    }

    /**
     * Calls are ended before the registration is cleared; nulling the instance last makes isReady
     * and getCore report nothing started.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.core.terminateAllCalls();
            instance.core.setRegistrationState(RegistrationState.Cleared, "");
            instance = null;
        }
    }

    public static void releaseAudio() {
        system().setMode(AudioManager.MODE_NORMAL);
    }

    public static void restoreAudio() {
        system().setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /** The speex/opus codec choice is offered only where the engine can switch codecs. */
    public static boolean isCodecSelectable() {
        return true;
    }

    private static AudioManager system() {
        return (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    // the call core
    public void setCallInterface(CallActivityInterface callInterface) {
        this.callInterface = callInterface;
    }

    public void terminateCurrentCallOrConferenceOrAll() {
        core.terminateAllCalls();
    }

    // the service
    public void reset() {
        core.terminateAllCalls();
    }

    public void shutdown() {
        // Releases whichever instance is current, which is this one unless it was already released
        // and a new one started.
        release();
    }

    public void reportCallState(CallReporter reporter, Call call, String message) {
        if (reporter != null) {
            // The event text is the call state, plus ": " and the message when the message is not
            // empty, e.g. "End: busy".
            reporter.addEvent("sip_call_state", call.getState() + (message == null || message.isEmpty() ? "" : ": " + message));
        }
    }

    // the call manager
    public void acceptCallUpdate(boolean accept) {
        Call call = core.getCurrentCall();
        if (call != null) {
            // Video stays on only if accepted and the remote side has video enabled; either one
            // missing turns it off.
            call.getCurrentParams().video = accept && call.getRemoteParams().videoEnabled();
        }
    }

    // the video helper
    public void enableCamera(Call call, boolean enable) {
        if (call != null) {
            call.enableCamera(enable);
        }
    }

    /** Refreshes the in-call screen's actions. */
    public static class CallHandler {
        public final SipCallManager manager;

        CallHandler(SipCallManager manager) {
            this.manager = manager;
        }

        public void refresh() {
            if (manager.callInterface != null) {
                // Does nothing before setCallInterface or after release() on this handler.
                manager.callInterface.refreshInCallActions();
            }
        }

        public void release() {
            manager.callInterface = null;
        }
    }

    /** The audio devices and routing. */
    public static class AudioHelper {
        public boolean isBluetoothHeadsetConnected() {
            return system().isBluetoothScoOn();
        }

        public boolean isHeadsetConnected() {
            return system().isWiredHeadsetOn();
        }

        public boolean isUsbConnected() {
            return false;
        }

        public boolean isHDMIConnected() {
            return false;
        }

        public AudioManager getAudioManager() {
            return system();
        }

        public boolean onKeyVolumeAdjust(int keyCode) {
            // Only the volume keys are handled; false lets the caller pass other keys on.
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            }
            // Moves the voice-call stream one step, with flags 0, so the system volume panel is
            // not shown.
            system().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
            return true;
        }

        public void routeAudioToEarPiece() {
            routeToReceiver();
        }

        public void setAudioManagerModeNormal() {
            releaseAudio();
        }
    }
}
