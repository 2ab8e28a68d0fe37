/*
 * Callbacks for one incoming message and for a batch of messages viewed with one friend.
 */
package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Messages received in a conversation. */
public interface SIXmppReceiveMessageListener {
    void receiveMessage(String from, SIXmppMessage message);

    void viewMessage(String friendId, ArrayList<SIXmppMessage> messages);
}
