/*
 * Summary screen shown to the creator after a broadcast ends. initView wires four actions: two
 * buttons finish the hosting Activity, one shares the live through the controller, and one opens
 * its detail and then finishes. setLiveData fills in the name, time and counts. It then decides
 * from the duration, the interruption flag and whether the live's group still exists which notes
 * and whether the share button appear. The context must be an Activity, and setLiveController must
 * come before any share or detail click.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.AppEngine;
import unnamed.LiveInfo;

public class LiveCreatorEndView extends LinearLayout {

    public LiveController liveController;
    public LiveInfo liveData;
    /**
     * Read only inside setLiveData, so it must be set before that call for the ended memo text to
     * appear.
     */
    public boolean ended = false;

    public TextView nameView;
    public TextView timeView;
    public TextView commendNumView;
    public TextView viewerNumView;
    public TextView msgNumView;
    public TextView returnGroupView;
    public TextView shareToGroupView;
    public TextView viewDetailView;
    public TextView memoView;
    public TextView memo2View;
    public View memo3View;
    public ImageView packView;

    public LiveCreatorEndView(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorEndView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorEndView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorEndView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_end_view, this);
        nameView = findViewById(R.id.name);
        packView = findViewById(R.id.pack);
        timeView = findViewById(R.id.time);
        commendNumView = findViewById(R.id.commend_num);
        viewerNumView = findViewById(R.id.viewer_num);
        msgNumView = findViewById(R.id.msg_num);
        returnGroupView = findViewById(R.id.return_group);
        shareToGroupView = findViewById(R.id.share_to_group);
        viewDetailView = findViewById(R.id.view_detail);
        memoView = findViewById(R.id.memo);
        memo2View = findViewById(R.id.memo2);
        memo3View = findViewById(R.id.memo3);


        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException on click.
        packView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        returnGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });

        shareToGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.shareLive(liveData);
            }
        });

        viewDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail is opened before this Activity finishes, so the detail screen is
                // launched from a live context.
                liveController.openLiveDetail(liveData);
                ((Activity)getContext()).finish();
            }
        });
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    /**
     * liveData must be non-null; every field below is read from it at once, so later changes to it
     * are not shown until this is called again.
     */
    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
        nameView.setText(liveData.name);
        timeView.setText(liveData.getTimeText());
        commendNumView.setText(liveData.likeCount);
        viewerNumView.setText(liveData.viewerCount);
        msgNumView.setText(liveData.msgNum);
        if(ended){
            memoView.setText(R.string.app_live_ended2);
        }

        // A duration of "0" hides both the save note and sharing, and no group lookup is made.
        if("0".equals(liveData.duration)){//直播未开始就结束的
            memo2View.setVisibility(GONE);
            shareToGroupView.setVisibility(GONE);
        }else{//直播开始之后结束的
            memo2View.setVisibility(VISIBLE);

            // Example: getDurationMillis() of 45000 is under 60000, so the too-short note shows
            // and sharing is hidden; 90000 goes on to the group lookup.
            if(liveData.getDurationMillis() < 60*1000){// 视频时长不足1分钟，不保存
                memo2View.setText(R.string.app_live_end_memo2_too_short);
                shareToGroupView.setVisibility(GONE);
            }else{
                // The group is looked up by the live's groupId, and its name is formatted into the
                // save note.
                SIXmppGroupInfo info = AppEngine.getInstance().getGroupInfo(liveData.groupId);
                if(info == null){
                    // 若直播对应的群被删除，则群不存在，不显示保存文字
                    memo2View.setVisibility(GONE);
                    shareToGroupView.setVisibility(GONE);
                }else{
                    memo2View.setText(getResources().getString(R.string.app_live_end_memo2_save, info.name));
                }
            }
        }

        // interrupted is set by the live view when the stream reports a stopped state, so this
        // note appears if the stream dropped at any point.
        memo3View.setVisibility(liveData.interrupted.get() ? View.VISIBLE : View.GONE);
    }
}
