/*
 * Lays conference members out as a paged grid of video cells, rows x columns per page, with a
 * "current/total" page label. initViews sizes the cells from the display, and onSizeChanged refits
 * their height on phones; it also connects the PageView to a MemberAdapter and tracks page
 * changes. setConf schedules a delayed reload of the online member list, which waits while a page
 * scroll is under way. Each MemberViewHolder chooses in refreshView whether its cell shows the
 * local camera, a screen share, a remote stream or an avatar. The adapter records attached holders
 * so pauseAll and resumeAll can reach their players, and "talking" notifications repaint only the
 * speaker borders through talkingHandler.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.pagerecyclerview.PageRecyclerView;
import com.ralreno.oncon.widget.pagerecyclerview.adapter.BasePageAdapter;
import com.ralreno.oncon.widget.pagerecyclerview.view.PageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppConfig;
import unnamed.AppEngine;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.ConferenceController;
import unnamed.ConferenceUtils;
import unnamed.DisplayUtil;
import unnamed.MemberListState;
import unnamed.StreamProtocol;

public class VideoPannel3 extends VideoPannelBase {

	public PageRecyclerView.OnPageChangeListener pageListener;
	public PageView pageView;
	public MemberAdapter pageAdapter;
	/**
	 * Set by the page listener to the index of the selected page.
	 */
	public int currentPage = 0;
	public TextView pageNumText;
	public FrameLayout.LayoutParams videoLayoutParams;
	public FrameLayout.LayoutParams hiddenLayoutParams;
	/**
	 * rows and columns come from ConfData.minCount and ConfData.countFactor in initViews.
	 */
	public int rows;
	public int columns;
	/**
	 * Item sizes are those of the video inside a cell; cell sizes are those of the cell's root
	 * layout.
	 */
	public int itemHeight;
	public int itemWidth;

	public int cellHeight;
	public int cellWidth;

	/**
	 * Updated by the page listener; scheduleRefresh keeps deferring the reload while this is not
	 * idle.
	 */
	public int scrollState = RecyclerView.SCROLL_STATE_IDLE;
	/**
	 * rows * columns, set in initViews; until then it is 0.
	 */
	public int pageSize;


	/**
	 * Checked before a refresh is posted and again when it runs, so a refresh still pending after
	 * onDestroy does nothing.
	 */
	public AtomicBoolean destroyed = new AtomicBoolean(false);

	public VideoPannel3(Context context) {
		super(context);
		
	}

	public VideoPannel3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPannel3(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onDestroy() {
		// The flag is set first so that a refresh firing during teardown returns early.
		// pageAdapter and pageView must already exist from initViews.
		destroyed.set(true);
		pageAdapter.resumeAll();
		pageView.destroy();
	}
	
	@Override
	public void onStop() {
		pageAdapter.resumeAll();
	}
	
	@Override
	public void onResume() {
	}
	@Override
	public void release() {
	}


	/**
	 * Prefetches members when the current page is among the last few: index + 1 >= pageCount - 3.
	 * With 6 pages, index 2 triggers a query (3 >= 3) and index 1 does not. Items are reloaded
	 * only when the query succeeds.
	 */
	public final void loadMorePages() {
		int count = pageView.getPageCount();

		if(pageView.getCurrentItem() + 1 >= count - 3) {

			MemberListState pst = new MemberListState();
			confController.queryMembers(pst, new ConferenceController.BooleanResultCallback() {
				@Override
				public void onResult(String msgKey, boolean success) {
					if(success) {
						loadPageItems();
					}
				}
			});

		}
	}

	/**
	 * The hide-voice-member preference picks the source list: online video members only, or all
	 * online members. The whole list replaces the adapter's items, and then the page label is
	 * recomputed.
	 */
	public final void loadPageItems() {

		List<ConfMember> list;
		if(MyApplication.getInstance().mPreferencesMan.isHideVoiceMember()) {
			list = conf.getOnlineVideoMembers();
		}else {
			list = conf.getOnlineMembers();
		}
		pageAdapter.setItems(list);
		updatePageNumber();

	}

	public Runnable refreshRunnable;
	public Handler refreshHandler;
	/**
	 * Debounces reloads: each call removes the pending runnable and posts a new one a second
	 * later, so a burst of calls produces one reload. The Handler is created on the first call and
	 * uses the looper of the calling thread.
	 */
	public void scheduleRefresh() {
		if(destroyed.get()) return;

		if(refreshHandler != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
		}else{
			refreshHandler = new Handler();
		}
		refreshHandler.postDelayed(refreshRunnable = () -> {
			try{
				if(destroyed.get()) return;
				// A reload during a page scroll would change items under the user's finger, so it
				// is put off for another second.
				if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
					loadPageItems();
				}else{
					scheduleRefresh();
				}
			}catch(Throwable e){
				Log.error(e);
			}
		}, 1000);
	}


	public final void updatePageNumber() {

		try {
			int memberCount = MyApplication.getInstance().mPreferencesMan.isHideVoiceMember() ? conf.getOnlineVideoMembers().size() : conf.onlineCount;
			// Ceiling division. 10 members with pageSize 4 give 2 + 1 = 3 pages and a label such
			// as "1/3"; 8 members give exactly 2 pages; 0 members give an empty label. Before
			// initViews pageSize is 0, so the division throws and the error is only logged.
			int pageCount = (memberCount / pageSize) + ((memberCount % pageSize == 0) ? 0 : 1);
			// The label's first number is the pager's current item plus one, not currentPage.
			pageNumText.setText(pageCount == 0 ? "" : (pageView.getCurrentItem()+ 1) + "/" + pageCount);
		}catch(Throwable e){
			Log.error(e);
		}

		
	}


	/**
	 * 设置会议相关信息
	 * @param conf
	 */
	public void setConf(ConfData conf) {
	 	super.setConf(conf);
		// Members are not loaded here; the reload runs one second later through scheduleRefresh.
		scheduleRefresh();
	}
	
	public void setConfWhileChangeViewMode(ConfData conf){
		super.setConfWhileChangeViewMode(conf);
		// Leaving grid mode stops every attached player through onStop and then resets their
		// renderers. Returning to grid mode reloads the items after the usual delay.
		if(!conf.isGridMode()) {
			onStop();
			pageAdapter.pauseAll();
		}else {
			scheduleRefresh();
		}
	}
	/**
	 * Created when the view is constructed, so messages are handled on that thread's looper
	 * whatever thread onNotify runs on.
	 */
	public Handler talkingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 发言状态变化，刷新发言边框
			case 1001:
				try{
					// Visits positions 0 to item count - 1 and asks the page view for a holder at
					// each, skipping positions that have none. Only the border background changes,
					// so no rebind or reload is needed.
					for(int i = 0,iend = pageAdapter.getItems().size();i<iend;i++) {

						MemberAdapter.MemberViewHolder holder = (MemberAdapter.MemberViewHolder)pageView.getViewHolder(i);
						if(holder != null && holder.member != null) {
							// The speaking border needs all three conditions: marked as speaker,
							// online and mic on. A muted speaker keeps the normal border.
							boolean isMain = conf.isSpeakerMobile(holder.member.mobile) && holder.member.isOnline() && holder.member.isMicOn();
							holder.mainIndicator.setBackgroundResource(isMain ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel3_item_border_normal_bg);
						}
					}
				}catch(Throwable e){
					Log.error(e);
				}
				break;


			default:
				break;
			}
		}
	};

	 @Override
	public void onNotify(String connectionId,String action, List<ConfMember> members) {
		super.onNotify(connectionId, action, members);
		 // Only "talking" actions, compared without regard to case, are turned into message 1001;
		 // every other action reaches only the base class.
		 if("talking".equalsIgnoreCase(action)) {
			 talkingHandler.sendEmptyMessage(1001);
		 }
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initViews() {
		AppEngine.getInstance().ensureInitialized();
		// TV mode inflates a different layout and, further down, sizes its cells differently.
		if (AppConfig.isTvMode) {
			LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel3_tv, this);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel3, this);
		}
		

		int dividerLineWidth = getResources().getDimensionPixelSize(R.dimen.dp1);
	 	
	 	DisplayMetrics dm = new DisplayMetrics();
	 	((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		rows = ConfData.minCount;
		columns = ConfData.countFactor;
	 	// Each column is charged one divider width. With a 1080-pixel display, a 3-pixel divider
	 	// and 3 columns, (1080 - 9) / 3 = 357.
	 	cellWidth = (dm.widthPixels - dividerLineWidth * columns) / columns;
		if(AppConfig.isTvMode) {
			// On TV the full display height is split among the rows after rows - 1 dividers, and
			// the item fills its cell.
			cellHeight = (dm.heightPixels - (rows - 1) * dividerLineWidth) / rows;
			itemHeight = cellHeight;
			itemWidth = (dm.widthPixels - (columns - 1) * dividerLineWidth) / columns;
		}else {
			// On phones the status bar and navigation bar heights are removed first. The item is
			// square, with both sides equal to cellHeight minus dp2, so it does not follow
			// cellWidth.
			cellHeight = (dm.heightPixels - DisplayUtil.getStatusBarHeight(getContext()) - DisplayUtil.getNavigationBarHeight((Activity)getContext()) - (rows - 1) * dividerLineWidth) / rows;
			itemHeight = cellHeight - getResources().getDimensionPixelSize(R.dimen.dp2);
			itemWidth = cellHeight - getResources().getDimensionPixelSize(R.dimen.dp2);
		}
	 	videoLayoutParams = new FrameLayout.LayoutParams(itemWidth,itemHeight);
	 	videoLayoutParams.gravity = Gravity.CENTER;
	 	// 1x1 params used when the local camera view is parked outside a cell as that cell leaves
	 	// the window.
	 	hiddenLayoutParams = new FrameLayout.LayoutParams(1,1);
	 	pageNumText = (TextView)findViewById(R.id.pagenum);
	 	pageView = (PageView)findViewById(R.id.pageView);
	 	// The decoration puts a divider-wide gap to the left of and above every cell.
	 	pageView.addItemDecoration(new SpaceDecoration(dividerLineWidth, rows, columns));
	 	pageSize = rows * columns;
	 	pageView.setPageSize(rows, columns);

	 	pageAdapter = new MemberAdapter(getContext());
		// Stable ids come from getItemId, which changes whenever a member's text or status key
		// changes.
		pageAdapter.setHasStableIds(true);
	 	pageView.setAdapter(pageAdapter);
	 	pageListener = new PageRecyclerView.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Selecting a page may prefetch more members, and it always refreshes the page
				// label.
				loadMorePages();
				updatePageNumber();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		};
	 	pageView.setOnPageChangeListener(pageListener);
	}

	/**
	 * On phones the rows then fit the panel's own height above the control panel that lies over
	 * its bottom (kept out of the grid as padding), before the cells are laid out.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!AppConfig.isTvMode && controlPannel != null) {
			// The control panel's height while all its buttons show (their mute icon is
			// app_conf_btn_w high, the compact one smaller), so that they cover no cell either.
			int controlHeight = controlPannel.getMeasuredHeight() - controlPannel.muteIcon.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.app_conf_btn_w);
			pageView.setPadding(0, 0, 0, controlHeight);
			// With h = 1800, a controlHeight of 300, 3 rows and a 1-pixel divider, (1800 - 300 -
			// 2) / 3 = 499. The item side then becomes 499 - dp2.
			cellHeight = (h - controlHeight - (rows - 1) * getResources().getDimensionPixelSize(R.dimen.dp1)) / rows;
			videoLayoutParams.width = videoLayoutParams.height = itemWidth = itemHeight = cellHeight - getResources().getDimensionPixelSize(R.dimen.dp2);
		}
	}
	

	public class MemberAdapter extends BasePageAdapter<ConfMember,MemberAdapter.MemberViewHolder>{
		/**
		 * Holders are added in refreshView and removed on detach when they hold a member. Because
		 * this is a set, each holder appears once however often it is refreshed.
		 */
		public Set<MemberAdapter.MemberViewHolder> attachedHolders = new HashSet<>();

		public MemberAdapter(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId(int viewType) {
			return R.layout.app_conf_video_pannel_item;
		}

		@Override
		public MemberAdapter.MemberViewHolder createViewHolder(View view, int viewType) {
			return new MemberAdapter.MemberViewHolder(view);
		}

		@Override
		public void bindItem(MemberViewHolder holder, int position, ConfMember oldItem, int oldPosition, ConfMember item) {
			// Binding only stores the member; the cell is drawn in refreshView once its view is
			// attached to the window.
			holder.setMember(item);
		}

		@Override
		public void onViewAttachedToWindow(@NonNull MemberViewHolder holder) {
			super.onViewAttachedToWindow(holder);
			Log.e("VideoPannel3", "onViewAttachedToWindow." + (holder.member == null ? "" : holder.member.mobile));
			MemberViewHolder.refreshHolder(holder);
		}

		/**
		 * For this account's own cell, in grid mode with video and camera on, the camera preview
		 * is moved out of the cell into the panel's grandparent at 1x1, so it stays in the
		 * hierarchy after the cell leaves. That grandparent must be a FrameLayout, otherwise the
		 * cast throws and is logged. Other members' cells stop their players.
		 */
		@Override
		public void onViewDetachedFromWindow(@NonNull MemberViewHolder holder) {
			try {
				Log.e("VideoPannel3", "onViewDetachedFromWindow." + (holder.member == null ? "" : holder.member.mobile));
				super.onViewDetachedFromWindow(holder);
				if(holder.member != null) {
					if (AccountData.getInstance().getBindphonenumber().equals(holder.member.mobile)) {
						if (holder.member.isOnline() && conf.isGridMode() && controlPannel.videoOn && controlPannel.cameraOn) {
							holder.videoView.bringToFront();
							try {
								if (controlPannel.isSystemCamera() && srsCameraView != null) {
									if (holder.videoView.isChildOfRoot(srsCameraView)) {
										holder.videoView.removeFromRoot(srsCameraView);
										((FrameLayout) VideoPannel3.this.getParent().getParent()).addView(srsCameraView, hiddenLayoutParams);
									}
								} else if (controlPannel.isThirdPartyCamera() && srsUVCCameraView != null) {
									if (holder.videoView.isChildOfRoot(srsUVCCameraView)) {
										holder.videoView.removeFromRoot(srsUVCCameraView);
										((FrameLayout) VideoPannel3.this.getParent().getParent()).addView(srsUVCCameraView, hiddenLayoutParams);
									}
								}
							} catch (Throwable e) {
								Log.error(e);
							}
						}
					} else {
						holder.videoView.stopPlayer();
					}
					attachedHolders.remove(holder);
				}
			}catch(Throwable e){
				Log.error(e);
			}
		}

		/**
		 * Resets the renderer of each attached holder. A failure in one holder is logged and the
		 * loop continues with the rest.
		 */
		public void pauseAll(){
			try {
				Iterator<MemberViewHolder> it = attachedHolders.iterator();
				while (it.hasNext()) {
					try {
						MemberViewHolder holder = it.next();
						holder.videoView.resetRender();
					} catch (Throwable e) {
						Log.error(e);
					}
				}
			}catch(Throwable e){
				Log.error(e);
			}
		}

		/**
		 * Stops the player of each attached holder, guarded per holder like pauseAll. Holders
		 * remain in the set afterwards.
		 */
		public void resumeAll() {
			try {
				Iterator<MemberViewHolder> it = attachedHolders.iterator();
				while (it.hasNext()) {
					try {
						MemberViewHolder holder = it.next();
						holder.videoView.stopPlayer();
					} catch (Throwable e) {
						Log.error(e);
					}
				}
			}catch(Throwable e){
				Log.error(e);
			}
		}

		@Override
		public long getItemId(int position) {
			// Positions outside the item list fall back to the position itself as the id.
			if(position < 0 || position >= getItems().size()) return position;
			ConfMember item = getItems().get(position);
			// The id hashes the member's full text plus the status key, so a change in the video,
			// sharing or camera flags or in the view-mode count gives the cell a new id.
			return (conf.formatMemberFull(item) + buildStatusKey(item.mobile)).hashCode();
		}

		/**
		 * Four comma-terminated fields: the video flag; the sharing flag and the camera flag,
		 * which are filled only for this account's own number and are "0" otherwise; and
		 * viewModeChangeCount.
		 */
		public final String buildStatusKey(String number) {
			StringBuffer sb = new StringBuffer();
			boolean isMyNumber = AccountData.getInstance().getBindphonenumber().equals(number);
			sb.append(ConferenceUtils.boolToFlag(controlPannel.videoOn)).append(",");
			sb.append(isMyNumber ? ConferenceUtils.boolToFlag(controlPannel.sharing) : "0").append(",");
			sb.append(isMyNumber ? ConferenceUtils.boolToFlag(controlPannel.cameraOn) : "0").append(",");
			sb.append(viewModeChangeCount).append(",");
			return sb.toString();
		}
		
		/**
		 * One grid cell. A click reports the member's number, or an empty string when the cell has
		 * no member.
		 */
		public class MemberViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {
			public ConfMember member;
			public RelativeLayout itemRoot;
			public VideoView videoView;
			public LinearLayout callStatusLayout;
			public ImageView callStatusIcon;
			public TextView callStatusText;
			public TextView mainIndicator;
			public ImageView muteIcon;

			/**
			 * Cells take the cellWidth x cellHeight computed in initViews (the height again in
			 * onSizeChanged), and conf must be set before any holder is made. The stream type
			 * starts as RTMP when canJoinMore() is true and WebRTC otherwise.
			 */
			public MemberViewHolder(View view){
				super(view);
				itemRoot = (RelativeLayout)view.findViewById(R.id.item_root);
				itemRoot.getLayoutParams().width = cellWidth;
				itemRoot.getLayoutParams().height = cellHeight;
				callStatusLayout = (LinearLayout)view.findViewById(R.id.callStatusL);
				videoView = (VideoView) view.findViewById(R.id.videoV);
				(videoView.memHead.headImage).largeMode = true;
				(videoView.memHead.headImage).getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp80);
				(videoView.memHead.headImage).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp80);
				(videoView.nameText).setVisibility(View.GONE);
				videoView.setIsInBigMode(true);
				videoView.setVideoType(conf.canJoinMore() ? StreamProtocol.Rtmp : StreamProtocol.WebRtc);

				muteIcon = (ImageView)view.findViewById(R.id.mute);
				((RelativeLayout.LayoutParams)muteIcon.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout.LayoutParams)muteIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video);
				mainIndicator = (TextView)view.findViewById(R.id.mainIndicator);

				callStatusIcon = (ImageView) view.findViewById(R.id.callStatusIV);
				callStatusIcon.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
		    	callStatusIcon.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
			 	callStatusText = (TextView) view.findViewById(R.id.callStatus);
			 	callStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				view.setOnClickListener(this);
				// The lock toggles for whichever member the holder holds at the time of the click.
				videoView.lockIcon.setOnClickListener(v -> {
					controlPannel.controller.toggleVideoLock(member);
				});
			}

			public static void refreshHolder(MemberViewHolder holder) {
				holder.refreshView();
			}

			public void setMember(ConfMember value) {
				this.member = value;
			}
			public void onClick(View v) {
				if(clickHandler != null) {
					clickHandler.onMemberClick(member == null ? "" : member.mobile);
				}
			}
			
			public boolean onLongClick(View v) {
				if (longClickHandler != null) {
					longClickHandler.onMemberLongClick(member == null ? "" : member.mobile);
				}
				return false;
			}

			public final void setUrlTag(String url){
				videoView.setTag(R.id.url,url);
			}

			public final void openCamera(String url) {
				videoView.setCameraOpen(url);
			}

			public final void startVideo(ConfMember member){
                // The stream type can only be switched to RTMP here, never back to WebRTC, and the
                // URL is then chosen to match the protocol in use.
                if(member.needsRtmp(videoView.getVideoType())) {
                    videoView.setVideoType(StreamProtocol.Rtmp);
                }
				String url = videoView.isRtmp() ? member.getRtmpUrl() : member.getWebRtcUrl();
				openCamera(url);
				// The view is tagged with the URL being played; every path that shows no stream
				// sets the tag to "".
				setUrlTag(url);
            }

			public final void refreshView() {
				try {
					// An empty cell hides everything and returns before being recorded in
					// attachedHolders.
					if(member == null) {
						if(videoView != null) {
							videoView.setVisibility(View.GONE);
						}
						if(callStatusLayout != null) {
							callStatusLayout.setVisibility(View.GONE);
						}
						if(muteIcon != null) {
							muteIcon.setVisibility(View.GONE);
						}
						if(mainIndicator != null) {
							mainIndicator.setVisibility(View.GONE);
						}
						return;
					}

					videoView.setVisibility(View.VISIBLE);
					mainIndicator.setVisibility(View.VISIBLE);

					videoView.setLock(conf.isPending(member));
						if(member.isOnline()) {
							videoView.setMobile(member);
							videoView.setIsInCall(true);
							callStatusLayout.setVisibility(View.GONE);
							muteIcon.setVisibility((!member.isMicOn()) ? View.VISIBLE : View.GONE);
							// Outside grid mode every online member shows only an avatar.
							if(!conf.isGridMode()) {
								videoView.showAvatar();
								setUrlTag("");
							}else {
								// For the own cell the order of preference is screen share, system
								// camera, third-party camera, then avatar. A camera preview is
								// moved into this cell, and its clicks are routed to this holder.
								if(member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
									if(controlPannel.sharing) {
										videoView.showSharing();
										setUrlTag("");
									}else if(controlPannel.cameraOn && controlPannel.isSystemCamera()){
										videoView.hideAvatar();
										if(srsCameraView != null) {
											videoView.addSurfaceView(srsCameraView, videoLayoutParams);
											srsCameraView.setOnClickListener(this);
										}
										setUrlTag("");
									}else if(controlPannel.cameraOn && controlPannel.isThirdPartyCamera()){
										videoView.hideAvatar();
										if(srsUVCCameraView != null) {
											videoView.addSurfaceView(srsUVCCameraView, videoLayoutParams);
											srsUVCCameraView.setOnClickListener(this);
										}
										setUrlTag("");
									}else{
										videoView.showAvatar();
										setUrlTag("");
									}
								}else if("2".equalsIgnoreCase(conf.confMode) && member.mobile.equals(conf.shareMobile) && member.hasVideo()){
									startVideo(member);
								}else if(conf.isLiveMember(member)) {
									startVideo(member);
								}else{
									videoView.showAvatar();
									setUrlTag("");
								}
							}
						}else {
							videoView.setMobileDefaultHead(member);
							videoView.setIsInCall(false);
							callStatusLayout.setVisibility(View.VISIBLE);
							muteIcon.setVisibility(View.GONE);
							// Offline cells show the calling icon, the not-in-call icon with blank
							// text when unanswered, or the not-in-call icon with hang-up text.
							if(member.isCalling()) {
								callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_calling_b);
								callStatusText.setText(" ");
							}else{
								if(member.isNotAnswered()) {
									callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
									callStatusText.setText(" ");
								}else{
									callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
									callStatusText.setText(R.string.sipcall_status_hangup);
								}
							}
							setUrlTag("");
						}
					videoView.setIsMain(member.mobile.equals(conf.mainMobile));
					// Call-status text is white in the main member's cell and the panel text
					// colour elsewhere.
					callStatusText.setTextColor(member.mobile.equals(conf.mainMobile) ? Color.WHITE : getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color));

					boolean isMain = conf.isSpeakerMobile(member.mobile) && member.isOnline() && member.isMicOn();
					mainIndicator.setBackgroundResource(isMain ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel3_item_border_normal_bg);

					// Reached only for a holder with a member when nothing above has thrown.
					attachedHolders.add(this);
				}catch(Throwable e){
					Log.error(e);
				}
			}
		}
	}

	 public class SpaceDecoration extends RecyclerView.ItemDecoration {
		 public int spacing;

		 /**
		  * rowCount and columnCount are accepted but not stored; only the spacing is used.
		  */
		 public SpaceDecoration(int spacing, int rowCount, int columnCount){
			 this.spacing = spacing;
		 }
		 @Override
		 public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			 // Gaps go on the left and top only, never on the right or bottom.
			 outRect.set(spacing, spacing, 0, 0);
		 }
	 }

	/**
	 * Static wrappers that pass straight through to the instance methods of the given panel.
	 */
	public static void loadMoreFor(VideoPannel3 pannel) {
		pannel.loadMorePages();
	}

	public static void updatePageNumberFor(VideoPannel3 pannel) {
		pannel.updatePageNumber();
	}

	public static void loadItemsFor(VideoPannel3 pannel) {
		pannel.loadPageItems();
	}
}
