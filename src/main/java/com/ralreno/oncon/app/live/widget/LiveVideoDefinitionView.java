/*
 * Holds a two-value definition shown as one centred white label: setVideoDefinition stores the
 * value and picks the matching string, and each tap flips it and reports the new value to
 * definitionListener when one is set.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The definition switch (SD / HD): a tap changes it and tells the listener. */
public class LiveVideoDefinitionView extends LinearLayout {
    public interface OnDefinitionSelectListener {
        void onSelect(String definition);
    }

    public TextView definitionText;
    public OnDefinitionSelectListener definitionListener;
    /**
     * Only "SD" or "HD" is ever stored; it starts at HD, and the constructor reapplies it to set
     * the label.
     */
    public String definition = "HD";

    public LiveVideoDefinitionView(Context context) {
        this(context, null);
    }

    public LiveVideoDefinitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        definitionText = new TextView(context);
        definitionText.setTextColor(0xFFFFFFFF);
        definitionText.setGravity(Gravity.CENTER);
        addView(definitionText);
        setVideoDefinition(definition);
        setOnClickListener(v -> {
            // The flip comes before the report, so the listener gets the new value, e.g. HD
            // becomes SD and onSelect receives "SD".
            setVideoDefinition("SD".equals(definition) ? "HD" : "SD");
            if (definitionListener != null) {
                definitionListener.onSelect(definition);
            }
        });
    }

    public void setVideoDefinition(String definition) {
        // Anything but exactly "SD", including null or "sd", is stored as HD.
        this.definition = "SD".equals(definition) ? "SD" : "HD";
        definitionText.setText("SD".equals(this.definition) ? R.string.app_live_definition_sd : R.string.app_live_definition_hd);
    }
}
