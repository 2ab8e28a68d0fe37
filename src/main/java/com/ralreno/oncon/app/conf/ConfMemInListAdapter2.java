/*
 * BaseQuickAdapter variant for in-conference members: the base sets the role and binds each row,
 * then the mute and more views are registered so taps on them reach the adapter's child-click
 * listener.
 */
package com.ralreno.oncon.app.conf;

import com.ralreno.oncon.R;

import unnamed.ConfMember;

public class ConfMemInListAdapter2 extends ConfMemListAdapterBase2<ConfMember, ConfMemInListItemViewHolder> {

    public ConfMemInListAdapter2(int indexPosition) {
        super(indexPosition);
    }

    @Override
    public void convert(ConfMemListItemViewHolderBase helper, ConfMember data) {
        super.convert(helper, data);
        helper.addOnClickListener(R.id.mute);
        helper.addOnClickListener(R.id.more);
    }
}
