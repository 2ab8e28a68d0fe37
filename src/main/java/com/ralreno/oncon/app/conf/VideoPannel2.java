/*
 * Shows one conference member at a time in a single VideoView and decides, from the conference
 * state, whether that tile plays a remote stream, shows an avatar or sharing placeholder, or is
 * covered by the local camera preview. setConf is the central entry point. It settles which member
 * is main, falling back to the account's own bound number, and picks RTMP or WebRTC. It then takes
 * exactly one branch that refreshes the head, starts or stops the player, and either moves
 * srsCameraView or srsUVCCameraView into rootLayout or shrinks them with hideSmallView. initViews
 * must run before setConf, because setConf uses the videoView, memoView, screenWidth and
 * centerLayoutParams that initViews fills in; setSrsCameraView supplies the cameraClickListener
 * that setConf attaches to a placed preview.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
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
import com.ralreno.oncon.data.AccountData;

import unnamed.AppEngine;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.StreamProtocol;

public class VideoPannel2 extends VideoPannelBase {
    /**
     * The single main tile; its mobile field records the member it currently shows and is compared
     * with conf.mainMobile so an unchanged main member is not reloaded.
     */
    public VideoView videoView;
    public FrameLayout rootLayout;
    public TextView memoView;
    /**
     * A centered screenWidth by screenWidth square, used only when a preview is first added to
     * rootLayout; fitSmallViewSquare and fitVideoViewAspect adjust the size afterwards.
     */
    public FrameLayout.LayoutParams centerLayoutParams;
    /**
     * Null until setSrsCameraView runs; setConf passes it to setOnClickListener on a placed
     * preview, so before that call the preview gets no click listener.
     */
    public View.OnClickListener cameraClickListener;
    /**
     * Display width in pixels, captured once in initViews, and the base for every preview size
     * computed in this class.
     */
    public int screenWidth;

    /**
     * Reloads the tile only when the main member changed or the tile still shows the default head,
     * so repeated setConf calls for the same member keep the loaded head; the name label is hidden
     * in this panel either way.
     */
    public final void updateMobileHead() {
        if (!conf.mainMobile.equals(videoView.mobile) || videoView.defaultHead) {
            videoView.setMobile(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(GONE);
    }


    /**
     * Counterpart of updateMobileHead: switches to the default head unless the tile already shows
     * the default head for the same number.
     */
    public final void updateMobileDefaultHead() {
        if (!conf.mainMobile.equals(videoView.mobile) || !videoView.defaultHead) {
            videoView.setMobileDefaultHead(conf.findMember(conf.mainMobile));
        }
        videoView.nameText.setVisibility(GONE);
    }

    public VideoPannel2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPannel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Hands the URL to the player only if videoView.canPlayUrl accepts it; otherwise the tile
     * keeps what updateMobileHead last set.
     */
    private void setCameraOpen(String url) {
        if (videoView.canPlayUrl(url)) {
            videoView.setCameraOpen(url);
        }
    }

    @Override
    public void initViews() {
        // Inflated into this panel itself, so the findViewById calls below resolve children of
        // this panel.
        LayoutInflater.from(getContext()).inflate(
                R.layout.app_conf_video_pannel2, this);
        rootLayout = (FrameLayout) findViewById(R.id.video_pannel2_root);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.videoRoot.setBackgroundColor(getResources().getColor(R.color.app_conf_bg));

        AppEngine.getInstance().initImSession();

        // Reports videoView.mobile as it is at click time, which is whichever member setConf last
        // loaded; returning false leaves the long press unconsumed.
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
                if (clickHandler != null) {
                    clickHandler.onMemberClick(videoView.mobile);
                }
            }
        });

        // Hidden from the start; both head-update methods keep it hidden afterwards.
        videoView.nameText.setVisibility(GONE);

        videoView.memHead.showBorder = true;
        // The head is forced to an 80dp square regardless of what the layout declares.
        videoView.memHead.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp80);
        videoView.memHead.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp80);

        memoView = (TextView) findViewById(R.id.memo);

        //计算控件应该有的宽度，即屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Example: a 1080 px wide display gives centerLayoutParams of 1080 x 1080, centered in
        // rootLayout.
        screenWidth = displayMetrics.widthPixels;
        centerLayoutParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        centerLayoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onDestroy() {
        Log.print("------------------VideoPannel2.onDestroy");
        // Playback failures during teardown are logged instead of propagating out of the lifecycle
        // callback; onStop below does the same.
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
     * Restores srsCameraView to a full-width square, but only while it is a direct child of
     * rootLayout; layout params are written only when they differ, undoing the 1 x 1 shrink from
     * hideSmallView.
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
        // Divides before multiplying, so the result is rounded down in steps of 9: 1080 / 16 = 67,
        // times 9 = 603, rather than the exact 607.5.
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
     * Shrinks the previews to 1 x 1 px instead of removing them, so they stay attached to rootLayout.
     * They are restored by fitSmallViewSquare and fitVideoViewAspect.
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
        // Same shrink for the UVC preview, so after any setConf branch that calls this method
        // neither preview is visible.
        if (srsUVCCameraView != null) {
            ViewParent viewParent = srsUVCCameraView.getParent();
            if (viewParent != null && viewParent == rootLayout) {
                if (srsUVCCameraView.getLayoutParams().height != 1
                        || srsUVCCameraView.getLayoutParams().width != 1) {
                    srsUVCCameraView.getLayoutParams().height = 1;
                    srsUVCCameraView.getLayoutParams().width = 1;
                }
            }
        }
    }

    /**
     * Rebuilds the whole tile from conf on every call; exactly one of the final branches runs, and
     * every branch either plays a stream, shows a placeholder or places a preview.
     */
    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);
        // Cleared on each call, so only the share branch whose member has no video leaves text in
        // memoView.
        memoView.setText("");

        // Chosen fresh on every call; the remote branch below can still raise it to RTMP for one
        // member.
        videoView.setVideoType(conf.canJoinMore() ? StreamProtocol.Rtmp : StreamProtocol.WebRtc);
        if (TextUtils.isEmpty(conf.mainMobile)) {
            conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
        }
        // Stops the old stream only when the tile shows a different member than the new main one;
        // for the same member the stream keeps playing (empty branch), and an empty tile number
        // has nothing to stop.
        if (!TextUtils.isEmpty(videoView.mobile)) {
            if (videoView.mobile.equals(conf.mainMobile)) {
            } else {
                videoView.stopPlayer();
            }
        }
        ConfMember mainMem = conf.findMember(conf.mainMobile);
        //如果主屏的小伙伴数据无效或者主屏的小伙伴没有在与会列表中，则切到默认的主视频窗口
        if (null == mainMem || !mainMem.isValid()) {
            conf.setMainMobile(AccountData.getInstance().getBindphonenumber());
        }

        // Looked up again after the fallback; this can still be null or invalid if the own number
        // is not in the conference, which leads to the default-head branch.
        ConfMember member = conf.findMember(conf.mainMobile);

        if (null != member && member.isValid()) {
            // Outside speech mode no video is shown at all: the tile shows the main member's
            // avatar, the player stops and both previews shrink.
            if (!conf.isSpeechMode()) {
                updateMobileHead();
                videoView.resetToAvatar();
                videoView.stopPlayer();
                hideSmallView();
            } else if (member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                if (controlPannel.sharing) {
                    updateMobileHead();
                    videoView.showSharing();
                    videoView.stopPlayer();
                    hideSmallView();
                } else {
                    // System camera: the UVC preview is taken out of rootLayout and srsCameraView
                    // is moved in, detached first from any other parent because a view can have
                    // only one, then sized square.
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
                    } else {
                        // THIRD_ALPHALONG source mirrors the system-camera case with the two
                        // previews swapped and the UVC preview sized 16:9 by fitVideoViewAspect.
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
                            // Camera off or any other source: the own avatar is shown instead of a
                            // preview.
                            updateMobileHead();
                            videoView.showAvatar();
                            videoView.stopPlayer();
                            hideSmallView();
                        }
                    }
                }
            } else {
                // A member may require RTMP even when WebRTC was picked above; the switch lasts
                // only until the next setConf resets the type.
                if (member.needsRtmp(videoView.getVideoType())) {
                    videoView.setVideoType(StreamProtocol.Rtmp);
                }
                // Read after the type is settled, so the URL always matches the protocol the
                // player will use.
                String url = videoView.isRtmp() ? member.getRtmpUrl() : member.getWebRtcUrl();
                // The sharing member plays with scaling enabled; without video the avatar stays
                // and memoView shows the not-found notice.
                if (conf.isShareMode() && member.mobile.equals(conf.shareMobile)) {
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
                } else {
                    // Other members play only while the conference lists them as live, without
                    // scaling; otherwise the avatar is shown.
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
        } else {
            // Reached when even the fallback member is missing or invalid.
            updateMobileDefaultHead();
            videoView.resetToAvatar();
            videoView.stopPlayer();
            hideSmallView();
        }
    }

    @Override
    public void setConfWhileChangeViewMode(ConfData conf) {
        super.setConfWhileChangeViewMode(conf);
        // Runs the full setConf after the base handling, so a view-mode change re-evaluates every
        // branch.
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
        // Reports the account's own number, because the preview always shows the local camera;
        // setConf attaches this listener when it places a preview.
        cameraClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onMemberClick(AccountData.getInstance().getBindphonenumber());
                }
            }
        };
    }
}
