// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.core;

public class Call {
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote,
        UpdatedByRemote, IncomingEarlyMedia, Updating, Released, EarlyUpdatedByRemote, EarlyUpdating
    }

    public final Core core;
    public final CallLog log;
    public final CallParams remoteParams = new CallParams();
    public final CallParams currentParams = new CallParams();
    public State state = State.Idle;
    public boolean camera;

    public Call(Core core, Address from, Address to) {
        this.core = core;
        this.log = new CallLog(from, to);
    }

    public State getState() {
        return state;
    }

    public CallLog getCallLog() {
        return log;
    }

    public Address getRemoteAddress() {
        return log.to;
    }

    public String getRemoteAddressAsString() {
        return log.to.asString();
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    public boolean cameraEnabled() {
        return camera;
    }

    public void enableCamera(boolean enable) {
        camera = enable;
    }

    /**
     * Fixed here; linphone rates the call from 0 to 5 from live RTP statistics.
     */
    public float getCurrentQuality() {
        return 4;
    }

    public float getRecordVolume() {
        return -20;
    }

    public float getMutedRecordVolume() {
        return -120;
    }

    /**
     * Reaches Paused synchronously in this stub; linphone reports these states asynchronously
     * through the core's listeners.
     */
    public void pause() {
        core.setState(this, State.Pausing);
        core.setState(this, State.Paused);
    }

    public void resume() {
        core.setState(this, State.Resuming);
        core.setState(this, State.StreamsRunning);
    }

    public void terminate() {
        core.setState(this, State.End);
        core.setState(this, State.Released);
    }
}
