package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;

/** Told when the user taps a message delivered by a third-party push channel. */
public interface ThirdPushListener {
    void onThirdPushClicked(SIXmppMessage message);
}
