// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.call;

public interface CallActivityInterface {
    void refreshInCallActions();

    void resetCallControlsHidingTimer();
}
