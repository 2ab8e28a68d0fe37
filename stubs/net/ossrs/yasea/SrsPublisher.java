// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
// The app's modified yasea adds rtmpUrl, getCameraView/setCameraView, switchWH,
// isUsingFrontCamera and onDestroy.
package net.ossrs.yasea;

import unnamed.StreamSink;

/**
 * Joins the camera view, the encoder and the FLV muxer. There is no camera here: the view only
 * records which camera is open, and publishing connects the muxer, whose events reach the
 * StreamSink.
 */
public class SrsPublisher {
    public String rtmpUrl;
    private SrsCameraView cameraView;
    private SrsEncoder encoder;
    private SrsFlvMuxer flvMuxer;
    private SrsEncodeHandler encodeHandler;
    private SrsRecordHandler recordHandler;

    public SrsPublisher(SrsCameraView view) {
        cameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        encodeHandler = handler;
        encoder = new SrsEncoder(handler);
        if (flvMuxer != null) {
            encoder.setFlvMuxer(flvMuxer);
        }
    }

    public void setRtmpHandler(StreamSink handler) {
        flvMuxer = new SrsFlvMuxer(handler);
        if (encoder != null) {
            encoder.setFlvMuxer(flvMuxer);
        }
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        recordHandler = handler;
    }

    public SrsCameraView getCameraView() {
        return cameraView;
    }

    public void setCameraView(SrsCameraView view) {
        cameraView = view;
    }

    public void setPreviewResolution(int width, int height) {
        encoder.setPreviewResolution(width, height);
    }

    public void setOutputResolution(int width, int height) {
        if (width <= height) {
            encoder.setPortraitResolution(width, height);
        } else {
            encoder.setLandscapeResolution(width, height);
        }
    }

    /** New preview and output sizes while running. */
    public void switchWH(int previewWidth, int previewHeight, int outWidth, int outHeight) {
        setPreviewResolution(previewWidth, previewHeight);
        setOutputResolution(outWidth, outHeight);
    }

    public void setScreenOrientation(int orientation) {
        encoder.setScreenOrientation(orientation);
    }

    public void startCamera() {
        if (cameraView != null) {
            cameraView.previewing = true;
        }
    }

    public void stopCamera() {
        if (cameraView != null) {
            cameraView.previewing = false;
        }
    }

    public int getCamraId() {
        return cameraView == null ? 0 : cameraView.cameraId;
    }

    public void switchCameraFace(int id) {
        if (cameraView != null) {
            cameraView.cameraId = id;
        }
        if (id == 1) {
            encoder.setCameraFrontFace();
        } else {
            encoder.setCameraBackFace();
        }
    }

    public boolean isUsingFrontCamera() {
        return encoder.frontCamera;
    }

    public void startEncode() {
        encoder.start();
    }

    public void stopEncode() {
        encoder.stop();
    }

    public void startPublish(String url) {
        rtmpUrl = url;
        flvMuxer.start(url);
        startEncode();
    }

    public void stopPublish() {
        stopEncode();
        flvMuxer.stop();
    }

    public void stopRecord() {
    }

    public void onDestroy() {
        stopPublish();
        stopCamera();
    }
}
