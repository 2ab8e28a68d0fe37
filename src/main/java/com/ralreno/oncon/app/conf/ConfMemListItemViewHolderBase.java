/*
 * Base row holder for the BaseQuickAdapter lists. It finds the head, name and role views, and bind
 * stores the member, sets the avatar by mobile and the name, and shows the host label when the
 * controller reports the member as host. setRole must come before bind.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ConfMember;
import unnamed.ConferenceController;

public class ConfMemListItemViewHolderBase extends BaseViewHolder {
    public ConfMember member;
    public HeadImageView headImage;
    public TextView nameText;
    public TextView roleText;

    public ConferenceController role;

    public ConfMemListItemViewHolderBase(View itemView) {
        super(itemView);
        headImage = itemView.findViewById(R.id.head);
        nameText = itemView.findViewById(R.id.name);
        roleText = itemView.findViewById(R.id.role);
        ImageView moreIcon = itemView.findViewById(R.id.more);
    }
    public void setRole(ConferenceController role) {
        this.role = role;
    }
    public void bind(ConfMember member) {
        this.member = member;
        headImage.setMobile(this.member.mobile);
        nameText.setText(this.member.getName());
        // Host status comes from the controller here, not from the conference data the way
        // ConfMemListAdapterBase decides it.
        if (role.isHost(this.member.mobile)) {
            roleText.setVisibility(View.VISIBLE);
            roleText.setText(R.string.app_conf_role_host);
        } else {
            roleText.setVisibility(View.GONE);
        }
    }
}
