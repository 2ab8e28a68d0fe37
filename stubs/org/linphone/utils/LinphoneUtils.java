// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.utils;

import org.linphone.core.Call;

public class LinphoneUtils {
    public static String toString(Call call) {
        return call == null ? "null" : call.getRemoteAddressAsString() + " " + call.getState();
    }
}
