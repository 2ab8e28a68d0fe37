/*
 * RecyclerView that lays out its rows in a vertical list and holds the conference whose members it
 * shows. Replacing the conference redraws all rows through the current adapter.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ConfData;
import unnamed.OnItemClickListener;

/** A vertical list of a conference's members; a tap on a row goes to itemClickListener. */
public class MembersPannelBase extends RecyclerView {
    public ConfData conf;
    public OnItemClickListener itemClickListener;

    public MembersPannelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors call init, so the layout manager is set however the view is created.
        init();
    }

    public MembersPannelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setConf(ConfData conf) {
        this.conf = conf;
        // Without an adapter, only the field changes.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }
}
