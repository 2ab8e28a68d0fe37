// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the calls and tells listeners each state change, on the caller's thread. */
public class Core {
    public final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    public final List<Call> calls = new ArrayList<>();
    public final ProxyConfig proxy = new ProxyConfig();
    public Object previewWindow;
    public Object videoWindow;

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public void setRegistrationState(RegistrationState state, String message) {
        proxy.state = state;
        for (CoreListenerStub l : listeners) {
            l.onRegistrationStateChanged(this, proxy, state, message);
        }
    }

    /** Places a call: it goes through the outgoing states to running streams. */
    public Call invite(String from, String to) {
        Call call = new Call(this, new Address(from), new Address(to));
        synchronized (calls) {
            calls.add(call);
        }
        setState(call, Call.State.OutgoingInit);
        setState(call, Call.State.OutgoingProgress);
        setState(call, Call.State.Connected);
        setState(call, Call.State.StreamsRunning);
        return call;
    }

    void setState(Call call, Call.State state) {
        call.state = state;
        if (state == Call.State.Released) {
            synchronized (calls) {
                calls.remove(call);
            }
        }
        for (CoreListenerStub l : listeners) {
            l.onCallStateChanged(this, call, state, state.name());
        }
    }

    public Call getCurrentCall() {
        synchronized (calls) {
            for (Call c : calls) {
                if (c.state != Call.State.Paused && c.state != Call.State.End && c.state != Call.State.Released) {
                    return c;
                }
            }
        }
        return null;
    }

    public Call[] getCalls() {
        synchronized (calls) {
            return calls.toArray(new Call[0]);
        }
    }

    public boolean isInConference() {
        return false;
    }

    public void setNativePreviewWindowId(Object window) {
        previewWindow = window;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    public void terminateAllCalls() {
        for (Call c : getCalls()) {
            c.terminate();
        }
    }
}
