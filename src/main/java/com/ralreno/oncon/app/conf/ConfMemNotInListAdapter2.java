/*
 * BaseQuickAdapter variant for absent members: after the base binding it registers the call and
 * more views, so taps reach the adapter's child-click listener.
 */
package com.ralreno.oncon.app.conf;

import com.ralreno.oncon.R;

import unnamed.ConfMember;

public class ConfMemNotInListAdapter2 extends ConfMemListAdapterBase2<ConfMember, ConfMemNotInListItemViewHolder> {
    public ConfMemNotInListAdapter2(int indexPosition) {
        super(indexPosition);
    }
    @Override
    public void convert(ConfMemListItemViewHolderBase helper, ConfMember data) {
        super.convert(helper, data);
        helper.addOnClickListener(R.id.call);
        helper.addOnClickListener(R.id.more);
    }
}
