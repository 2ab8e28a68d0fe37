/*
 * A square white countdown label that sizes both sides from one dimen, sets 50 dip text, and runs
 * a LiveCountDownTimer bound to itself, passing the caller's listener on unchanged.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.LiveCallback;
import unnamed.LiveCountDownTimer;

@SuppressLint("AppCompatCustomView")
public class LiveCreateCountDownView extends TextView {
    public LiveCountDownTimer countDownTimer;

    public LiveCreateCountDownView(Context context) {
        super(context);
        initStyle();
    }

    public LiveCreateCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public LiveCreateCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    /**
     * Every constructor calls this after super, so these values override any matching attributes
     * given in XML.
     */
    public final void initStyle() {
        setWidth(getResources().getDimensionPixelSize(R.dimen.app_live_create_count_down_w));
        setHeight(getResources().getDimensionPixelSize(R.dimen.app_live_create_count_down_w));
        setTextColor(Color.parseColor("#FFFFFF"));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.app_live_create_count_down_bg);
    }

    /**
     * Each call builds a new timer for this view, stores it in countDownTimer and starts it at
     * once.
     */
    public void startCountDown(LiveCallback listener) {
        countDownTimer = new LiveCountDownTimer(this, listener);
        countDownTimer.start();
    }
}
