/*
 * Shows one reserved conference, loaded by the reserveId from the launching intent, with actions
 * to edit, start, invite and delete it. The load and the cancellation each run on a new thread and
 * send their ApiResult to ConfInfoHandler, with what 1 for load and 2 for delete. The handler then
 * fills the views, or after a successful delete notifies delete listeners, removes the matching
 * local calendar record and event, and finishes. The screen refetches on CONF_LIST_UPDATE through
 * a listener registered in onCreate and removed in onDestroy, and it is reachable through the
 * static instance while alive.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.core.util.js.CalendarEventUtil;
import com.ralreno.core.util.js.JSApi;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiResult;
import unnamed.ConferenceController;
import unnamed.ConferenceManager;
import unnamed.ConferenceUtils;
import unnamed.ConfRecordDb;
import unnamed.DeleteConfDialog;
import unnamed.ServerConfig;
import unnamed.StringChecker;
import unnamed.StringUtil;
import unnamed.AppConfig;

public class ConfInfoActivity extends BaseActivity implements DeleteConfDialog.Listener{
    // 会议时间
    private TextView dateView;
    // 会议名称
    private TextView nameView;
    // 会议号
    private TextView idView;

    private TitleView titleView;
    private ConferenceController inviter;
    private ConferenceManager startHelper;

    private DeleteConfDialog deleteDialog;
    private ConfRecordDb calendarHelper;

    // 会议信息
    private ConfInfoData confInfo;
    // 预约id
    private String reserveId;

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
     */
    public static ConfInfoActivity instance;

    public static interface ConfListDelListener {
        public void onConfListDelUpdated();
    }

    /**
     * Iterates over a new list copied from the registry, so changes to the registry during a
     * callback do not affect this loop. Each element is used as a ConfListDelListener, and any
     * exception is swallowed.
     */
    public static void notifyConfListDelUpdate() {
        try {
            ArrayList<ConfListDelListener> listeners = new ArrayList<ConfListDelListener>();
            listeners.addAll(MyApplication.getInstance().getListeners("CONF_LIST_DEL_UPDATE"));
            for (ConfListDelListener listener : listeners) {
                if (listener != null) {
                    listener.onConfListDelUpdated();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * As an inner class it reads and writes confInfo, calendarHelper and reserveId directly, while
     * activity methods are called through the weak reference.
     */
    private class ConfInfoHandler extends Handler {
        private WeakReference<ConfInfoActivity> activityRef;

        public ConfInfoHandler(ConfInfoActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both senders post only non-null ApiResult objects, so this cast holds for what 1 and
            // 2.
            ApiResult result = (ApiResult) msg.obj;
            switch (msg.what) {
                case 1:
                    activityRef.get().hideProgressDialog();
                    // On failure, the server's message is shown if it is non-empty; otherwise
                    // conf_info_fail is shown.
                    if (result.isSuccess()) {
                        //显示会议数据
                        confInfo = (ConfInfoData) result.getData();
                        populateViews();
                    } else {
                        //获取失败
                        String message = StringUtil.isEmpty(result.getMsg()) ? activityRef.get().getString(R.string.conf_info_fail)
                                : result.getMsg();
                        activityRef.get().toastToMessage(message);
                    }
                    break;
                case 2:
                    activityRef.get().hideProgressDialog();
                    // After a successful delete the order is: notify delete listeners, find and
                    // delete the local record for this reservation, remove its calendar event if
                    // an id was found, then close the screen.
                    if (result.isSuccess()) {
                        //删除成功
                        notifyConfListDelUpdate();
                        //查询此会议对应的日历记录
                        ArrayList<HashMap<String, String>> calendarQueryList = calendarHelper.queryByReservation
                                (ConfInfoActivity.this, reserveId);

                        String calendarId = "";

                        // The first row whose reservationid equals reserveId supplies the
                        // calendarid, and its database record is deleted before the loop stops. If
                        // no row matches, calendarId stays empty and no event is removed.
                        if (calendarQueryList.size() > 0) {
                            for (int i = 0; i < calendarQueryList.size(); i++) {
                                HashMap<String, String> map = calendarQueryList.get(i);
                                if (map.get("reservationid").equals(reserveId)) {
                                    calendarId = map.get("calendarid");
                                    calendarHelper.deleteRecord(ConfInfoActivity.this, reserveId);

                                    break;
                                }
                            }
                        }

                        if (!StringChecker.isEmpty(calendarId)) {
                            //删除会议日历
                            deleteCalendarEvent(calendarId, confInfo != null ? confInfo.getConfName() : "");
                        }
                        //关闭页面
                        activityRef.get().finish();
                    } else {
                        //删除失败
                        String message = StringUtil.isEmpty(result.getMsg()) ?
                                activityRef.get().getString(R.string.del_conf_item_fail) : result.getMsg();
                        activityRef.get().toastToMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Created during field initialization, so the handler is bound to the looper of the thread
     * constructing the activity, and handleMessage runs there.
     */
    private ConfInfoHandler handler = new ConfInfoHandler(this);

    private ArrangeMeetingActivity.ConfListListener confListListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_info);
        instance = this;
        inviter = new ConferenceController(this);
        startHelper = new ConferenceManager(this);
        calendarHelper = new ConfRecordDb();
        // The record database is opened here because the delete branch of the handler queries it.
        calendarHelper.open(ConfInfoActivity.this);

        initView();
        // reserveId must be read before fetchConfInfo starts, because the background thread reads
        // that field.
        readReserveId();
        fetchConfInfo();

        // Each CONF_LIST_UPDATE notification reloads this conference from the server.
        confListListener = new ArrangeMeetingActivity.ConfListListener() {
            @Override
            public void onConfListUpdated() {
                fetchConfInfo();
            }
        };
        MyApplication.getInstance().addListener("CONF_LIST_UPDATE", confListListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeListener("CONF_LIST_UPDATE", confListListener);
        instance = null;
    }

    private void readReserveId(){
        Intent intent = getIntent();
        reserveId = intent.getStringExtra("reserveId");
    }

    private void fetchConfInfo(){
       // The progress dialog is hidden only in the handler. If queryReservation returns null, no
       // message is sent and this code leaves the dialog showing.
       showProgressDialog(R.string.wait, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result = new ServerConfig(MyApplication.getInstance()).queryReservation(reserveId);
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void populateViews() {
        dateView.setText(confInfo.getStartTime());
        nameView.setText(confInfo.getConfName());
        // The ID view shows the conference pass as reformatted by ConferenceUtils.splitAndJoin.
        idView.setText(ConferenceUtils.splitAndJoin(confInfo.getConfPass()));
    }

    private void showDeleteDialog() {
        // One dialog instance is reused. The listener is set on every show, and a confirmation
        // arrives in onDeleteConfirmed.
        if (deleteDialog == null) {
            deleteDialog = new DeleteConfDialog(this);
        }
        deleteDialog.setListener(this);
        deleteDialog.show();
    }

    private void initView() {
        dateView = (TextView) findViewById(com.ralreno.oncon.R.id.tv_conf_date);
        nameView = (TextView) findViewById(com.ralreno.oncon.R.id.tv_conf_name);
        idView = (TextView) findViewById(com.ralreno.oncon.R.id.tv_conf_id);

        TextView pwdView = (TextView) findViewById(R.id.tv_conf_pwd);


        titleView = (TitleView) findViewById(com.ralreno.oncon.R.id.title);

        // With AppConfig.isBackStyle, the left title button shows a back icon and text; otherwise
        // it shows cancel text only.
        if (AppConfig.isBackStyle) {
            titleView.setLeftValue(R.drawable.ic_back,
                    getResources().getString(R.string.back_arrangeConf));
        } else {
            titleView.setLeftValue(getResources().getString(R.string.cancle_arrangeConf));
        }
    }

    @Override
    public void onClick(View v) {

         switch(v.getId()){
        case R.id.common_title_TV_left:
            finish();
            break;
        case R.id.common_title_TV_right:
            // The edit screen receives a source marker, reserveId and the current confInfo, which
            // is still null if the load has not finished.
            Intent intent = new Intent(ConfInfoActivity.this,ArrangeMeetingActivity.class);
            intent.putExtra("fromActivity","ConfInfoActivity");
            intent.putExtra("reservationid", reserveId);
            intent.putExtra("ConfInfoData", confInfo);
            startActivity(intent);
            break;
        case R.id.tv_start:
            if (null != confInfo) {
                // The pass and reservation id are written into this activity's own intent before
                // joinConfFromIntent is called with this activity, startHelper and "2".
                getIntent().putExtra("video_conf_confPass", confInfo.getConfPass());
                getIntent().putExtra("video_conf_reservationid", reserveId);
                ConferenceUtils.joinConfFromIntent(this, startHelper, "2");
            }
            break;
        case R.id.tv_add_calender:
            break;
        case R.id.tv_invite:
            // Inviting needs loaded data, so the tap is ignored until confInfo is set.
            if (null != confInfo) {
                //发起邀请
                inviter.initConf(confInfo);
                inviter.shareReserveInvite();
            }
            break;
        case R.id.tv_delete:
            showDeleteDialog();
            break;
         }

    }

    @Override
    public void onDeleteConfirmed() {
        showProgressDialog(R.string.toast_enter_deling_branch, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result goes to the handler as what 2; a null result sends nothing.
                ApiResult result = new ServerConfig(MyApplication.getInstance()).cancelReservation(reserveId);
                if (result != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void deleteCalendarEvent(String calendarId, String name) {
        //删除会议日历
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(calendarId);
        // The event is deleted by calendar id together with the conference name, and the result
        // callback ignores the outcome.
        new CalendarEventUtil(this).deleteEvent_new(ids, name, new JSApi.ResultListener() {
            @Override
            public void deal(String result) {
            }
        });
    }
}
