package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The voice message player bar of a chat. */
public class MiniIlbcPlayerView extends LinearLayout {
    public MiniIlbcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
