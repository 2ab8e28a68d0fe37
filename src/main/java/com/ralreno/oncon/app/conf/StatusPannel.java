/*
 * A frame holding one centred white text line, shown only while setStatus gives it non-empty text.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The conference's connection status line; hidden while there is nothing to say. */
public class StatusPannel extends FrameLayout {
    public final TextView statusView;

    public StatusPannel(Context context) {
        this(context, null);
    }

    public StatusPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(0xFFFFFFFF);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, so the panel takes no room until the first non-empty status arrives.
        setVisibility(GONE);
    }

    public void setStatus(String status) {
        statusView.setText(status);
        // TextUtils.isEmpty treats null and "" alike, so either one collapses the panel; GONE also
        // frees its layout space.
        setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }
}
