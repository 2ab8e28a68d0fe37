/*
 * Shows conference members as video tiles in a two-column RecyclerView grid. setConf or
 * setConfWhileChangeViewMode copies the conference's pending members into members and notifies the
 * adapter. Each tile's views are filled when it is attached to the window: it shows an avatar,
 * call status, the local camera preview or a remote stream, and stores the played URL as a tag.
 * The scroll listener records the visible range, and when scrolling becomes idle autoPlay reopens
 * the tagged URLs of the visible tiles. Speaker borders are refreshed through the handler on
 * "talking" notifications, and onStop/onDestroy stop the players of attached tiles.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.AppEngine;
import unnamed.ConferenceUtils;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.DisplayUtil;
import unnamed.StreamProtocol;

public class VideoPannel extends VideoPannelBase{
    public RecyclerView recyclerView;
    public MemberAdapter adapter;
    /**
     * Holds the adapter's data, refilled from conf.getPendingMembers() by refreshMembers; adapter
     * positions index this list.
     */
    public List<ConfMember> members;

    public GridLayoutManager layoutManager;
    /**
     * firstVisiblePos, lastVisiblePos and visibleCount are written only by updateVisibleRange and
     * read by autoPlay and updateItemView.
     */
    public int firstVisiblePos;
    public int lastVisiblePos;
    public int visibleCount;
    /**
     * Last state from the scroll listener; autoPlay does nothing unless it is idle.
     */
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    public int width;
    public int height;
    /**
     * Half of the usable screen height, so two rows of tiles fill the screen.
     */
    public int itemHeight;

    public static void triggerAutoPlay(VideoPannel videoPannel) {
        videoPannel.autoPlay();
    }

    public static void refreshVisibleRange(VideoPannel videoPannel) {
        videoPannel.updateVisibleRange();
    }

    /**
     * 1x1 parameters used to park the local camera preview outside the grid when its tile leaves
     * the window.
     */
    public ViewGroup.LayoutParams placeholderParams;
    /**
     * The no-argument Handler uses the looper of the thread that creates the panel, so onNotify's
     * messages update tiles on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_TALKING_STATE:
                    try {
                        // findViewHolderForAdapterPosition returns null for positions that are not
                        // laid out, so only tiles currently in the layout get their border
                        // updated.
                        int childCount = adapter.getItemCount();
                        for (int i = 0; i < childCount; i++) {
                            MemberAdapter.MemberViewHolder child = (MemberAdapter.MemberViewHolder)
                                    recyclerView.findViewHolderForAdapterPosition(i);
                            if (child != null) {
                                ConfMember mem = child.member;
                                if (mem == null) continue;

                                // A tile is highlighted only when the member is the speaker, is
                                // online and has the mic on.
                                boolean isTalking = conf.isSpeakerMobile(mem.mobile)
                                        && mem.isOnline() && mem.isMicOn();
                                child.mainIndicator.setBackgroundResource(isTalking ?
                                        R.drawable.app_cnf_video_pannel3_item_border_speak_bg :
                                        R.drawable.app_cnf_video_pannel3_item_border_normal_bg);
                            }
                        }
                    } catch (Throwable e) {
                        Log.a(e);
                    }
                    break;
            }
        }
    };
    private static final int MSG_REFRESH_TALKING_STATE = 1001;

    public VideoPannel(Context context) {
        super(context);
    }

    public VideoPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews () {
        AppEngine appEngine = AppEngine.getInstance();
        appEngine.getContactManager();

        members = new ArrayList<>();
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel, this);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)(getContext())).getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Example: height 2400 with a status bar of 80 and a navigation bar of 120 gives (2400 -
        // 80 - 120) / 2 = 1100.
        itemHeight = (int)((height - DisplayUtil.getStatusBarHeight(getContext()) -
                DisplayUtil.getNavigationBarHeight(((Activity)getContext()))) / 2);

        placeholderParams = new FrameLayout.LayoutParams(1,1);

        recyclerView = (RecyclerView) findViewById(R.id.video_views);

        adapter = new MemberAdapter();
        // Ids come from getItemId, so a change in the member brief or in buildKey's flags gives
        // the item a new id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Example with 3 members: positions 0 and 1 take one column each and position 2 takes
        // both; with 4 members every item takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With an odd member count the last item spans the whole row
                return members.size() % 2 == 0 ?
                        1 : position == (members.size() - 1)? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        ConferenceUtils.disableItemAnimations(recyclerView);

        // onScrolled refreshes the visible range while moving, so when the state turns idle
        // autoPlay uses the range from the last scroll step.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                scrollState = state;
                Log.k("VideoPannel.onScrollStateChanged="
                        + scrollState + "="
                        + firstVisiblePos + "="
                        + lastVisiblePos + "="
                        + visibleCount
                );
                triggerAutoPlay(VideoPannel.this);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                refreshVisibleRange(VideoPannel.this);
                Log.k("VideoPannel.onScrolled="
                        + scrollState + "="
                        + firstVisiblePos + "="
                        + lastVisiblePos + "="
                        + visibleCount
                );
            }
        });
    }

    public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
        /**
         * Tiles are added in updateItemView and removed when detached; stopAllVideos walks this
         * set. Being a set, repeated updates of one tile do not add it twice.
         */
        public Set<MemberViewHolder> attachedHolders = new HashSet<>();

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.app_conf_video_pannel_item, parent, false);
            return new MemberViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            // Binding only stores the member; the views are filled when the holder is attached to
            // the window.
            holder.bindMember(members.get(position));
        }

        @Override
        public void onViewAttachedToWindow(@NonNull MemberViewHolder holder) {
            try {
                super.onViewAttachedToWindow(holder);
                holder.rebindHolder(holder);
            } catch (Throwable e) {
                Log.a(e);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MemberViewHolder holder) {
            try {
                super.onViewDetachedFromWindow(holder);
                // The user's own tile keeps its camera preview instead of stopping a player; every
                // other tile stops its player when it leaves the window.
                if (AccountData.getInstance().getBindphonenumber().equals(holder.member.mobile)) {
                    // The preview is moved only while the own member is online, the conference is
                    // in lock mode and both video and camera are on.
                    if (holder.member.isOnline()
                            && conf.isLockMode()
                            && controlPannel.videoOn
                            && controlPannel.cameraOn) {
                        // Raising the video view before removing the preview keeps it above the
                        // tile's other children.
                        holder.videoView.bringToFront();

                        try {
                            // A preview still inside this tile is taken out and re-added to the
                            // grandparent layout at 1x1 size, so it stays attached to the window
                            // while the tile is off screen.
                            if (holder.videoView.isChildOfRoot(srsCameraView)) {
                                holder.videoView.removeFromRoot(srsCameraView);
                                ((FrameLayout) getParent().getParent()).addView(srsCameraView, placeholderParams);
                            }
                        } catch (Throwable e) {
                            Log.a(e);
                        }
                    }
                } else {
                    holder.videoView.stopPlayer();
                }
                // Runs for both branches, so a detached tile is no longer stopped by
                // stopAllVideos.
                attachedHolders.remove(holder);
            } catch (Throwable e) {
                Log.a(e);
            }
        }

        @Override
        public void onViewRecycled(MemberViewHolder holder) {
            try {
                super.onViewRecycled(holder);
            } catch (Throwable e) {
                Log.a(e);
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        public void stopAllVideos() {
            try {
                // Each holder has its own try, so one failing player does not keep the others from
                // being stopped.
                Iterator<MemberViewHolder> iterator = attachedHolders.iterator();
                while (iterator.hasNext()) {
                    try {
                        iterator.next().videoView.stopPlayer();
                    } catch (Throwable e) {
                        Log.a(e);
                    }
                }
            } catch (Throwable e) {
                Log.a(e);
            }
        }

        @Override
        public long getItemId(int position) {
            ConfMember mem = members.get(position);
            return (conf.formatMemberBrief(mem) + buildKey(mem.mobile)).hashCode();
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener{
            public ConfMember member;

            public VideoView videoView;
            public RelativeLayout itemRoot;
            public LinearLayout callStatusLayout;
            public ImageView callStatusIcon;
            public TextView callStatusText;
            public TextView mainIndicator;
            public ImageView muteIcon;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                itemRoot = itemView.findViewById(R.id.item_root);
                // Both sizes fill the grid cell; updateItemView later replaces the height with a
                // row height.
                itemRoot.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemRoot.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                callStatusLayout = (LinearLayout) itemView.findViewById(R.id.callStatusL);
                videoView = (VideoView) itemView.findViewById(R.id.videoV);
                videoView.memHead.headImage.useCustomSize = true;
                videoView.memHead.headImage.getLayoutParams().width =
                        getResources().getDimensionPixelSize(R.dimen.dp80);
                videoView.memHead.headImage.getLayoutParams().height =
                        getResources().getDimensionPixelSize(R.dimen.dp80);
                videoView.setIsInBigMode(true);
                // Starts with RTMP when conf.canJoinMore() and WebRTC otherwise; playMember may
                // still switch a tile to RTMP.
                videoView.setVideoType(conf.canJoinMore() ?
                        StreamProtocol.Rtmp : StreamProtocol.WebRtc);
                muteIcon = (ImageView) itemView.findViewById(R.id.mute);
                ((RelativeLayout.LayoutParams)(muteIcon.getLayoutParams())).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)(muteIcon.getLayoutParams())).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video);
                mainIndicator = (TextView) itemView.findViewById(R.id.mainIndicator);
                callStatusIcon = (ImageView) itemView.findViewById(R.id.callStatusIV);
                callStatusIcon.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
                callStatusIcon.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
                callStatusText = (TextView) itemView.findViewById(R.id.callStatus);
                callStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                itemView.setOnClickListener(this);

                // The lock icon toggles the lock of whatever member is bound when it is tapped,
                // not the one bound at construction.
                videoView.lockIcon.setOnClickListener(v -> {
                    controlPannel.controller.toggleVideoLock(member);
                });
            }

            @Override
            public void onClick(View v) {
                // Clicks are ignored when no click handler is set.
                if (clickHandler != null) {
                    clickHandler.onMemberClick(member.mobile);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                if (longClickHandler != null) {
                    longClickHandler.onMemberLongClick(member.mobile);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }

            public void bindMember(ConfMember member) {
                this.member = member;
            }

            private void rebindHolder (MemberViewHolder holder) {
                updateItemView();
            }

            public final void updateItemView () {
                // With one member the single tile spans both columns at double height, filling the
                // usable screen; two members sit side by side at full height; three or more
                // members get half height rows.
                itemRoot.getLayoutParams().height = members.size() <= 2 ? itemHeight * 2 : itemHeight;
                // The lock icon state follows conf.isPending for this member.
                videoView.setLock(conf.isPending(member));
                if (member.isOnline()) {
                    videoView.setMobile(member);
                    videoView.setIsInCall(true);
                    callStatusLayout.setVisibility(View.GONE);
                    muteIcon.setVisibility(member.isMicOn() ? View.GONE : View.VISIBLE);

                    // Outside lock mode, every online tile shows its avatar and clears its URL, so
                    // autoPlay never starts it.
                    if (!conf.isLockMode()) {
                        videoView.showAvatar();
                        setTagUrl("");
                    } else if (member
                            .mobile
                            .equals(AccountData
                                    .getInstance()
                                    .getBindphonenumber())) {
                        // The own tile prefers sharing, then the camera preview, then the avatar.
                        if (controlPannel.sharing) {
                            videoView.showSharing();
                            setTagUrl("");
                        } else if (controlPannel.cameraOn) {
                            videoView.hideAvatar();
                            // The shared camera preview is moved into this tile with 16:9
                            // parameters from getCameraLp, and taps on it reach this holder's
                            // onClick.
                            if (VideoPannel.this.srsCameraView != null) {
                                FrameLayout.LayoutParams lp = getCameraLp();
                                videoView.addSurfaceView(VideoPannel.this.srsCameraView, lp);
                                VideoPannel.this.srsCameraView.setOnClickListener(this);
                            }
                            setTagUrl("");
                        } else {
                            videoView.showAvatar();
                            setTagUrl("");
                        }
                    } else if ("2".equalsIgnoreCase(conf.confMode)
                            && member.mobile.equals(conf.shareMobile)
                            && member.hasVideo()) {
                        if (!AppConfig.fullScreenMode) {
                            // When visibleCount exceeds the member count, only the URL is cleared
                            // and nothing is played; in full-screen mode the member is always
                            // played.
                            if (visibleCount > members.size()) {
                                setTagUrl("");
                            } else {
                                playMember(member);
                            }
                        } else {
                            playMember(member);
                        }
                    } else if (conf.isLiveMember(member)) {
                        if (!AppConfig.fullScreenMode) {
                            if (visibleCount > members.size()) {
                                setTagUrl("");
                            } else {
                                playMember(member);
                            }
                        } else {
                            playMember(member);
                        }
                    } else {
                        videoView.showAvatar();
                        setTagUrl("");
                    }

                } else {
                    // Offline tiles show the default head and a status: a calling icon, a
                    // not-in-call icon when unanswered, or the hang-up text otherwise.
                    videoView.setMobileDefaultHead(member);
                    videoView.setIsInCall(false);
                    callStatusLayout.setVisibility(View.VISIBLE);
                    muteIcon.setVisibility(View.GONE);
                    if (member.isCalling()) {
                        callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_calling_b);
                        callStatusText.setText(" ");
                    } else if (member.isNotAnswered()) {
                        callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                        callStatusText.setText(" ");
                    } else {
                        callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                        callStatusText.setText(R.string.sipcall_status_hangup);
                    }
                    // Clearing the URL keeps autoPlay from reopening an offline tile.
                    setTagUrl("");
                }

                mainIndicator.setVisibility(View.VISIBLE);
                // The main member's tile is marked as main and gets white status text.
                videoView.setIsMain(member.mobile.equals(conf.mainMobile));
                callStatusText.setTextColor(member.mobile.equals(conf.mainMobile) ? Color.WHITE :
                        getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color));
                attachedHolders.add(this);
            }

            public final void playMember(ConfMember member) {
                // needsRtmp can switch a WebRTC tile to RTMP; nothing here switches a tile back to
                // WebRTC.
                if(member.needsRtmp(videoView.getVideoType())){
                    videoView.setVideoType(StreamProtocol.Rtmp);
                }
                // The URL is chosen by the tile's protocol after that possible switch.
                String videoUrl = videoView.isRtmp() ?
                        member.getRtmpUrl() : member.getWebRtcUrl();
                openCamera(videoUrl);
                // The tag keeps the URL so autoPlay can reopen it after scrolling.
                setTagUrl(videoUrl);
            }

            public final void openCamera(String url) {
                videoView.setCameraOpen(url);
            }

            public final String getTagUrl () {
                return (String) videoView.getTag(R.id.url);
            }

            public final void setTagUrl (String url) {
                videoView.setTag(R.id.url, url);
            }
        }

        public final String buildKey(String myMobile) {
            // Builds comma-separated fields: video on, sharing and camera on (both "0" unless the
            // member is the user), view-mode change count and member count, each followed by a
            // comma.
            StringBuffer keyBuff = new StringBuffer();
            boolean isMySelf = AccountData.getInstance().getBindphonenumber().equals(myMobile);
            keyBuff
                    .append(ConferenceUtils.boolToFlag(controlPannel.videoOn))
                    .append(",")
                    .append(isMySelf ?
                            ConferenceUtils.boolToFlag(controlPannel.sharing) : "0")
                    .append(",")
                    .append(isMySelf ?
                            ConferenceUtils.boolToFlag(controlPannel.cameraOn) : "0")
                    .append(",")
                    .append(viewModeChangeCount)
                    .append(",")
                    .append(members.size())
                    .append(",");
            return keyBuff.toString();
        }
    }

    @Override
    public void setConf (ConfData conf) {
        super.setConf(conf);
        // Members are refreshed after the base class stores the new conference, so
        // conf.getPendingMembers() reads from it.
        refreshMembers();
    }

    @Override
    public void setConfWhileChangeViewMode (ConfData conf) {
        super.setConfWhileChangeViewMode(conf);
        refreshMembers();
    }

    public final void refreshMembers() {
        members.clear();
        // The list is refilled in place, so the adapter and span lookup keep the same list object.
        members.addAll(conf.getPendingMembers());
        adapter.notifyDataSetChanged();

        // notifyDataSetChanged only requests a new layout, so the positions read here come from
        // the layout before it runs.
        updateVisibleRange();
    }

    public final void updateVisibleRange () {
        firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        // Example: first 2 and last 5 give 4 visible items; when nothing is laid out the first
        // position is -1 and the count is 0.
        visibleCount = firstVisiblePos == -1 ? 0 : (lastVisiblePos - firstVisiblePos + 1);
    }

    public final void autoPlay () {
        // Streams are reopened only when scrolling has stopped, not while it is moving.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            for (int i = 0; i < visibleCount; i++) {
                MemberAdapter.MemberViewHolder child = (MemberAdapter.MemberViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(firstVisiblePos + i);
                StringBuffer log = new StringBuffer("VideoPannel.autoPlay:")
                        .append(child);
                if (child != null) {
                    String src = child.getTagUrl();
                    log.append(";")
                            .append(child.member == null ? "" : child.member.mobile)
                            .append(";")
                            .append(src);
                    // An empty tag means the tile shows an avatar or is offline; a set URL is
                    // reopened only when canPlayUrl allows it.
                    if (!TextUtils.isEmpty(src)) {
                        log.append(";").append(child.videoView.getVideoPlayState());
                        if (child.videoView.canPlayUrl(src)) {
                            child.openCamera(src);
                        }
                    }
                }
                Log.k(log.toString());
            }
        }
    }

    @Override
    public void onNotify(String confId, String opt, List<ConfMember> members) {
        super.onNotify(confId, opt, members);
        // Only "talking" updates the speaker borders; other notifications are handled by the base
        // class alone.
        if ("talking".equalsIgnoreCase(opt)) {
            handler.sendEmptyMessage(MSG_REFRESH_TALKING_STATE);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        // Players are stopped but attachedHolders is not cleared, so the same holders are stopped
        // again on destroy.
        adapter.stopAllVideos();
    }

    @Override
    public void onDestroy() {
        adapter.stopAllVideos();
    }

    @Override
    public void release() {

    }

    // Fits a 16:9 camera preview into one grid cell
    public FrameLayout.LayoutParams getCameraLp () {
        // Example: width 1080, height 2400, bars of 80 and 120, four members: w = 540, h = 1100;
        // 540/1100 is below 16/9, so h = 540 * 9 / 16 = 303 in integer division.
        int w = width, h = height;
        if(AppConfig.fullScreenMode){
            h = height;
        }else{
            h = height - DisplayUtil.getStatusBarHeight(getContext()) -
                    DisplayUtil.getNavigationBarHeight(((Activity)getContext()));
        }
        // The width is halved unless there is one member and the height is halved only above two
        // members, matching the tile sizes set in updateItemView.
        w = (members.size() != 1) ? (w / 2) : w;
        h = members.size() > 2 ? (h / 2) : h;
        // A cell wider than 16:9 keeps its height and narrows its width; otherwise the width is
        // kept and the height is reduced.
        if((float)w / h > 16f / 9){
            w = h * 16 / 9;
        }else{
            h = w * 9 / 16;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,h);
        lp.gravity = Gravity.CENTER;
        return lp;
    }
}
