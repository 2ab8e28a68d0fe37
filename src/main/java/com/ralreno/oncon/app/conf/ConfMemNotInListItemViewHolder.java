/*
 * Row holder for the BaseQuickAdapter absent-member list, with only the base avatar, name and
 * host-label binding.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import unnamed.ConfMember;

public class ConfMemNotInListItemViewHolder extends ConfMemListItemViewHolderBase {

    public ConfMemNotInListItemViewHolder(View itemView) {
        super(itemView);
        ImageView callIcon = itemView.findViewById(R.id.call);

    }

    @Override
    public void bind(ConfMember member) {
        super.bind(member);
    }
}
