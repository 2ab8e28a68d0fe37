// Stand-in for the linphone SIP engine (org.linphone): the members this app calls. A plain
// stand-in: calls and registrations are state only, no signalling or media.
package org.linphone.settings;

public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();
    public boolean videoEnabled = true;
    public boolean autoAcceptVideo = true;

    public static LinphonePreferences instance() {
        return instance;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return autoAcceptVideo;
    }
}
