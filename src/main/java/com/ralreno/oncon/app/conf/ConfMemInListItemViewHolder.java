/*
 * Row holder for the BaseQuickAdapter in-conference list, adding the mute icon state and the
 * raise-hand icon to the base binding. It sets no click handlers itself; ConfMemInListAdapter2
 * registers its mute and more views for child clicks.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import unnamed.ConfMember;

public class ConfMemInListItemViewHolder extends ConfMemListItemViewHolderBase {
    public ImageView raiseHandIcon;
    public ImageView muteIcon;

    public ConfMemInListItemViewHolder(View itemView) {
        super(itemView);
        raiseHandIcon = itemView.findViewById(R.id.raiseHand);
        muteIcon = itemView.findViewById(R.id.mute);
    }

    @Override
    public void bind(ConfMember member) {
        super.bind(member);
        if (member.isMuted()) {
            muteIcon.setImageResource(R.drawable.app_conf_mem_op_mute);
        } else {
            muteIcon.setImageResource(R.drawable.app_conf_mem_op_unmute);
        }
        // role must already be set, which ConfMemListAdapterBase2.convert does before bind;
        // otherwise this throws NullPointerException.
        if (this.role.canRaiseHand(member.mobile)) {
            raiseHandIcon.setVisibility(View.VISIBLE);
        } else {
            raiseHandIcon.setVisibility(View.GONE);
        }
    }
}
