/*
 * Shows the count of active members to the host as a tappable badge that hides itself five seconds
 * after each update. setController and setData must be called before updateCount can show
 * anything: with no controller, or with a controller that reports the user is not host,
 * updateCount leaves visibility untouched. A tap asks the controller to open the member popup. On
 * phones, an orientation change swaps the bottom margin between the landscape and portrait
 * dimensions.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.ConferenceController;
import unnamed.ConfData;
import unnamed.DeviceInfo;

public class ConfRaiseHandView extends LinearLayout {

    /**
     * Null until setController is called; updateCount does nothing while it is null.
     */
    public ConferenceController controller;

    public ConfData conf;

    public TextView handUpCountView;

    public Handler handler;
    public Runnable hideRunnable;

    public ConfRaiseHandView(Context context) {
        super(context);
        init();
    }

    public ConfRaiseHandView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfRaiseHandView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ConfRaiseHandView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_raisehand_view, this);
        setOnClickListener(v -> controller.showMemberPopup());
        handUpCountView = findViewById(R.id.handup_count);
        // A no-argument Handler binds to the looper of the thread that builds the view, so the
        // hide runnable runs on that thread.
        handler = new Handler();
        hideRunnable = () -> setVisibility(View.GONE);
    }

    public void setController(ConferenceController controller) {
        this.controller = controller;
    }

    public void setData(ConfData conf) {
        this.conf = conf;
        // Only refreshes an already visible badge; a hidden badge is shown only by an explicit
        // updateCount call.
        if (getVisibility() == View.VISIBLE) {
            updateCount();
        }
    }

    /**
     * Example: with 3 active members the badge shows "3" and goes away 5000 ms later unless
     * another update cancels and reposts the timer first; 0 hides it at once.
     */
    public void updateCount() {
        if (controller != null && controller.isSelfHost()) {
            if (handler != null) {
                // Cancels any pending hide so an earlier timer cannot cut the new five seconds
                // short.
                handler.removeCallbacks(hideRunnable);
            }
            // Reads conf directly, so setData must have supplied it.
            int count = conf.getActiveCount();
            if (count > 0) {
                setVisibility(View.VISIBLE);
                handUpCountView.setText("" + count);
                handler.postDelayed(hideRunnable, 5000);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets keep their layout margin in both orientations.
        if(DeviceInfo.isTablet(getContext())){
            return;
        }
        // The margin is only changed when the parent gave margin-capable layout params.
        if(getLayoutParams() instanceof MarginLayoutParams){
            MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            if(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_raisehand_view_margin_bottom_l);
            }else {
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_raisehand_view_margin_bottom_p);
            }
        }
    }
}
