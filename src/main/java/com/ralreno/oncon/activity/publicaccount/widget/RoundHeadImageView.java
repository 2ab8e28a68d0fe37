/*
 * Image view that keeps a contact's mobile number; setting the number always shows the default
 * head drawable.
 */
package com.ralreno.oncon.activity.publicaccount.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** A contact's round head picture, chosen by mobile number. */
public class RoundHeadImageView extends ImageView {
    public String mobile;

    public RoundHeadImageView(Context context) {
        super(context);
    }

    public RoundHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Every number gets the same default drawable here; the number is only kept in mobile.
        setImageResource(R.drawable.app_live_head_default);
    }
}
