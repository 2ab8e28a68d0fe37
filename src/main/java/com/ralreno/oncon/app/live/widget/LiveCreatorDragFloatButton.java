/*
 * A small floating view that stands in for the creator's broadcast while it runs in the
 * background. It inflates a layout holding a camera preview, and a tap asks the controller to
 * reopen the live screen. In initView it registers under the "LISTEN_IM_LIVE_OP" key as a
 * live-operation listener. onMessage filters events by liveId, and events meaning the live is over
 * or the creator was removed post code 1001 to its own handler, which asks the controller to close
 * the float. setLiveController and setLiveData must be called before any click or event arrives.
 * onDestroy hides the view, stops everything through the controller and unregisters the listener.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import net.ossrs.yasea.SrsCameraView;

import unnamed.LiveDataHolder;
import unnamed.LiveInfo;
import unnamed.LiveMessageListener;

public class LiveCreatorDragFloatButton extends LinearLayout implements LiveMessageListener, LiveDataHolder {

    public LiveController liveController;
    public LiveInfo liveData;

    public SrsCameraView cameraView;

    public LiveCreatorDragFloatButton(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorDragFloatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorDragFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_dragfloatbtn, this);
        cameraView = findViewById(R.id.camera);
        TextView stateView = findViewById(R.id.state);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.openLiveActivity();
            }
        });

        // Runs from every constructor through initView; onDestroy removes it under the same key.
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", this);
    }

    @Override
    public LiveInfo getLiveData() {
        return liveData;
    }

    @Override
    public void onDestroy(){
        setVisibility(GONE);
        liveController.stopAll();
        MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
    }

    /**
     * Uses the constructing thread's Looper, so closeCreatorFloat(true) runs on that thread
     * whichever thread onMessage is called from.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1001){
                liveController.closeCreatorFloat(true);
            }
        }
    };

    @Override
    public void onMessage(HashMap<String, String> params) {
        String type = params.get("type");
        String liveId = params.get("liveId");

        // Events for any other live are dropped; liveData and its liveId must already be set,
        // since they are dereferenced before any check.
        if (!liveData.liveId.equals(liveId)) {
            return;
        }

        // Type "60" closes the float only for opType "5" or "6"; for example type "60" with opType
        // "3" does nothing.
        if ("60".equals(type)) {
            if("6".equals(params.get("opType"))
                    || "5".equals(params.get("opType"))){
                handler.sendEmptyMessage(1001);
            }
        }else if("59".equals(type)){
            String subTpye = params.get("subType");
            if("2".equals(subTpye)){
                handler.sendEmptyMessage(1001);
            }
        }else if("67".equals(type)){
            // For type "67" the controller first gets the kick with the raw params, then the float
            // is closed through the handler.
            liveController.onKicked(liveData, params);
            handler.sendEmptyMessage(1001);

        }

    }


}
