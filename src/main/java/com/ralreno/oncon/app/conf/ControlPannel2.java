/*
 * Second control panel variant that sets encoder and camera parameters, with different values for
 * terminal mode. Static size fields are shared between restorePreview and releasePreview. In
 * terminal mode, releasePreview asks for 1280x720 and then stores the preview size the encoder
 * actually reports. Every later restorePreview then uses that stored size.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncoder;

import unnamed.AppConfig;
import unnamed.CameraController;
import unnamed.DeviceInfo;

public class ControlPannel2 extends ControlPannelBase {

    /**
     * Static and shared by all instances; releasePreview may overwrite the width and height in
     * terminal mode.
     */
    public static int videoWidth = 480;
    public static int videoHeight = 480;
    /**
     * 1000 * 1024 = 1024000 bps in terminal mode, otherwise 400 * 1024 = 409600 bps.
     */
    public static int videoBitrate = (AppConfig.terminalMode ? 1000 : 400) * 1024;

    public ControlPannel2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlPannel2(Context context) {
        super(context);
    }

    public ControlPannel2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ControlPannel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void prepareVideoView() {
        SrsEncoder.VFPS = 15;
        SrsEncoder.I_FRAME_INTERVAL = 2;
        // 15 fps * 2 s gives a GOP of 30 frames, so one keyframe every two seconds.
        SrsEncoder.VGOP = SrsEncoder.VFPS * SrsEncoder.I_FRAME_INTERVAL;
        SrsEncoder.vBitrate = videoBitrate;
        // 2 is used for landscape and 1 for portrait, and the same code is passed to
        // CameraController below.
        SrsCameraView.mPreviewOrientation = DeviceInfo.isLandscape(getContext()) ? 2 : 1;
        Log.f("======================SrsCameraView.mPreviewOrientation:" + SrsCameraView.mPreviewOrientation);
        CameraController.getInstance().setScreenOrientation(getContext(), DeviceInfo.isLandscape(getContext()) ? 2 : 1);
        Log.f("======================CameraInstance.mPreviewOrientation:" + CameraController.getInstance().screenOrientation);
        // Terminal mode flips the preview by 180 degrees and prefers planar YUV420 input for the
        // encoder.
        if (AppConfig.terminalMode) {
            SrsCameraView.mPreviewRotation = 180;
            SrsEncoder.PREFER_VIDEO_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }
    }

    @Override
    public void restorePreview() {
        videoEngine.setResolution(videoWidth, videoHeight);
    }

    @Override
    public void releasePreview() {
        if (AppConfig.terminalMode) {
            videoWidth = 1280;
            videoHeight = 720;
        }
        videoEngine.setPreviewResolution(videoWidth, videoHeight);
        if (AppConfig.terminalMode) {
            // Normalises to landscape order, for example a reported 720x1280 preview becomes
            // 1280x720; restorePreview then uses these values.
            videoWidth = Math.max(SrsEncoder.vPrevWidth, SrsEncoder.vPrevHeight);
            videoHeight = Math.min(SrsEncoder.vPrevWidth, SrsEncoder.vPrevHeight);
        }
    }

    @Override
    public void initSubviews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_control_pannel2, this);
    }
}
