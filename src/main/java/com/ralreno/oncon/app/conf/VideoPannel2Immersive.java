/*
 * An immersive variant of the single-tile conference panel, using the same layout and preview
 * placement. It differs in how it picks the main member: it prefers another online member over the
 * account itself. It also differs in what it shows: grid mode shows only avatars, in share mode a
 * preference decides which remote members may play, and the name label is visible except between
 * onResume and the next head update. It also receives conference notifications in onNotify and
 * re-runs controlPannel.setConf and setConf through messageHandler, which processes them on the
 * thread that created the panel. initViews must run before setConf, and setSrsCameraView before a
 * preview is placed, for the same reasons as in the non-immersive panel.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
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
 * 沉浸式 view
 */
public class VideoPannel2Immersive extends VideoPannelBase {
    /**
     * The main tile; its mobile field is both what is shown and an input to choosing the next main
     * member in setConf.
     */
    public VideoView videoView;
    public FrameLayout rootLayout;
    public TextView memoView;
    public FrameLayout.LayoutParams centerLayoutParams;
    /**
     * Null until setSrsCameraView runs; a preview placed earlier gets a null listener.
     */
    public View.OnClickListener cameraClickListener;
    public int screenWidth;

    public VideoPannel2Immersive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPannel2Immersive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel2Immersive(Context context) {
        super(context);
    }

    /**
     * Unlike the non-immersive panel, the name label is shown on every head refresh, which also
     * undoes the hiding done in onResume.
     */
    public final void updateMobileHead() {
        if (!conf.mainMobile.equals(videoView.mobile) || videoView.defaultHead) {
            videoView.setMobile(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(VISIBLE);
    }


    public final void updateMobileDefaultHead() {
        if (!conf.mainMobile.equals(videoView.mobile) || !videoView.defaultHead) {
            videoView.setMobileDefaultHead(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(VISIBLE);
    }


    private void setCameraOpen(String url) {
        if (videoView.canPlayUrl(url)) {
            videoView.setCameraOpen(url);
        }
    }

    @Override
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.app_conf_video_pannel2, this);
        rootLayout = (FrameLayout) findViewById(R.id.video_pannel2_root);
        // Same layout as the non-immersive panel, but bound to the videoView1 child.
        videoView = (VideoView) findViewById(R.id.videoView1);

        AppEngine.getInstance().initImSession();


        // Returning false leaves the long press unconsumed; the number reported is whatever
        // setConf last loaded into the tile.
        videoView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickHandler != null) {
                    longClickHandler.onMemberLongClick(videoView.mobile);
                }
                return false;
            }
        });

        videoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.debug("debugtag", "videoView");
                if (clickHandler != null) {
                    clickHandler.onMemberClick(videoView.mobile);
                }
            }
        });


        videoView.memHead.showBorder = true;
        videoView.memHead.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp80);
        videoView.memHead.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp80);

        memoView = (TextView) findViewById(R.id.memo);

        //计算控件应该有的宽度，即屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Example: a 720 px wide display gives a 720 x 720 centered square for a newly placed
        // preview.
        screenWidth = displayMetrics.widthPixels;
        centerLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        centerLayoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public void onResume() {
        // Hidden here, but the next setConf makes it visible again through updateMobileHead or
        // updateMobileDefaultHead.
        videoView.nameText.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // Shows the label again directly, without waiting for the next setConf call.
        videoView.nameText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        Log.print("------------------VideoPannel2.onDestroy");
        // Failures while stopping playback are logged so teardown continues; onStop below does the
        // same.
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onStop() {
        Log.print("------------------VideoPannel2.onStop");
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Sizes srsCameraView as a full-width square only while rootLayout is its parent, writing
     * params only when they differ.
     */
    public final void fitSmallViewSquare() {
        int videoViewWidth = screenWidth;
        int videoViewHeight = videoViewWidth;
        if (srsCameraView != null) {
            ViewParent viewParent = srsCameraView.getParent();
            if (viewParent != null && viewParent == rootLayout) {
                if (srsCameraView.getLayoutParams().height != videoViewHeight
                        || srsCameraView.getLayoutParams().width != videoViewWidth) {
                    srsCameraView.getLayoutParams().height = videoViewHeight;
                    srsCameraView.getLayoutParams().width = videoViewWidth;
                }
            }
        }
    }

    public final void fitVideoViewAspect() {
        int videoViewWidth = screenWidth;
        // Here 720 / 16 = 45 and 45 * 9 = 405, which is exact; widths that are not multiples of 16
        // are rounded down, for example 1080 gives 603.
        int videoViewHeight = videoViewWidth / 16 * 9;
        if (srsUVCCameraView != null) {
            ViewParent viewParent = srsUVCCameraView.getParent();
            if (viewParent != null && viewParent == rootLayout) {
                if (srsUVCCameraView.getLayoutParams().height != videoViewHeight
                        || srsUVCCameraView.getLayoutParams().width != videoViewWidth) {
                    srsUVCCameraView.getLayoutParams().height = videoViewHeight;
                    srsUVCCameraView.getLayoutParams().width = videoViewWidth;
                }
            }
        }
    }

    /**
     * Shrinks only srsCameraView to 1 x 1 px while it stays attached to rootLayout; the UVC
     * preview is not touched by this method.
     */
    public final void hideSmallView() {
        if (srsCameraView != null) {
            ViewParent viewParent = srsCameraView.getParent();
            if (viewParent != null && viewParent == rootLayout) {
                if (srsCameraView.getLayoutParams().height != 1
                        || srsCameraView.getLayoutParams().width != 1) {
                    srsCameraView.getLayoutParams().height = 1;
                    srsCameraView.getLayoutParams().width = 1;
                }
            }
        }
    }

    /**
     * Each call re-derives the main member and then takes one display branch; the notification
     * handler calls it again after every change.
     */
    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);
        memoView.setText("");

        videoView.setVideoType(conf.canJoinMore() ? StreamProtocol.Rtmp : StreamProtocol.WebRtc);
        // A new main member is chosen when none is set, or when the tile already shows the
        // account's own number as main outside share mode. The loop takes the first online member
        // that is not this account; for example, with online members [own, B, C] it takes B. If
        // every online member is this account, mainMobile stays as it was, and with no online
        // members it becomes the own number.
        if (TextUtils.isEmpty(conf.mainMobile)
                || (videoView.mobile.equals(AccountData.getInstance().getBindphonenumber())
                && videoView.mobile.equals(conf.mainMobile) && !conf.isShareMode())) {
            if (conf.getOnlineMembers().size() >= 1) {
                for (ConfMember confMember : conf.getOnlineMembers()) {
                    if (!confMember.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                        conf.setMainMobile(confMember.mobile);
                        break;
                    }
                }
            } else {
                conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
            }
        }
        // The current stream keeps running if the tile already shows the new main member, if the
        // main member is this account, or while this account is sharing; otherwise it stops.
        if (!TextUtils.isEmpty(videoView.mobile)) {
            if (videoView.mobile.equals(conf.mainMobile)
                    || conf.mainMobile.equals(AccountData.getInstance().getBindphonenumber())
                    || controlPannel.sharing) {
            } else {
                videoView.stopPlayer();
            }
        }
        // Outside sharing, the own number does not stay main: it is replaced by the member already
        // on the tile, and the validity check below decides whether that member holds or the own
        // number returns.
        if (conf.mainMobile.equals(AccountData.getInstance().getBindphonenumber()) && !controlPannel.sharing) {
            conf.setMainMobile(videoView.mobile);
        }
        ConfMember mainMem = conf.findMember(conf.mainMobile);
        //如果主屏的小伙伴数据无效或者主屏的小伙伴没有在与会列表中，则切到默认的主视频窗口
        if (null == mainMem || !mainMem.isValid()) {
            conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
        }

        ConfMember member = conf.findMember(conf.mainMobile);

        // Main member missing or invalid even after the fallback: the tile shows the default head
        // and the player stops.
        if (null == member || !member.isValid()) {
            updateMobileDefaultHead();
            videoView.resetToAvatar();
            videoView.stopPlayer();
            hideSmallView();
        } else {
            // Grid mode shows only the main member's avatar with the player stopped; neither
            // preview is moved or resized here.
            if (conf.isGridMode()) {
                updateMobileHead();
                videoView.resetToAvatar();
                videoView.stopPlayer();
            } else {
                // Own number as main: sharing shows the sharing placeholder, and otherwise the
                // camera source picks a preview. Unlike the non-immersive panel, these branches do
                // not shrink the previews.
                if (member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                    if (controlPannel.sharing) {
                        updateMobileHead();
                        videoView.showSharing();
                        videoView.stopPlayer();
                    } else {
                        if (controlPannel.cameraOn && ControlPannelBase.CameraSource.SYSTEM == controlPannel.cameraSource) {
                            videoView.hideAvatar();
                            videoView.stopPlayer();
                            if (null != srsUVCCameraView) {
                                ViewParent viewParent = srsUVCCameraView.getParent();
                                if (null != viewParent) {
                                    FrameLayout parent = rootLayout;
                                    if (viewParent == parent) {
                                        parent.removeView(srsUVCCameraView);
                                    }
                                }
                            }
                            if (null != srsCameraView) {
                                ViewParent viewParent = srsCameraView.getParent();
                                if (null != viewParent) {
                                    if (viewParent != rootLayout) {
                                        ((ViewGroup) viewParent).removeView(srsCameraView);
                                        rootLayout.addView(srsCameraView, centerLayoutParams);
                                    }
                                } else {
                                    rootLayout.addView(srsCameraView, centerLayoutParams);
                                }
                                fitSmallViewSquare();
                                srsCameraView.setOnClickListener(cameraClickListener);
                            }
                            // The head is refreshed after the preview is placed, so the name label
                            // becomes visible on top of it.
                            updateMobileHead();
                        } else {
                            // THIRD_ALPHALONG swaps the roles of the two previews: srsCameraView
                            // leaves rootLayout and the UVC preview is placed and sized 16:9.
                            if (controlPannel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG == controlPannel.cameraSource) {
                                videoView.hideAvatar();
                                videoView.stopPlayer();
                                if (null != srsCameraView) {
                                    ViewParent viewParent = srsCameraView.getParent();
                                    if (null != viewParent) {
                                        FrameLayout parent = rootLayout;
                                        if (viewParent == parent) {
                                            parent.removeView(srsCameraView);
                                        }
                                    }
                                }
                                if (null != srsUVCCameraView) {
                                    ViewParent viewParent = srsUVCCameraView.getParent();
                                    if (null != viewParent) {
                                        if (viewParent != rootLayout) {
                                            ((ViewGroup) viewParent).removeView(srsUVCCameraView);
                                            rootLayout.addView(srsUVCCameraView, centerLayoutParams);
                                        }
                                    } else {
                                        rootLayout.addView(srsUVCCameraView, centerLayoutParams);
                                    }
                                    fitVideoViewAspect();
                                    srsUVCCameraView.setOnClickListener(cameraClickListener);
                                }
                            } else {
                                updateMobileHead();
                                videoView.showAvatar();
                                videoView.stopPlayer();
                            }
                        }
                    }
                } else {
                    // The type may be raised to RTMP for this member; the next setConf resets it.
                    if (member.needsRtmp(videoView.getVideoType())) {
                        videoView.setVideoType(StreamProtocol.Rtmp);
                    }
                    // Uses the getFfRtmpUrl and getFfWebRtcUrl URLs, chosen after the protocol is
                    // settled.
                    String url = videoView.isRtmp() ? member.getFfRtmpUrl() : member.getFfWebRtcUrl();
                    if (conf.isShareMode()) {
                        // With the show-all preference off, only the sharing member is updated;
                        // any other main member in share mode leaves the tile unchanged during
                        // this call.
                        if (!MyApplication.getInstance().mPreferencesMan.isShowAllShareVideo()) {
                            if (member.mobile.equals(conf.shareMobile)) {
                                updateMobileHead();
                                if (member.hasVideo()) {
                                    setCameraOpen(url);
                                    videoView.setScaleEnabled(true);
                                } else {
                                    videoView.showAvatar();
                                    videoView.stopPlayer();
                                    memoView.setText(R.string.app_conf_share_live_url_not_found);
                                }
                                hideSmallView();
                            }
                        } else {
                            // With the preference on, any remote main member is treated like the
                            // sharing member: it plays with scaling, or shows the avatar and
                            // notice when it has no video.
                            updateMobileHead();
                            if (member.hasVideo()) {
                                setCameraOpen(url);
                                videoView.setScaleEnabled(true);
                            } else {
                                videoView.showAvatar();
                                videoView.stopPlayer();
                                memoView.setText(R.string.app_conf_share_live_url_not_found);
                            }
                            hideSmallView();
                        }
                    } else {
                        // Outside share mode, only live members play (without scaling); others
                        // show their avatar.
                        if (conf.isLiveMember(member)) {
                            updateMobileHead();
                            setCameraOpen(url);
                            videoView.setScaleEnabled(false);
                            hideSmallView();
                        } else {
                            updateMobileHead();
                            videoView.showAvatar();
                            videoView.stopPlayer();
                            hideSmallView();
                        }
                    }
                }
            }
        }


    }

    @Override
    public void setConfWhileChangeViewMode(ConfData conf) {
        super.setConfWhileChangeViewMode(conf);
        // The base handling runs first, then a full re-evaluation through setConf.
        setConf(conf);
    }

    @Override
    public void setSrsCameraView(View view) {
        super.setSrsCameraView(view);
        OnLongClickListener cameraLongClickListener = null;
        cameraLongClickListener = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickHandler != null) {
                    longClickHandler.onMemberLongClick(AccountData.getInstance().getBindphonenumber());
                }
                return false;
            }
        };
        // Reports the account's own number because the preview shows the local camera; setConf
        // attaches it to whichever preview it places.
        cameraClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.debug("debugtag", "cameraOnClickListener");
                if (clickHandler != null) {
                    clickHandler.onMemberClick(AccountData.getInstance().getBindphonenumber());
                }
            }
        };
    }

    /**
     * Every message re-syncs controlPannel and then this panel from the shared conf. msg.obj is
     * read only for leave events.
     */
    public Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<ConfMember> members = (List<ConfMember>) msg.obj;
            switch (msg.what) {
                case SpeekerChangeMsg:
                    controlPannel.setConf(conf);
                    setConf(conf);
                    break;
                case MemberStatusChangedMsg:
                    // For a leave event, the speaker is cleared if it left; the re-sync runs once
                    // per listed member, so an empty list triggers none.
                    for (ConfMember confMember : members) {
                        if (confMember.mobile.equals(conf.speakerMobile)) {
                            conf.speakerMobile = "";
                        }
                        controlPannel.setConf(conf);
                        setConf(conf);
                    }
                    break;
                case addMem:
                    controlPannel.setConf(conf);
                    setConf(conf);
                    break;
            }
        }
    };

    /**
     * Base handling runs first. "talking" is matched ignoring case, while the member events must
     * match exactly. A talking event is dropped when the current speaker is this account, and
     * other types post nothing.
     */
    @Override
    public void onNotify(String account, String type, List<ConfMember> members) {
        super.onNotify(account, type, members);
        if ("talking".equalsIgnoreCase(type)) {
            if (!conf.speakerMobile.equals(AccountData.getInstance().getBindphonenumber())) {
                Message message = new Message();
                message.what = SpeekerChangeMsg;
                message.obj = members;
                messageHandler.sendMessage(message);
            }
        } else if ("addMem".equals(type)) {
            Message message = new Message();
            message.what = addMem;
            message.obj = members;
            messageHandler.sendMessage(message);
        } else if ("leaveMem".equals(type)) {
            Message message = new Message();
            message.what = MemberStatusChangedMsg;
            message.obj = members;
            messageHandler.sendMessage(message);

        }
    }

    /**
     * The message codes shared by onNotify and messageHandler; each distinct value selects one
     * switch case.
     */
    private final int SpeekerChangeMsg = 1001;
    private final int MemberStatusChangedMsg = 1002;
    private final int addMem = 1003;
}
