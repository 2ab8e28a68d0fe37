/*
 * Chooses what one conference video area shows: a remote or own member in the single VideoView, or
 * a local camera view (srsCameraView for the built-in camera, srsUVCCameraView for the external
 * one) placed inside rootLayout. setConf is the decision path; it reads conf and
 * controlPannel.cameraOn/cameraSource, and both a view-mode change and a "talking" notification
 * run it again. A notification is posted as message 1001 to messageHandler, which calls
 * controlPannel.setConf and then setConf on the handler's thread. setSrsCameraView has to run
 * before either show method so that clickListener is not null when it is attached.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.List;

import unnamed.AppEngine;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.StreamProtocol;

/**
 * initViews runs from the base constructor, before this class's field initializers, so the fields
 * it assigns (rootLayout, videoView) must keep no initializer or they would be reset afterwards.
 */
public class VideoPannel4 extends VideoPannelBase {
    /**
     * Parent into which the show methods move the camera views, and whose current size they use as
     * width and height.
     */
    public FrameLayout rootLayout;
    public VideoView videoView;

    public VideoPannel4(Context context) {
        super(context);
    }


    public VideoPannel4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VideoPannel4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the "talking" action, in any letter case, is handled here; others reach only the base
     * no-op.
     */
    @Override
    public void onNotify(String conferenceId, String action, List<ConfMember> list) {
        super.onNotify(conferenceId, action, list);
        if ("talking".equalsIgnoreCase(action)) {
            Log.a("xfc123","9");
            Log.a("xfc消息通知","讲话："+this.conf.speakerMobile+" 主: "+this.conf.mainMobile+" 分享: "+this.conf.shareMobile);
            // The list goes in msg.obj, but the handler re-applies the panel's current conf and
            // does not read it.
            Message msg = new Message();
            msg.what = 1001;
            msg.obj = list;
            messageHandler.sendMessage(msg);

        }
    }

    @Override
    public void initViews() {
        // Inflates with this panel as parent, so findViewById below searches the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel4, this);

        rootLayout = (FrameLayout) findViewById(R.id.video_pannel4_root);
        videoView = (VideoView) findViewById(R.id.videoView);
        AppEngine.getInstance().isShowMemberName();
        // The member name is made visible on every layout; the show methods set it visible again
        // after each switch.
        videoView.nameText.setVisibility(VISIBLE);
        ((FrameLayout.LayoutParams) videoView.nameText.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.dp1);
        ((FrameLayout.LayoutParams) videoView.nameText.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp1);
        videoView.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

        // Small head image: compact mode, with the same dimension used for width and height so it
        // stays square.
        videoView.memHead.headImage.compactMode = true;
        videoView.memHead.headImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.app_conf_videopannel4_head_w);
        videoView.memHead.headImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.app_conf_videopannel4_head_w);

        TextView memoView = (TextView) findViewById(R.id.memo);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        Log.g("------------------VideoPannel2.onDestroy");
        // Throwable is caught so stopping the player can never throw out of teardown.
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.a(e);
        }
    }

    @Override
    public void onStop() {
        Log.g("------------------VideoPannel2.onStop");
        // Same guarded stop as onDestroy, so stopping and destroying may each stop the player.
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.a(e);
        }
    }


    /**
     * Despite its parameter name, setConf passes a stream URL here; the player opens only when
     * canPlayUrl accepts it.
     */
    private void setCameraOpen(String mobile) {
        if (videoView.canPlayUrl(mobile)) {
            videoView.setCameraOpen(mobile);
        }
    }

    /**
     * Returns false without calling super, so no child gets any touch, and the parent is told the
     * event was not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void release() {

    }


    /**
     * Copied from rootLayout's size each time a camera is shown; both stay 0 until then, and also
     * if rootLayout has not been laid out yet.
     */
    public int width, height;
    public FrameLayout.LayoutParams rootLayoutParams;


    /**
     * Makes the built-in camera view a square with side equal to width, for example 720 by 720
     * when width is 720. Nothing changes while the view is not a child of rootLayout, and the
     * params are written only when a side differs.
     */
    public final void adjustSrsCameraLayout() {
        int size = width;
        if (srsCameraView != null) {
            ViewParent cameraViewParent = srsCameraView.getParent();
            if (cameraViewParent != null && cameraViewParent == rootLayout) {
                if (srsCameraView.getLayoutParams().height != size
                        || srsCameraView.getLayoutParams().width != size) {
                    srsCameraView.getLayoutParams().height = size;
                    srsCameraView.getLayoutParams().width = size;
                }
            }
        }
    }


    /**
     * Sizes the external camera view to width by a 16:9 height. The division runs before the
     * multiply, so width 1080 gives 1080 / 16 = 67, then 67 * 9 = 603 rather than 607.5. Nothing
     * changes while the view is not in rootLayout.
     */
    public final void adjustUVCCameraLayout() {
        int width4UVC = width;
        int height4UVC = width4UVC / 16 * 9;
        if (srsUVCCameraView != null) {
            ViewParent uvcCameraViewParent = srsUVCCameraView.getParent();
            if (uvcCameraViewParent != null && uvcCameraViewParent == rootLayout) {
                if (srsUVCCameraView.getLayoutParams().height != height4UVC
                        || srsUVCCameraView.getLayoutParams().width != width4UVC) {
                    srsUVCCameraView.getLayoutParams().height = height4UVC;
                    srsUVCCameraView.getLayoutParams().width = width4UVC;
                }
            }
        }
    }

    /**
     * Shrinks the built-in camera to 1 by 1 pixel instead of removing it, so it stays a child of
     * rootLayout; it is left alone when it has another parent or none.
     */
    public final void hideSrsCamera() {
        if (srsCameraView != null) {
            ViewParent cameraViewParent = srsCameraView.getParent();
            if (cameraViewParent != null) {
                if (cameraViewParent == rootLayout) {
                    if (srsCameraView.getLayoutParams().height != 1
                            || srsCameraView.getLayoutParams().width != 1) {
                        srsCameraView.getLayoutParams().height = 1;
                        srsCameraView.getLayoutParams().width = 1;
                    }
                }
            }
        }
    }


    /**
     * Puts the external camera in place of the VideoView: the avatar is hidden, the player stopped
     * and the built-in camera removed from rootLayout.
     */
    public final void showUVCCamera() {
        videoView.hideAvatar();
        videoView.stopPlayer();
        if (srsCameraView != null) {
            ViewParent cameraViewParent = srsCameraView.getParent();
            if (cameraViewParent != null) {
                if (cameraViewParent == rootLayout) {
                    rootLayout.removeView(srsCameraView);
                }
            }
        }

        if (srsUVCCameraView != null) {
            ViewParent cameraViewParent = srsUVCCameraView.getParent();
            // Layout params span the whole rootLayout and are centered, but they apply only when
            // the view is newly added; adjustUVCCameraLayout then sets the 16:9 size either way.
            width = rootLayout.getWidth();
            height = rootLayout.getHeight();
            rootLayoutParams = new FrameLayout.LayoutParams(width, height);
            rootLayoutParams.gravity = Gravity.CENTER;
            if (cameraViewParent != null) {
                // A view can have only one parent, so it is taken out of any other parent before
                // being added; if it is already in rootLayout it stays where it is.
                if (cameraViewParent != rootLayout) {
                    ((ViewGroup) cameraViewParent).removeView(srsUVCCameraView);
                    rootLayout.addView(srsUVCCameraView, rootLayoutParams);
                }
            } else {
                rootLayout.addView(srsUVCCameraView, rootLayoutParams);
            }
            adjustUVCCameraLayout();
            srsUVCCameraView.setOnClickListener(clickListener);
        }

    }


    /**
     * Mirror of showUVCCamera for the built-in camera: the external camera leaves rootLayout and
     * the built-in one is added and made square by adjustSrsCameraLayout.
     */
    public final void showSrsCamera() {
        videoView.hideAvatar();
        videoView.stopPlayer();
        if (srsUVCCameraView != null) {
            ViewParent cameraViewParent = srsUVCCameraView.getParent();
            if (cameraViewParent != null) {
                if (cameraViewParent == rootLayout) {
                    rootLayout.removeView(srsUVCCameraView);
                }
            }
        }

        if (srsCameraView != null) {
            ViewParent cameraViewParent = srsCameraView.getParent();
            width = rootLayout.getWidth();
            height = rootLayout.getHeight();
            rootLayoutParams = new FrameLayout.LayoutParams(width, height);
            rootLayoutParams.gravity = Gravity.CENTER;
            if (cameraViewParent != null) {
                if (cameraViewParent != rootLayout) {
                    ((ViewGroup) cameraViewParent).removeView(srsCameraView);
                    rootLayout.addView(srsCameraView, rootLayoutParams);
                }
            } else {
                rootLayout.addView(srsCameraView, rootLayoutParams);
            }
            adjustSrsCameraLayout();
            srsCameraView.setOnClickListener(clickListener);
            // Puts a SurfaceView's surface above other surfaces in the window, and bringToFront
            // below makes it the last child drawn in rootLayout.
            if (srsCameraView instanceof SurfaceView) {
                ((SurfaceView) srsCameraView).setZOrderMediaOverlay(true);
            }
            srsCameraView.bringToFront();
        }

    }

    /**
     * Reloads the main member only when the view shows someone else or a default head, so a live
     * stream of the same member is not restarted; conf.mainMobile must not be null.
     */
    public final void showMobileVideo() {
        if (!conf.mainMobile.equals(videoView.mobile) || videoView.defaultHead) {
            videoView.setMobile(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(VISIBLE);
    }

    /**
     * Opposite check to showMobileVideo: it switches to the default head only when another member,
     * or a non-default view, is showing.
     */
    public final void showMobileDefaultHead() {
        if (!conf.mainMobile.equals(videoView.mobile) || !videoView.defaultHead) {
            videoView.setMobileDefaultHead(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(VISIBLE);
    }


    /**
     * Moves the view to the current speaker; setMobile always runs, even when the speaker is
     * already shown.
     */
    public final void switchToMobile() {
        videoView.mobile = conf.speakerMobile;
        videoView.setMobile(conf.findMember(videoView.mobile));
        videoView.nameText.setVisibility(VISIBLE);
    }

    public final void reloadMobile() {
        videoView.setMobile(conf.findMember(videoView.mobile));
        videoView.nameText.setVisibility(VISIBLE);
    }

    /**
     * Main decision path. It picks the stream protocol, fills an empty main number with the bound
     * number, then chooses the content by share mode, the preference to show oneself, who is
     * speaking and the camera state.
     */
    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);
        // Rtmp when canJoinMore is true, otherwise WebRtc; a speaker who needs Rtmp can switch it
        // later in this method.
        if (this.conf.canJoinMore()) {
            videoView.setVideoType(StreamProtocol.Rtmp);
        } else {
            videoView.setVideoType(StreamProtocol.WebRtc);
        }
        videoView.resumePlayer();

        Log.a("xfcSetConf", "Video:" + videoView.mobile + "   MainMoble:" + conf.mainMobile);

        // Empty main and view numbers both fall back to this device's bound number, so the equals
        // calls below have a value to compare.
        if (TextUtils.isEmpty(conf.mainMobile)) {
            conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
        }
        if (TextUtils.isEmpty(videoView.mobile)) {
            videoView.mobile = AccountData.getInstance().getBindphonenumber();
        }
        // A view that shows someone other than the speaker stops its stream before the content is
        // chosen again.
        if (!TextUtils.isEmpty(videoView.mobile) && !videoView.mobile.equals(conf.speakerMobile)) {
            videoView.stopPlayer();
        }

        // 如果主屏幕手机号没在会议中，则缺省设为本人手机号。
        ConfMember firstMember = conf.findMember(conf.mainMobile);
        // A main member who is not in the conference or is offline is replaced by the bound
        // number; if that number is also missing or offline, the last else branch shows a default
        // head.
        if (firstMember == null || !firstMember.isOnline()) {
            conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
        }

        ConfMember mainMember = conf.findMember(conf.mainMobile);
        if (mainMember != null && mainMember.isOnline()) {
            // In share mode the main number is the sharer, so the first check asks whether the
            // sharer is this device.
            if (conf.isShareMode()) {
                if (mainMember.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                    // 分享者是我,而且我已开启了摄像头,而且相机的来源是系统摄像头,则用SRS显示摄像头。
                    // 分享者是我，而且我已开启了摄像头,而且相机的来源是外接摄像头,则用SRS显示USB摄像头。
                    if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM.equals(this.controlPannel.cameraSource)) {
                        showSrsCamera();
                    } else if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG.equals(this.controlPannel.cameraSource)) {
                        showUVCCamera();
                    } else {
                        // Camera off or with another source: the member is shown and the stream
                        // stopped at once, leaving a still view.
                        showMobileVideo();
                        videoView.stopPlayer();
                    }
                } else {

                    // With the show-myself preference on, the own camera or own avatar is shown
                    // whoever else is speaking.
                    if (MyApplication.getInstance().mPreferencesMan.isShowMyself()) {
                        if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM.equals(this.controlPannel.cameraSource)) {
                            showSrsCamera();
                        } else if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG.equals(this.controlPannel.cameraSource)) {
                            showUVCCamera();
                        } else {
                            // Own number is set first because reloadMobile loads whatever number
                            // the view already holds.
                            videoView.mobile = AccountData.getInstance().getBindphonenumber();
                            reloadMobile();
                            videoView.showAvatar();
                            videoView.stopPlayer();
                            hideSrsCamera();
                        }
                    } else {
                        // A speaker who exists and is not the sharer takes the view; otherwise the
                        // lastMobile branch below decides.
                        if (!TextUtils.isEmpty(conf.speakerMobile)
                                && !conf.speakerMobile.equals(conf.shareMobile)) {
                            if (conf.speakerMobile.equals(AccountData.getInstance().getBindphonenumber())) {
                                // 分享者不是我
                                // 我是发言者，而且我已开启了摄像头,而且相机的来源是系统摄像头,则用SRS显示摄像头。
                                // 我是发言者，而且我已开启了摄像头,而且相机的来源是外接摄像头,则用SRS显示USB摄像头。
                                if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM.equals(this.controlPannel.cameraSource)) {
                                    showSrsCamera();
                                    ConfMember m = conf.findMember(AccountData.getInstance().getBindphonenumber());
                                    // The built-in camera view has no name text, so the
                                    // VideoView's label is set to the own display name by hand.
                                    videoView.nameText.setVisibility(VISIBLE);
                                    videoView.nameText.setText(m.getDisplayName());
                                } else if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG.equals(this.controlPannel.cameraSource)) {
                                    showUVCCamera();
                                } else {
                                    switchToMobile();
                                    videoView.showAvatar();
                                    videoView.stopPlayer();
                                    hideSrsCamera();
                                }
                            } else {
                                // 我不是发言者
                                ConfMember speakerMember = conf.findMember(conf.speakerMobile);
                                // 别人是发言者，则显示别人的视频。
                                if (conf.isLiveMember(speakerMember)) {
                                    switchToMobile();
                                    // Switches to Rtmp when the member reports it needs Rtmp for
                                    // the current type, then opens the URL that matches the
                                    // protocol now in use.
                                    if (speakerMember.needsRtmp(videoView.getVideoType())) {
                                        videoView.setVideoType(StreamProtocol.Rtmp);
                                    }
                                    setCameraOpen(videoView.isRtmp() ? speakerMember.getRtmpUrl() : speakerMember.getWebRtcUrl());
                                    videoView.setScaleEnabled(false);
                                    hideSrsCamera();
                                    // The external camera is removed, not shrunk, so it cannot
                                    // cover the remote video.
                                    if (srsUVCCameraView != null && srsUVCCameraView.getParent() == rootLayout) {
                                        rootLayout.removeView(srsUVCCameraView);
                                    }
                                } else {
                                    switchToMobile();
                                    videoView.showAvatar();
                                    videoView.stopPlayer();
                                    hideSrsCamera();
                                }
                            }
                        } else {
                            // Own camera or avatar is shown when the last number is this device or
                            // empty; for any other last number no branch runs and the view keeps
                            // its content.
                            if (conf.lastMobile.equals(AccountData.getInstance().getBindphonenumber())
                                || TextUtils.isEmpty(conf.lastMobile)) {
                                if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM.equals(this.controlPannel.cameraSource)) {
                                    showSrsCamera();
                                } else if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG.equals(this.controlPannel.cameraSource)) {
                                    showUVCCamera();
                                } else {
                                    videoView.mobile = AccountData.getInstance().getBindphonenumber();
                                    reloadMobile();
                                    videoView.showAvatar();
                                    videoView.stopPlayer();
                                    hideSrsCamera();
                                }
                            }
                        }
                    }

                }
            } else {
                // 非分享模式，尝试显示自己
                if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM.equals(this.controlPannel.cameraSource)) {
                    showSrsCamera();
                } else if (this.controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG.equals(this.controlPannel.cameraSource)) {
                    showUVCCamera();
                } else {
                    videoView.mobile = AccountData.getInstance().getBindphonenumber();
                    reloadMobile();
                    videoView.showAvatar();
                    videoView.stopPlayer();
                }
            }

        } else {
            // 尝试显示自己
            showMobileDefaultHead();
            videoView.resetToAvatar();
            videoView.stopPlayer();
            hideSrsCamera();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this panel, so
     * notifications are handled on that thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                Log.a("xfc消息循环","讲话："+conf.speakerMobile+" 主: "+conf.mainMobile+" 分享: "+conf.shareMobile);
                // Runs before this panel's setConf, which reads controlPannel.cameraOn and
                // cameraSource.
                controlPannel.setConf(conf);
                setConf(conf);
            }
        }
    };

    @Override
    public void setConfWhileChangeViewMode(ConfData conf) {
        // The base stores conf and counts the mode change; setConf then redraws with the same
        // conf.
        super.setConfWhileChangeViewMode(conf);
        setConf(conf);
    }

    /**
     * Attached to each camera view when it is shown; it stays null until setSrsCameraView creates
     * it.
     */
    public View.OnClickListener clickListener;

    @Override
    public void setSrsCameraView(View srsCameraView) {
        super.setSrsCameraView(srsCameraView);
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (longClickHandler != null) {
                    longClickHandler.onMemberLongClick(AccountData.getInstance().getBindphonenumber());
                }
                return false;
            }
        };

        // Reports this device's bound number, not the shown member's. clickHandler is checked at
        // click time, so it may be set after this listener.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (clickHandler != null) {
                    clickHandler.onMemberClick(AccountData.getInstance().getBindphonenumber());
                }
            }
        };
    }

}
