/*
 * Fills the line above a received message. It uses the sender name set beforehand if there is one,
 * else the device field parsed from the message text, and records in shouldShow whether anything
 * is worth showing.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.ImMessageUtil;

/** The line over a received message: the sender's name in groups, else the sending device. */
public class MsgDeviceView extends TextView {
    public boolean shouldShow;
    private String fromName;

    public MsgDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before setMessage, which reads fromName. The value stays on this view until
     * it is set again.
     */
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setMessage(SIXmppMessage message) {
        String device = ImMessageUtil.parseFields(message.textContent == null ? "" : message.textContent).get("device");
        // For example, fromName null and device "" give shouldShow false and empty text; fromName
        // set wins over any device.
        shouldShow = fromName != null || (device != null && !device.isEmpty());
        setText(fromName != null ? fromName : device);
    }
}
