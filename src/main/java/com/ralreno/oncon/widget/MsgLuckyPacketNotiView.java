/*
 * A lucky-packet notice row. It adds only an isGroup flag and draws its text through MsgTextView.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A lucky packet notice. */
public class MsgLuckyPacketNotiView extends MsgTextView {
    public boolean isGroup;

    public MsgLuckyPacketNotiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
