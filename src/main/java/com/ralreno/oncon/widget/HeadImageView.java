package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** A member's avatar, looked up by number; the default head until one is known. */
public class HeadImageView extends ImageView {
    public String mobile;
    public boolean useCustomSize;
    public boolean compactMode;
    public boolean largeMode;

    public HeadImageView(Context context) {
        this(context, null);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.app_conf_mem_head);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        setImageResource(R.drawable.app_conf_mem_head);
    }
}
