/*
 * Generic base for the BaseQuickAdapter member lists. convert gives each row holder the controller
 * and then binds the member, and subclasses add their click registrations after that.
 */
package com.ralreno.oncon.app.conf;

import com.chad.library.adapter.base.BaseQuickAdapter;

import unnamed.ConfMember;
import unnamed.ConferenceController;

public class ConfMemListAdapterBase2<V, K extends ConfMemListItemViewHolderBase> extends BaseQuickAdapter<ConfMember, ConfMemListItemViewHolderBase> {
    public ConferenceController role;
    public ConfMemListAdapterBase2(int indexPosition) {
        super(indexPosition);
    }

    /**
     * Must be called before rows are bound, because the holder's bind calls role.isHost.
     */
    public void setRole(ConferenceController role) {
        this.role = role;
    }
  @Override
    public void convert(ConfMemListItemViewHolderBase helper, ConfMember data) {
      helper.setRole(this.role);
      helper.bind(data);
    }
}
