/*
 * Shared base for the plain RecyclerView member adapters. It holds the context, the conference
 * data, the member list and the controller, and onBindViewHolder hands each holder the controller
 * before binding the member at that position. Subclasses supply onCreateViewHolder and must return
 * BaseItemViewHolder subclasses, or the cast in onBindViewHolder fails.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.ConferenceController;

abstract  public class ConfMemListAdapterBase extends RecyclerView.Adapter{
    public Context context;
    public ConfData conf;
    public List<ConfMember> members;
    public ConferenceController role;

    @Override
    public int getItemCount() {
        // A null members list yields zero rows.
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConfMember member = members.get(position);
        BaseItemViewHolder itemViewHolder = (BaseItemViewHolder)holder;
        // The role is set before bind because subclass bind methods and click listeners read it.
        itemViewHolder.setRole(this.role);
        itemViewHolder.bind(member);
    }

    /**
     * Keeps the last bound member so that subclass click listeners act on the member currently
     * shown in the row.
     */
    public class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public ConfMember member;
        public HeadImageView headImage;
        public TextView nameText;
        public TextView roleText;
        public ImageView moreIcon;

        public ConferenceController role;

        public BaseItemViewHolder(View itemView, Context context) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head);
            nameText = itemView.findViewById(R.id.name);
            roleText = itemView.findViewById(R.id.role);
            moreIcon = itemView.findViewById(R.id.more);
        }
        public void setRole(ConferenceController role) {
            this.role = role;
        }
        /**
         * Needs the outer adapter's conf to be set; a null conf throws NullPointerException here.
         */
        public void bind(ConfMember member) {
            this.member = member;
            headImage.setMobile(this.member.mobile);
            nameText.setText(this.member.getName());
            // The host label here comes from the conference data. The BaseQuickAdapter holder asks
            // the controller (role.isHost) by phone instead.
            if (conf.isHostMobile(this.member.mobile)) {
                roleText.setVisibility(View.VISIBLE);
                roleText.setText(R.string.app_conf_role_host);
            } else {
                roleText.setVisibility(View.GONE);
            }
        }
    }
}
