// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.core;

/** A SIP address "sip:user@host:port". */
public class Address {
    public final String uri;

    public Address(String uri) {
        this.uri = uri;
    }

    public String getUsername() {
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        return at < 0 ? s : s.substring(0, at);
    }

    public String asString() {
        return uri;
    }
}
