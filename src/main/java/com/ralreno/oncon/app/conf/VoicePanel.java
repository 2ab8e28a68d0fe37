/*
 * Voice-only conference panel that adds a memo line to the base panel. setConf sets the memo to a
 * share message that names the sharing member, or to a plain voice memo when not sharing.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.ConfData;
import unnamed.ConfMember;

public class VoicePanel extends VoicePanelBase {
    public TextView memoText;

    public VoicePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoicePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_voice_panel, this);
        memoText = findViewById(R.id.voice_memo);
    }

    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);

        if (conf.isShareMode()) {
            ConfMember member = conf.findMember(conf.shareMobile);
            // The member name is padded with spaces for the format string; an unknown sharer gives
            // an empty name. Example: "Li" becomes " Li ".
            String name = member == null ? "" : " " + member.getName() + " ";
            memoText.setText(getResources().getString(R.string.app_conf_voice_share_memo, name));
        } else {
            memoText.setText(R.string.app_conf_voice_memo);
        }
    }
}
