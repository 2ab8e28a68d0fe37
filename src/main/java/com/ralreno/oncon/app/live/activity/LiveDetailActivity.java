/*
 * Shows one live as a single text built from the intent's serialized liveData: the card string
 * takes its name, the creator's display name from the contact manager and its time text, then a
 * second line holds three counts.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.AppEngine;
import unnamed.LiveInfo;

/** A live's details (extra liveData): name, creator, length, likes, viewers, comments. */
public class LiveDetailActivity extends BaseActivity {
    public LiveInfo liveInfo;
    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveData");
        textView = new TextView(this);
        // The second line reads likes / viewers / messages, e.g. "12 / 40 / 7"; without a liveData
        // extra, liveInfo is null and this throws.
        textView.setText(getString(R.string.app_live_card, liveInfo.name,
                AppEngine.getInstance().getContactManager().getDisplayName(liveInfo.creatorPhone), liveInfo.getTimeText())
                + "\n" + liveInfo.likeCount + " / " + liveInfo.viewerCount + " / " + liveInfo.msgNum);
        setContentView(textView);
    }
}
