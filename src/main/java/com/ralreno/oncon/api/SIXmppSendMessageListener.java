package com.ralreno.oncon.api;

import java.util.ArrayList;

/** The state of messages sent. */
public interface SIXmppSendMessageListener {
    void statusChanged(SIXmppMessage message);

    void statusChanged(ArrayList<SIXmppMessage> messages);
}
