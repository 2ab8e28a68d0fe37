/*
 * Control panel variant that inflates its own layout and fixes encoder settings at 25 fps with a
 * 500000 bps bitrate. The restored resolution is 320x320 and the released preview is 320x480.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import net.ossrs.yasea.SrsEncoder;

public class ControlPannel extends ControlPannelBase {

    public ControlPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlPannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initSubviews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_control_pannel, this);
    }

    @Override
    public void prepareVideoView() {
        // These are static encoder fields, so the values stay in force for any later encoder until
        // another panel overwrites them; VGOP of 25 at 25 fps gives one keyframe per second.
        SrsEncoder.VFPS = 25;
        SrsEncoder.VGOP = 25;
        SrsEncoder.vBitrate = 500000;
    }

    @Override
    public void restorePreview() {
        videoEngine.setResolution(320, 320);
    }

    @Override
    public void releasePreview() {
        videoEngine.setPreviewResolution(320, 480);
    }
}
