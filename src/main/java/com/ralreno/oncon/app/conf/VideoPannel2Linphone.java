/*
 * Shows one remote video in a TextureView and keeps the local camera view inside the same root
 * layout, shrunk to one pixel. initViews inflates the layout, finds the root and the TextureView,
 * and builds square, screen-wide layout params for the camera. setSrsCameraView then moves the
 * camera view into the root with those params, and hideCameraOverlay collapses it to 1x1.
 * setControlPannel hands the TextureView to the control panel as its remote video target. Clicks
 * on the remote picture report an empty member number, and clicks on the camera view report the
 * account's bound phone number.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.List;

import unnamed.ConfData;
import unnamed.ConfMember;

public class VideoPannel2Linphone extends VideoPannelBase{

	public TextureView videoView;
	public FrameLayout rootLayout;
	public FrameLayout.LayoutParams videoLayoutParams;
	public int screenWidth;
			
	public VideoPannel2Linphone(Context context) {
		super(context);
	}

	public VideoPannel2Linphone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPannel2Linphone(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void onDestroy() {
		Log.debug("VideoPannel2Linphone", "onDestroy");
	}
	
	@Override
	public void onStop() {
		Log.debug("VideoPannel2Linphone", "onStop");
	}
	
	@Override
	public void onResume() {
	}
	@Override
	public void release() {

	}
   
	{
		new Handler() {
			public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what){
	            default:break;
	            }
	    	}
		};
	}
	
	 @Override
	public void onNotify(String connectionId,String action, List<ConfMember> members) {
		super.onNotify(connectionId, action, members);
	}
	 
	 /**
	  * 初始化视图
	  */
	 @Override
	 public void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel2_linphone, this);
	 	
	 	rootLayout = (FrameLayout) findViewById(R.id.video_pannel2_root);
	 	videoView = (TextureView)findViewById(R.id.videoView1);

	 	videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickHandler != null) {
					// The remote picture carries no member number, so the handler receives an
					// empty string.
					clickHandler.onMemberClick("");
				}
			}
		});
	 	
	 	DisplayMetrics dm = new DisplayMetrics();
	 	((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
	 	screenWidth = dm.widthPixels;
	 	// Square params: width and height both equal the screen width in pixels, e.g. 1080x1080 on
	 	// a 1080-pixel-wide display, centred in the root.
	 	videoLayoutParams = new FrameLayout.LayoutParams(screenWidth,screenWidth);
	 	videoLayoutParams.gravity = Gravity.CENTER;

	 }

	public OnClickListener clickListener;
	 /**
	  * 隐藏摄像头的采集画面
	  */
	 public final void hideCameraOverlay() {
		// Only a camera view whose parent is rootLayout is shrunk, and a view parented elsewhere
		// is left alone. The size is written only when it is not already 1x1, so repeated calls
		// change nothing.
		if (srsCameraView != null){
        	ViewParent parent = srsCameraView.getParent();
    		if (parent != null && parent == rootLayout) {
    			if (srsCameraView.getLayoutParams().height != 1 || srsCameraView.getLayoutParams().width != 1) {
					srsCameraView.getLayoutParams().height = 1;
					srsCameraView.getLayoutParams().width = 1;
				}
       		}
       	}
	}
	 /**
	  * 设置会议相关信息
	  * @param conf
	  */
	 public void setConf(ConfData conf) {
		super.setConf(conf);
	 }
	 
	 public void setConfWhileChangeViewMode(ConfData conf){
		super.setConfWhileChangeViewMode(conf);
		setConf(conf);
	 }
	 
	/**
	  * 设置控制器
	  * @param controlPannel
	  */
	 public void setControlPannel(ControlPannelBase controlPannel){
		 super.setControlPannel(controlPannel);
		 // initViews must have run first, or videoView is still null when it is handed to the
		 // control panel.
		 controlPannel.setRemoteVideoView(videoView);
	 }
	 
	 /**
	  * 设置摄像头view
	  * @param srsCameraView
	  */
	 public void setSrsCameraView(View srsCameraView) {
		 super.setSrsCameraView(srsCameraView);
		 
		OnLongClickListener longClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(longClickHandler != null) {
					longClickHandler.onMemberLongClick(AccountData.getInstance().getBindphonenumber());
				}
				return false;
			}
		};
		
		
		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickHandler != null) {
					clickHandler.onMemberClick(AccountData.getInstance().getBindphonenumber());
				}
			}
		};
		
		// Adding a view that already has a parent fails, so a view held by another group is
		// removed from it first. A view already in rootLayout keeps its place and its current
		// params.
		ViewParent parent = srsCameraView.getParent();
		if (parent != null) {
			if (parent != rootLayout) {
				ViewGroup parentGroup = (ViewGroup) parent;
				parentGroup.removeView(srsCameraView);
				rootLayout.addView(srsCameraView, videoLayoutParams);
			}
		} else {
			rootLayout.addView(srsCameraView, videoLayoutParams);
		}
		
		// The view is added at the square size and shrunk to 1x1 right away, so it stays in the
		// hierarchy without covering the remote picture.
		hideCameraOverlay();

		// Only the click listener is attached to the camera view, and it reports this account's
		// bound number.
		srsCameraView.setOnClickListener(clickListener);
	 }
}
