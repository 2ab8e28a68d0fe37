/*
 * A conference tile for one member that stacks a swappable video player under overlays: the avatar
 * head, the loading view, the name, the camera-closed and sharing texts, and the lock icon.
 * setVideoType puts a QNRTVideoView for WebRtc, or a PLVideoView for any other protocol, at index
 * 0 of videoRoot, and wires the loading view, head, scale flag and click listener into it. loadUrl
 * then hands URLs to that player. The avatar, sharing and reset methods hide overlays, clear the
 * render and pause the player, which also unregisters the network listener; setCameraOpen loads a
 * URL and registers it. A single static lock guards player swaps and listener creation across all
 * instances.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.videoview.PLVideoView;
import com.ralreno.oncon.app.conf.videoview.QNRTVideoView;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConfig;
import unnamed.ConfMember;
import unnamed.StreamProtocol;
import unnamed.VideoPlayer;

public class VideoView extends FrameLayout {
    /**
     * The current player; it is null until the first accepted setVideoType call, and every method
     * that uses it checks for null first.
     */
    public VideoPlayer player;

    public FrameLayout videoRoot;
    public MemHeadView memHead;
    public View loadingView;
    public TextView nameText;
    public TextView cameraClosedText;//关闭摄像头文案提示
    public TextView sharingText;//共享屏幕文案提示
    public ImageView lockIcon;

    /**
     * Child index in videoRoot at which addSurfaceView inserts outside surfaces, just after the
     * player at index 0.
     */
    public int overlayIndex = 1;

    /**
     * Mobile number of the member last set by setMobile or setMobileDefaultHead, or empty when
     * there is no member; it is mirrored in the R.id.mobile view tag.
     */
    public String mobile = "";
    /**
     * Last non-empty URL passed to loadUrl; the network listener reloads this URL.
     */
    public String playUrl = "";
    public boolean defaultHead = false;
    public boolean bigMode = false;
    /**
     * Kept so that a player created later by setVideoType gets the same setting.
     */
    public boolean scaleEnabled = false;

    /**
     * Kept so that a player created later by setVideoType gets the same listener.
     */
    public View.OnClickListener videoClickListener;
    /**
     * Static, so player swaps and listener creation in different tiles serialize against one
     * another.
     */
    public static final Object lock = new Object();

    public StreamProtocol videoType;
    public NetworkChangeReceiver.NetworkChangeListener netListener;
    /**
     * Last network value seen by the listener; it starts at -1 and returns to -1 when -1 arrives.
     */
    public int netType = -1;

    /**
     * Every constructor calls initViews, so the child view fields are set once construction
     * finishes.
     */
    public VideoView(Context context) {
        super(context);
        new MessageHandler();
        initViews();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new MessageHandler();
        initViews();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new MessageHandler();
        initViews();
    }

    @TargetApi(21)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        new MessageHandler();
        initViews();
    }

    public StreamProtocol getVideoType() {
        return videoType;
    }

    public boolean isRtmp() {
        return videoType == StreamProtocol.Rtmp;
    }

    /**
     * Inflates the layout directly into this frame and caches its children.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_view, this);
        videoRoot = findViewById(R.id.video_root);
        memHead = findViewById(R.id.memhead);
        loadingView = findViewById(R.id.loading);
        nameText = findViewById(R.id.name);
        cameraClosedText = findViewById(R.id.cameraClosed);
        sharingText = findViewById(R.id.sharing);
        lockIcon = findViewById(R.id.lock);
    }

    /**
     * The check is repeated inside the lock because another thread may switch the player between
     * the first check and taking the lock. Example: a PLVideoView that is not playing, and type
     * WebRtc, gives a cleared and removed PLVideoView and a new QNRTVideoView at index 0.
     */
    public void setVideoType(StreamProtocol type) {
        if (!canSwitchTo(type))
            return;

        synchronized (lock) {
            if (!canSwitchTo(type))
                return;

            videoType = type;


            // The player always sits at index 0, so only that child is cleared and removed;
            // surfaces added at overlayIndex stay.
            View v = videoRoot.getChildAt(0);
            if (v instanceof VideoPlayer) {
                ((VideoPlayer) v).clear();
                videoRoot.removeView(v);
            }

            // Only WebRtc maps to QNRTVideoView; Rtmp and every other protocol get a PLVideoView.
            if (type == StreamProtocol.WebRtc) {
                player = new QNRTVideoView(getContext());
                videoRoot.addView((QNRTVideoView) player, 0);
            } else {
                player = new PLVideoView(getContext());
                videoRoot.addView((PLVideoView) player, 0);
            }

            // The player receives the shared loading and head views before init, so it can toggle
            // them itself.
            player.setLoading(loadingView);
            player.setHead(memHead);
            player.init();
            player.setScaleEnabled(scaleEnabled);

            if (videoClickListener != null)
                player.setVideoOnClickListener(videoClickListener);
        }
    }

    /**
     * True when there is no player yet, or when the type differs and the current player is not
     * playing. Example: an Rtmp player that is playing returns false for WebRtc, and the same type
     * always returns false once a player exists.
     */
    public final boolean canSwitchTo(StreamProtocol type) {
        return player == null || ((type != videoType) && !player.isPlaying());
    }

    /**
     * A null or empty URL is ignored, without showing the loading view. A valid URL is stored even
     * when there is no player yet; only the load itself is skipped.
     */
    public final void loadUrl(String url) {
        if (TextUtils.isEmpty(url))
            return;

        loadingView.setVisibility(View.VISIBLE);

        playUrl = url;
        if (player != null)
            player.load(url);
    }

    /**
     * Static accessors that the anonymous network listener uses to read and write this view's
     * fields.
     */
    public static int getNetType(VideoView view) {
        return view.netType;
    }

    public static int setNetType(VideoView view,int netType) {
        view.netType = netType;
        return netType;
    }

    public static void loadUrlFor(VideoView view, String url) {
        view.loadUrl(url);
    }

    public static StreamProtocol getVideoTypeOf(VideoView view) {
        return view.videoType;
    }

    /**
     * Creates at most one listener per view, double-checked under the shared lock. It adds that
     * listener to the receiver's collection on each call.
     */
    public final void registerNetListener() {
        if (netListener == null) {
            synchronized (lock) {
                if (netListener == null) {
                    netListener = new NetworkChangeReceiver.NetworkChangeListener() {
                        @Override
                        public void onNetChange(int net) {
                            Log.c("conference", "net:" + net);
                            boolean netChange = false;
                            boolean netConnectedChange = false;

                            // -1 forces a stop and stores -1 in netType. Example: netType -1, then
                            // net 1 gives stop and reload. A second 1 does nothing. Then -1 gives
                            // stop only, and a later 1 differs from the stored value, so it gives
                            // stop and reload again.
                            if (-1 != net) {
                                if (getNetType(VideoView.this) != net) {
                                    netChange = true;
                                    netConnectedChange = true;
                                    setNetType(VideoView.this, net);
                                }
                            } else {
                                netConnectedChange = true;
                                setNetType(VideoView.this, -1);
                            }

                            // Only WebRtc players react to network changes. Any change, including
                            // a drop to -1, stops the player.
                            if (netConnectedChange && StreamProtocol.WebRtc == getVideoTypeOf(VideoView.this)) {
                                if (player != null)
                                    player.stop();
                            }

                            // A reload happens only for a new value other than -1. It uses the
                            // stored playUrl, so nothing loads if no URL was ever set.
                            if (netChange && StreamProtocol.WebRtc == getVideoTypeOf(VideoView.this)) {
                                loadUrlFor(VideoView.this, playUrl);
                            }
                        }
                    };
                }
            }
        }

        if (netListener != null) {
            NetworkChangeReceiver.listeners.add(netListener);
        }
    }

    /**
     * Called from pausePlayer and stopPlayer, so a paused or stopped tile no longer reacts to
     * network changes.
     */
    public final void unregisterNetListener() {
        if (netListener != null) {
            NetworkChangeReceiver.listeners.remove(netListener);
        }
    }

    /**
     * With no player, any URL is accepted.
     */
    public boolean canPlayUrl(String url) {
        return player == null || player.canPlay(url);
    }

    public void resetRender() {
        if (player != null)
            player.clear();
    }

    /**
     * Returns an empty string when there is no player.
     */
    public String getVideoPlayState() {
        if (player == null)
            return "";

        return player.getPlayState();
    }

    /**
     * Shows only the head: it hides the texts and the loading view, clears the render, and pauses
     * the player, which also unregisters the network listener.
     */
    public void showAvatar() {
        cameraClosedText.setVisibility(View.GONE);
        sharingText.setVisibility(View.GONE);

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }

        resetRender();
        pausePlayer();
    }

    /**
     * Same steps as showAvatar, except that the sharing text is shown over the head.
     */
    public void showSharing() {
        cameraClosedText.setVisibility(View.GONE);
        sharingText.setVisibility(View.VISIBLE);

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }

        resetRender();
        pausePlayer();
    }

    /**
     * An existing player is reset before the new load. The loading view appears only for a
     * non-empty URL, but the network listener is registered in either case.
     */
    public void setCameraOpen(String url) {
        cameraClosedText.setVisibility(View.GONE);
        sharingText.setVisibility(View.GONE);

        if (player != null)
            player.reset();

        loadUrl(url);
        registerNetListener();
    }

    /**
     * Same steps as showAvatar, except that the head is hidden, so the tile shows no overlay over
     * the cleared render.
     */
    public void hideAvatar() {
        cameraClosedText.setVisibility(View.GONE);
        sharingText.setVisibility(View.GONE);

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        if (memHead.getVisibility() == View.VISIBLE) {
            memHead.setVisibility(View.GONE);
        }

        resetRender();
        pausePlayer();
    }

    /**
     * Performs exactly the same steps as showAvatar.
     */
    public void resetToAvatar() {
        cameraClosedText.setVisibility(View.GONE);
        sharingText.setVisibility(View.GONE);

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }

        resetRender();
        pausePlayer();
    }

    /**
     * Pausing also unregisters the network listener.
     */
    public void pausePlayer() {
        if (player != null)
            player.pause();

        unregisterNetListener();
    }

    /**
     * Resuming does not register the listener again; only setCameraOpen or registerNetListener do
     * that.
     */
    public void resumePlayer() {
        if (player != null)
            player.resume();
    }

    public void stopPlayer() {
        if (player != null)
            player.stop();

        unregisterNetListener();
    }

    /**
     * Big mode sets 15dp white text and moves the camera-closed and sharing texts below the head
     * centre. Small mode sets 12dp text in the panel colour but keeps the existing name colour and
     * top margins.
     */
    public void setIsInBigMode(boolean isBigMode) {
        bigMode = isBigMode;

        if (isBigMode) {
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            nameText.setTextColor(Color.WHITE);

            cameraClosedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            sharingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            cameraClosedText.setTextColor(Color.WHITE);
            sharingText.setTextColor(Color.WHITE);

            // Half the head container height plus dp20. Example: a 120px container and a 40px dp20
            // give a topMargin of 100px.
            int margin =memHead.headContainer.getLayoutParams().height / 2 + getResources().getDimensionPixelSize(R.dimen.dp20);
            ((FrameLayout.LayoutParams)cameraClosedText.getLayoutParams()).topMargin = margin;
            ((FrameLayout.LayoutParams)sharingText.getLayoutParams()).topMargin = margin;
        } else {
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            cameraClosedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sharingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            cameraClosedText.setTextColor(getResources().getColor(R.color.app_conf_mem_pannel_text_color));
            sharingText.setTextColor(getResources().getColor(R.color.app_conf_mem_pannel_text_color));
        }
    }

    /**
     * Acts only when AppConfig.showLock is set; the selected state marks a locked member. The
     * method shows the icon but never hides it, and the parameter shadows the static lock field.
     */
    public void setLock(boolean lock) {
        if (AppConfig.showLock) {

            lockIcon.setSelected(lock);
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name colour depends on both inCall and bigMode. Leaving a call hides the head container
     * and then repeats the showAvatar steps: texts off, head on, render cleared, player paused.
     */
    public void setIsInCall(boolean inCall) {
        if (inCall) {
            if (bigMode)
                nameText.setTextColor(getResources().getColor(R.color.app_conf_videoview_bigmode_incall_name_text_color));
            else
                nameText.setTextColor(getResources().getColor(R.color.app_conf_videoview_smallmode_incall_name_text_color));

            memHead.headContainer.setVisibility(View.VISIBLE);
        } else {
            if (bigMode)
                nameText.setTextColor(getResources().getColor(R.color.app_conf_videoview_bigmode_notincall_name_text_color));
            else
                nameText.setTextColor(getResources().getColor(R.color.app_conf_videoview_smallmode_notincall_name_text_color));

            memHead.headContainer.setVisibility(View.GONE);

            cameraClosedText.setVisibility(View.GONE);
            sharingText.setVisibility(View.GONE);

            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }

            if (memHead.getVisibility() == View.GONE) {
                memHead.setVisibility(View.VISIBLE);
            }

            resetRender();
            pausePlayer();
        }
    }

    /**
     * The name turns white in big mode or as main; the camera-closed and sharing texts turn white
     * only as main.
     */
    public void setIsMain(boolean isMain) {
        nameText.setTextColor(bigMode || isMain ? Color.WHITE
                : getContext().getResources()
                .getColor(R.color.app_conf_mem_pannel_text_color));

        cameraClosedText.setTextColor(isMain ? Color.WHITE
                : getContext().getResources()
                .getColor(R.color.app_conf_mem_pannel_text_color));

        sharingText.setTextColor(isMain ? Color.WHITE
                : getContext().getResources()
                .getColor(R.color.app_conf_mem_pannel_text_color));
    }

    /**
     * A null member gets the default head drawable through Glide and an empty name and mobile.
     * Otherwise the avatar loads by the member's mobile. The R.id.mobile tag is updated in both
     * cases.
     */
    public void setMobile(ConfMember member) {
        defaultHead = false;

        memHead.avatar.setVisibility(VISIBLE);
        nameText.setVisibility(VISIBLE);

        if (member == null) {
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(MyApplication.getInstance())
                    .load(R.drawable.app_conf_mem_head)
                    .apply(options)
                    .into(memHead.avatar);
            nameText.setText("");
            mobile = "";
        } else {
            memHead.avatar.setMobile(member.mobile);
            nameText.setText(member.getName());
            mobile = member.mobile;
        }

        setTag(R.id.mobile, mobile);
    }

    /**
     * The avatar always gets the default drawable, even for a non-null member; only the name and
     * mobile come from the member.
     */
    public void setMobileDefaultHead(ConfMember member) {
        defaultHead = true;

        memHead.avatar.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);

        RequestOptions options = new RequestOptions().fitCenter();
        Glide.with(MyApplication.getInstance())
                .load(R.drawable.app_conf_mem_head)
                .apply(options)
                .into(memHead.avatar);
        nameText.setText(member == null ? "" : member.getName());

        mobile = member != null ? member.mobile : "";
        setTag(R.id.mobile, mobile);
    }

    public void removeFromRoot(View view) {
        videoRoot.removeView(view);
    }

    /**
     * Only direct children of videoRoot count; deeper descendants return false.
     */
    public boolean isChildOfRoot(View view) {
        return (view != null && view.getParent() != null && view.getParent() == videoRoot);
    }

    /**
     * Message 1001 hides the head and the loading view, and 1002 shows both; other codes are
     * ignored.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    memHead.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 1002:
                    memHead.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Only SurfaceViews are handled; any other view is ignored. One already in videoRoot is only
     * raised, one with another parent is detached and inserted, and one with no parent is
     * inserted. Every path then sets the z-order flags, so the surface draws over the player's
     * surface.
     */
    public void addSurfaceView(View view, LayoutParams layoutParams) {
        if (view != null && view instanceof SurfaceView) {
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                if (viewParent == videoRoot) {
                    // bringToFront moves the view to the last child index, so overlayIndex affects
                    // only where it is first inserted.
                    view.bringToFront();
                    ((SurfaceView) view).setZOrderOnTop(true);
                    ((SurfaceView) view).setZOrderMediaOverlay(true);
                } else {
                    ((ViewGroup) viewParent).removeView(view);

                    videoRoot.addView(view, overlayIndex, layoutParams);
                    view.bringToFront();
                    ((SurfaceView) view).setZOrderOnTop(true);
                    ((SurfaceView) view).setZOrderMediaOverlay(true);
                }
            } else {
                videoRoot.addView(view, overlayIndex, layoutParams);
                view.bringToFront();
                ((SurfaceView) view).setZOrderOnTop(true);
                ((SurfaceView) view).setZOrderMediaOverlay(true);
            }
        }
    }

    /**
     * The listener is kept for future players and also forwarded to the current player.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        videoClickListener = l;

        if (player != null)
            player.setVideoOnClickListener(l);
    }

    /**
     * The flag is kept for future players and also applied to the current player.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;

        if (player != null)
            player.setScaleEnabled(scaleEnabled);
    }

}
