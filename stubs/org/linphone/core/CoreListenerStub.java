// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onGlobalStateChanged(Core core, GlobalState state, String message) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message) {
    }
}
