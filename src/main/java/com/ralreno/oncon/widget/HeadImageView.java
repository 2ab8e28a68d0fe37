package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/** A head picture; a group's head stands for its first members. */
public class HeadImageView extends ImageView {
    public final List<String> headMembers = new ArrayList<String>();

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroupHead(String groupId, List<String> members) {
        headMembers.clear();
        headMembers.addAll(members);
        setImageResource(R.drawable.app_default);
    }
}
