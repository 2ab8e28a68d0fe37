/*
 * A tappable view drawn as a rounded track whose colour shows an on/off state. Each click flips
 * the state through setChecked, which recolours the track and then calls the registered listener,
 * but only on a real change.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: a tap flips it and tells the listener. */
public class ToggleButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleButton v, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final GradientDrawable track = new GradientDrawable();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 100 pixels rounds the track's ends, giving a pill shape for views up to 200
        // pixels tall.
        track.setCornerRadius(100);
        setBackground(track);
        setOnClickListener(v -> setChecked(!checked));
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same state again returns here, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refresh();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        track.setColor(checked ? Color.rgb(45, 140, 240) : Color.LTGRAY);
    }
}
