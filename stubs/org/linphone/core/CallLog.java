// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.core;

public class CallLog {
    public final Address from;
    public final Address to;

    public CallLog(Address from, Address to) {
        this.from = from;
        this.to = to;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }
}
