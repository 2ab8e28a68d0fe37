/*
 * Captures camera frames and microphone audio, encodes them with an SrsEncoder and publishes the
 * result through an FLV muxer to a URL. Frames from the preview renderer enter onFrame, wait in a
 * concurrent queue and are drained by a dedicated encode thread, which copies each into rgbaBuffer
 * for the encoder. Audio has its own record thread that feeds PCM chunks. createEncoder,
 * setFlvOutput and setPreviewSize, which allocates rgbaBuffer, must run before startPublish. A
 * network callback stops everything on loss and republishes to the last URL 5 s after a network
 * becomes available.
 */
package unnamed;

import android.content.Context;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.ralreno.oncon.live.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsEncoder;
import net.ossrs.yasea.SrsFlvMuxer;
import net.ossrs.yasea.SrsMp4Muxer;

// 推流类
public class StreamPublisher {

    /**
     * Static, so one recorder and its effects are shared across instances; stopAudioCapture
     * releases and nulls them.
     */
    public static AudioRecord audioRecord;
    public static AcousticEchoCanceler echoCanceler;
    public static AutomaticGainControl gainControl;

    public Thread recordThread;
    /**
     * Reused for every 4096-byte read; setAudioMuted swaps in a fresh zero-filled array so the
     * muted loop sends silence.
     */
    public byte[] pcmBuffer = new byte[4096];
    public boolean audioMuted = false;

    /**
     * Byte copy of the latest frame, sized width×height×4 in setPreviewSize, for example 640×480
     * gives 1,228,800 bytes. The encode thread grows it if a frame is larger.
     */
    public ByteBuffer rgbaBuffer;
    /**
     * When true, frames are still drained and copied but never passed to the encoder.
     */
    public boolean rgbaPaused = false;
    /**
     * Counts frames up to SrsEncoder.VGOP in tickFrameRate, then returns to 0.
     */
    public int frameCount;
    public long lastFrameTime;
    public Handler handler;
    /**
     * The pending republish posted by restartAfterNetworkLoss, kept so it can be removed later.
     */
    public Runnable reconnectTask;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    public CameraPreviewRenderer camera;
    public Context context;
    public SrsEncoder encoder;
    public SrsFlvMuxer flvMuxer;
    public SrsMp4Muxer mp4Muxer;

    /**
     * Monitor that the encode thread waits on and onFrame notifies.
     */
    public final Object frameLock = new Object();

    public Thread encodeThread;
    public ConcurrentLinkedQueue<IntBuffer> frameQueue;

    public String publishUrl;
    /**
     * Volatile because onFrame may read it on a different thread from the one that sets it; frames
     * are queued only while it is true.
     */
    public volatile boolean running;

    public StreamPublisher(SurfaceView preview, FilterType filter) {
        this.frameQueue = new ConcurrentLinkedQueue<>();
        // The no-argument Handler binds to the constructing thread's Looper, so the reconnect and
        // network work posted later runs on that thread.
        this.handler = new Handler();
        this.context = preview.getContext();
        PreviewManager.getInstance().init(this.context);
        PreviewManager.getInstance().attachPreview(preview, new EglWindow.FrameListener() {
            @Override
            public void onFrameAvailable(IntBuffer frame) {
                if (frame != null) {
                    // Null frames are filtered out here, so the queue only ever holds real
                    // buffers.
                    StreamPublisher.this.onFrame(frame);
                }

            }
        });
        this.camera = PreviewManager.getInstance().getRenderer();
        this.camera.setFilterType(filter);
        this.camera.startPreview();
        this.registerNetworkCallback();
    }

    public void resumeMp4() {
        if (this.mp4Muxer != null) {
            this.mp4Muxer.resume();
        }

    }

    public void startAudioCapture() {
        if (!this.audioMuted) {
            // Needs createEncoder first. If the encoder offers no recorder, capture is skipped and
            // no thread is started.
            audioRecord = this.encoder.chooseAudioRecord();
            if (audioRecord == null) {
                return;
            }

            // Echo cancellation and gain control attach to the recorder's session only where the
            // device supports them; a null create leaves that effect off.
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                if (echoCanceler != null) {
                    echoCanceler.setEnabled(true);
                }
            }

            if (AutomaticGainControl.isAvailable()) {
                gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                if (gainControl != null) {
                    gainControl.setEnabled(true);
                }
            }

            this.recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // -16 is the value of Process.THREAD_PRIORITY_AUDIO, so reads keep up with the
                    // recorder.
                    android.os.Process.setThreadPriority(-16);
                    StreamPublisher.audioRecord.startRecording();

                    // stopAudioCapture's interrupt ends the loop; a failed read is logged and the
                    // loop keeps going.
                    while(!Thread.interrupted()) {
                        if (StreamPublisher.this.audioMuted) {
                            // while muted, keep feeding the cleared buffer so the audio track stays continuous
                            StreamPublisher.this.encoder.onGetPcmFrame(StreamPublisher.this.pcmBuffer, StreamPublisher.this.pcmBuffer.length);

                            try {
                                // The 20 ms pause keeps silence from being pushed in a tight spin;
                                // an interrupt during the sleep also ends the loop.
                                Thread.sleep(20L);
                            } catch (InterruptedException ie) {
                                break;
                            }
                        } else {
                            try {
                                if (StreamPublisher.audioRecord != null) {
                                    int size = StreamPublisher.audioRecord.read(StreamPublisher.this.pcmBuffer, 0, StreamPublisher.this.pcmBuffer.length);
                                    // Only the bytes actually read are passed on; zero and the
                                    // negative error codes from AudioRecord.read are dropped.
                                    if (size > 0) {
                                        StreamPublisher.this.encoder.onGetPcmFrame(StreamPublisher.this.pcmBuffer, size);
                                    }
                                }
                            } catch (Throwable e) {
                                Log.error("SrsPublisher", e.getMessage(), e);
                            }
                        }
                    }

                }
            });
            this.recordThread.start();
        }

    }

    public void clearCameraCallback() {
        this.camera.openCamera((CameraController.OpenCallback)null);
    }

    public boolean startEncode() {
        // Video and audio threads start only if the encoder starts; a false return lets
        // startPublish schedule a retry.
        boolean encoderStartResult = this.encoder.start();
        Log.debug("SrsPublisher", "startEncode.encoderStartResult:"+encoderStartResult);

        if (!encoderStartResult) {
            return false;
        } else {
            this.startEncodeThread();
            this.startAudioCapture();
            return true;
        }
    }

    /**
     * This runs whether or not audio is muted, so the recorder and effects are released. The thread is
     * joined before the recorder is released, so no read hits a released recorder.
     */
    public void stopAudioCapture() {
        {
            if (this.recordThread != null) {
                this.recordThread.interrupt();

                try {
                    this.recordThread.join();
                } catch (InterruptedException ie) {
                    // If the wait itself is interrupted, the record thread is interrupted again
                    // and the field is cleared without waiting further.
                    this.recordThread.interrupt();
                }

                this.recordThread = null;
            }

            if (audioRecord != null) {
                try {
                    audioRecord.setRecordPositionUpdateListener((AudioRecord.OnRecordPositionUpdateListener)null);
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Throwable e) {
                    Log.error("SrsPublisher", e.getMessage(), e);
                }
            }

            if (echoCanceler != null) {
                try {
                    echoCanceler.setEnabled(false);
                    echoCanceler.release();
                    echoCanceler = null;
                } catch (Throwable e) {
                    Log.error("SrsPublisher", e.getMessage(), e);
                }
            }

            if (gainControl != null) {
                try {
                    gainControl.setEnabled(false);
                    gainControl.release();
                    gainControl = null;
                } catch (Throwable e) {
                    Log.error("SrsPublisher", e.getMessage(), e);
                }
            }

        }
    }

    public void pauseCamera() {
        this.camera.releaseCamera();
    }

    /**
     * Audio stops first, then the encode thread is joined, and only then the encoder is stopped,
     * so neither thread is feeding it when it stops.
     */
    public void stopEncode() {
        this.stopAudioCapture();
        this.stopEncodeThread();
        this.encoder.stop();
    }

    public void stopAll() {
        // Encoding is torn down only when an FLV muxer exists; the pending reconnect is cancelled
        // either way.
        if (this.flvMuxer != null) {
            this.stopEncode();
            this.flvMuxer.stop();
        }

        this.removeRetryCallback();
    }

    public void switchCamera() {
        // The encode thread is halted during the switch so no frame is encoded while the camera
        // changes. Once the new camera opens, the encoder learns the facing (0 selects the back
        // setting) and the thread restarts if the encoder is still enabled.
        if (this.encoder != null && this.encoder.isEnabled()) {
            this.stopEncodeThread();
        }

        this.camera.switchCamera(new CameraController.OpenCallback() {
            @Override
            public void onOpened() {
                if (StreamPublisher.this.encoder == null) {
                    return;
                }

                if (CameraController.getInstance().getFacing() == 0) {
                    StreamPublisher.this.encoder.setCameraBackFace();
                } else {
                    StreamPublisher.this.encoder.setCameraFrontFace();
                }

                if (StreamPublisher.this.encoder != null && StreamPublisher.this.encoder.isEnabled()) {
                    StreamPublisher.this.startEncodeThread();
                }

            }
        });
    }

    public void shutdown() {
        PreviewManager.getInstance().release();
        // Clearing the URL makes any queued or later reconnect return early.
        this.publishUrl = null;
        this.unregisterNetworkCallback();
        this.removeRetryCallback();
    }

    public final void unregisterNetworkCallback() {
        // Unregisters only if registerNetworkCallback actually registered.
        if (this.networkCallback != null && this.connectivityManager != null && Build.VERSION.SDK_INT >= 21) {
            this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
        }

    }

    public void setPreviewSize(int width, int height) {
        // The size is read back from CameraController after being set; that value, not the
        // arguments, goes to the encoder and sizes rgbaBuffer at 4 bytes per pixel.
        CameraController.getInstance().setPreviewSize2(width, height);
        int[] previewSize = new int[]{CameraController.getInstance().getPreviewWidth(), CameraController.getInstance().getPreviewHeight()};
        Log.info("SrsPublisher", "setPreviewResolution:" + previewSize[0] + "×" + previewSize[1]);
        this.encoder.setPreviewResolution(previewSize[0], previewSize[1]);
        this.rgbaBuffer = ByteBuffer.allocate(previewSize[0] * previewSize[1] * 4);
    }

    public void pauseMp4() {
        if (this.mp4Muxer != null) {
            this.mp4Muxer.pause();
        }

    }

    public final void registerNetworkCallback() {
        // Registers only once, while both fields are still null. Loss posts stopAll and
        // availability posts restartAfterNetworkLoss to the handler, moving that work onto the
        // handler's thread. A network already up at registration also triggers onAvailable; with
        // no URL yet, the restart only stops and returns.
        if (this.networkCallback == null && this.connectivityManager == null && Build.VERSION.SDK_INT >= 21) {
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Log.debug("SrsPublisher", "ConnectivityManager.onAvailable");
                    StreamPublisher.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StreamPublisher.this.restartAfterNetworkLoss();
                        }
                    });
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    StreamPublisher.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StreamPublisher.this.stopAll();
                        }
                    });
                }
            };
            NetworkRequest request = (new android.net.NetworkRequest.Builder()).build();
            this.connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
            this.connectivityManager.registerNetworkCallback(request, this.networkCallback);
        }

    }

    /**
     * Stops everything, drops any earlier retry and, if a URL was published, schedules one
     * republish 5000 ms later. For example, the link drops and returns 2 s later: stopAll runs on
     * loss, again on return, and publishing restarts 5 s after that. The URL is checked again when
     * the retry runs, since shutdown may have cleared it in the meantime.
     */
    public final void restartAfterNetworkLoss() {
        try {
            this.stopAll();
            if (this.handler != null) {
                this.handler.removeCallbacks(this.reconnectTask);
            }

            if (TextUtils.isEmpty(this.publishUrl)) {
                return;
            }

            this.handler.postDelayed(this.reconnectTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(StreamPublisher.this.publishUrl)) {
                            return;
                        }

                        // Calls openCamera without a callback before publishing to the same URL
                        // again.
                        StreamPublisher.this.setCameraCallback((CameraController.OpenCallback)null);
                        StreamPublisher.this.startPublish(StreamPublisher.this.publishUrl);
                    } catch (Throwable e) {
                        Log.error("SrsPublisher", e.getMessage(), e);
                    }

                }
            }, 5000L);
        } catch (Throwable e) {
            Log.error("SrsPublisher", e.getMessage(), e);
        }

    }

    public void stopEncodeThread() {
        // Cleared first so onFrame stops queuing; leftover frames are discarded, and the join
        // means no encoder call is still running when this returns.
        this.running = false;
        if (this.frameQueue != null) {
            this.frameQueue.clear();
        }

        if (this.rgbaBuffer != null) {
            ((Buffer) this.rgbaBuffer).clear();
        }

        if (this.encodeThread != null) {
            this.encodeThread.interrupt();
            try {
                this.encodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.encodeThread.interrupt();
            }
            this.encodeThread = null;
        }
    }

    /**
     * running becomes true only after the thread starts, so onFrame drops any frame that arrives
     * earlier.
     */
    public void startEncodeThread() {
        this.encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!Thread.interrupted()) {

                    // Drains every queued frame before waiting again.
                    while(!StreamPublisher.this.frameQueue.isEmpty()) {
                        IntBuffer frame = (IntBuffer)StreamPublisher.this.frameQueue.poll();
                        if (frame != null) {
                            // Each int pixel takes 4 bytes, so a 640×480 frame of 307,200 ints
                            // needs 1,228,800 bytes; a smaller buffer is replaced.
                            int size = frame.array().length * 4;
                            if (StreamPublisher.this.rgbaBuffer.limit() < size) {
                                StreamPublisher.this.rgbaBuffer = ByteBuffer.allocate(size);
                            }

                            // The int view writes from position 0, which is never advanced, in the
                            // buffer's default big-endian order, so each frame overwrites the last
                            // one in place in the backing array.
                            StreamPublisher.this.rgbaBuffer.asIntBuffer().put(frame.array());
                            StreamPublisher.this.tickFrameRate();
                            if (!StreamPublisher.this.rgbaPaused) {
                                // The encoder gets the whole backing array along with the
                                // encoder's preview size, not the frame's own size.
                                StreamPublisher.this.encoder.onGetRgbaFrame(StreamPublisher.this.rgbaBuffer.array(), StreamPublisher.this.encoder.getPreviewWidth(), StreamPublisher.this.encoder.getPreviewHeight());
                            }
                        }
                    }

                    synchronized(StreamPublisher.this.frameLock) {
                        try {
                            // notifyAll from onFrame ends the wait early; the 500 ms timeout picks
                            // up a frame queued between the drain and the wait.
                            StreamPublisher.this.frameLock.wait(500L);
                        } catch (InterruptedException ie) {
                            // Restoring the interrupt flag lets the outer loop's
                            // Thread.interrupted() check end the thread.
                            StreamPublisher.this.encodeThread.interrupt();
                        }
                    }
                }

            }
        });
        this.encodeThread.start();
        this.running = true;
    }

    public final void tickFrameRate() {
        // The first frame records the time in milliseconds; after that the count climbs to
        // SrsEncoder.VGOP and goes back to 0.
        if (this.frameCount == 0) {
            this.lastFrameTime = System.nanoTime() / 1000000L;
            ++this.frameCount;
        } else {
            ++this.frameCount;
            if (this.frameCount >= SrsEncoder.VGOP) {
                long currTime = System.nanoTime() / 1000000L;
                this.frameCount = 0;
            }
        }

    }

    public final void removeRetryCallback() {
        // Removes the republish scheduled by restartAfterNetworkLoss, if one exists.
        if (this.handler != null && this.reconnectTask != null) {
            this.handler.removeCallbacks(this.reconnectTask);
        }

    }

    public void setCameraCallback(CameraController.OpenCallback callback) {
        this.camera.openCamera(callback);
    }

    public void startPublish(String rtmpUrl) {
        // Does nothing without an FLV muxer. The URL is stored for reconnects before the muxer
        // starts and gets the encoder's output size.
        if (this.flvMuxer != null) {
            this.publishUrl = rtmpUrl;
            this.flvMuxer.start(rtmpUrl);
            this.flvMuxer.setVideoResolution(this.encoder.getOutputWidth(), this.encoder.getOutputHeight());
            if (!this.startEncode()) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StreamPublisher.this.startEncode();
                    }
                }, 3000L);
            }

        }
    }

    public int getPreviewHeight2() {
        return this.encoder.getPreviewHeight();
    }

    public int getPreviewWidth2() {
        return this.encoder.getPreviewWidth();
    }

    public void setOutputSize(int w, int h) {
        // A width not greater than the height counts as portrait: 720×1280 and a square size are
        // portrait, while 1280×720 is landscape.
        if (w <= h) {
            this.encoder.setPortraitResolution(w, h);
        } else {
            this.encoder.setLandscapeResolution(w, h);
        }

        Log.info("SrsPublisher", "setOutputResolution:" + w + "×" + h);
    }

    public void setScreenOrientation(Context context, int orientation) {
        // Orientation goes to both the camera controller and the encoder so they stay in step.
        CameraController.getInstance().setScreenOrientation(context, orientation);
        this.encoder.setScreenOrientation(orientation);
    }

    /**
     * Muting stops the recorder and swaps in a zero-filled buffer, so silence keeps flowing.
     * Unmuting restarts recording. With no recorder, unmuting starts capture if the encoder is running.
     */
    public void setAudioMuted(boolean muted) {
        if (audioRecord != null) {
            if (muted) {
                audioRecord.stop();
                this.pcmBuffer = new byte[4096];
            } else {
                audioRecord.startRecording();
            }
        }

        this.audioMuted = muted;
        // The recordThread check keeps unmuting from starting a second capture thread.
        if (!muted && audioRecord == null && this.recordThread == null && this.encoder != null && this.encoder.isEnabled()) {
            this.startAudioCapture();
        }
    }

    public void setFlvOutput(StreamSink streamSink) {
        // setFlvOutput and createEncoder each link the muxer and the encoder when the other
        // already exists, so either order works.
        this.flvMuxer = new SrsFlvMuxer(streamSink);
        if (this.encoder != null) {
            this.encoder.setFlvMuxer(this.flvMuxer);
        }

    }

    public void createEncoder(SrsEncodeHandler handler) {
        this.encoder = new SrsEncoder(handler);
        if (this.flvMuxer != null) {
            this.encoder.setFlvMuxer(this.flvMuxer);
        }

        if (this.mp4Muxer != null) {
            this.encoder.setMp4Muxer(this.mp4Muxer);
        }

    }

    /**
     * Frames are dropped unless the encode thread is running; notifyAll wakes its wait so the
     * frame is handled at once.
     */
    public void onFrame(IntBuffer frame) {
        if (this.running) {
            this.frameQueue.add(frame);
            synchronized(this.frameLock) {
                this.frameLock.notifyAll();
            }
        }

    }
}
