// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
package net.ossrs.yasea;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * No codec here: while started, each RGBA frame becomes one video sample of the size the bitrate
 * allows per frame, and PCM becomes AAC-sized samples, handed to the FLV muxer.
 */
public class SrsEncoder {
    public static int VFPS = 24;
    public static int I_FRAME_INTERVAL = 2;
    public static int VGOP = 48;
    public static int vBitrate = 1200 * 1024;
    public static int PREFER_VIDEO_COLOR_FORMAT;
    public static int vPrevWidth = 640;
    public static int vPrevHeight = 480;
    public static int vOutWidth = 360;
    public static int vOutHeight = 640;
    public static final int ASAMPLERATE = 44100;
    public static int vPortraitWidth = 360;
    public static int vPortraitHeight = 640;
    public static int vLandscapeWidth = 640;
    public static int vLandscapeHeight = 360;

    private final SrsEncodeHandler handler;
    private SrsFlvMuxer flvMuxer;
    private SrsMp4Muxer mp4Muxer;
    private volatile boolean enabled;
    public boolean frontCamera = true;
    public int screenOrientation = 1;
    public volatile long videoFrames;

    public SrsEncoder(SrsEncodeHandler handler) {
        this.handler = handler;
    }

    public void setFlvMuxer(SrsFlvMuxer muxer) {
        flvMuxer = muxer;
    }

    public void setMp4Muxer(SrsMp4Muxer muxer) {
        mp4Muxer = muxer;
    }

    public boolean start() {
        enabled = flvMuxer != null || mp4Muxer != null;
        return enabled;
    }

    public void stop() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCameraFrontFace() {
        frontCamera = true;
    }

    public void setCameraBackFace() {
        frontCamera = false;
    }

    public void setPreviewResolution(int width, int height) {
        vPrevWidth = width;
        vPrevHeight = height;
    }

    public int getPreviewWidth() {
        return vPrevWidth;
    }

    public int getPreviewHeight() {
        return vPrevHeight;
    }

    public void setPortraitResolution(int width, int height) {
        vOutWidth = width;
        vOutHeight = height;
    }

    public void setLandscapeResolution(int width, int height) {
        vOutWidth = width;
        vOutHeight = height;
    }

    public int getOutputWidth() {
        return vOutWidth;
    }

    public int getOutputHeight() {
        return vOutHeight;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void onGetRgbaFrame(byte[] data, int width, int height) {
        if (enabled && flvMuxer != null) {
            videoFrames++;
            // Each frame counts bitrate/8/fps bytes, so 1228800/8/24 = 6400; frames 1, 49, 97 and
            // so on are key frames, one per 48.
            flvMuxer.writeVideo(Math.max(1, vBitrate / 8 / VFPS), videoFrames % VGOP == 1);
        }
    }

    public void onGetPcmFrame(byte[] data, int size) {
        if (enabled && flvMuxer != null) {
            // PCM counts at an eleventh of its size, standing in for AAC, so 4096 bytes count as
            // 372.
            flvMuxer.writeAudio(Math.max(1, size / 11));
        }
    }

    /** A stereo 16-bit recorder at 44.1 kHz, or null when the device has none. */
    public AudioRecord chooseAudioRecord() {
        int bufferSize = AudioRecord.getMinBufferSize(ASAMPLERATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, ASAMPLERATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096) * 4);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return null;
        }
        return record;
    }
}
