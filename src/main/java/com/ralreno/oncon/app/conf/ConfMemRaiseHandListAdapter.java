/*
 * RecyclerView adapter for the raise-hand list, where each row shows a member's raise-hand state.
 * The rows let the controller change that member's speak state: the op button sends "2" and the
 * open-mic button sends "1". The list passed to the constructor is kept, not copied, so callers
 * change it and call notifyChanged to redraw.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.ConferenceController;

public class ConfMemRaiseHandListAdapter extends RecyclerView.Adapter{
    public Context context;
    public ConferenceController role;
    public List<ConfMember> members;

    /**
     * confData is accepted but not stored; only context, role and the members reference are kept.
     */
    public ConfMemRaiseHandListAdapter(Context context, ConferenceController role, ConfData confData, List<ConfMember> members) {
        this.context = context;
        this.role = role;
        this.members = members;
    }

    /**
     * Full redraw, meant for use after the caller has changed the shared members list.
     */
    public void notifyChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null members list yields zero rows.
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConfMember member = members.get(position);
        RaiseHandItemViewHolder raiseHandItemViewHolder = (RaiseHandItemViewHolder)holder;
        // The role must be set before bind, because the button listeners call through it.
        raiseHandItemViewHolder.setRole(this.role);
        raiseHandItemViewHolder.bind(member);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_conf_mem_raisehand_item, parent, false);
        return new RaiseHandItemViewHolder(view, context);
    }

    public class RaiseHandItemViewHolder extends RecyclerView.ViewHolder {
        public ConfMember member;
        public HeadImageView headImage;
        public TextView nameText;
        public TextView opText;
        public TextView openMicText;

        public ConferenceController role;

        public RaiseHandItemViewHolder(View itemView, Context context) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head);
            nameText = itemView.findViewById(R.id.name);
            opText = itemView.findViewById(R.id.op);
            // The lambdas read this.role and this.member when tapped, so they act on the row's
            // latest bind; a tap before any bind would pass a null role.
            opText.setOnClickListener(button -> this.role.setSpeakState(this.member, "2"));

            openMicText = itemView.findViewById(R.id.openMic);
            openMicText.setOnClickListener(button -> this.role.setSpeakState(this.member, "1"));
        }

        public void setRole(ConferenceController role) {
            this.role = role;
        }
        public void bind(ConfMember member) {
            this.member = member;
            headImage.setMobile(this.member.mobile);
            nameText.setText(this.member.getName());
            // Raised hand: op is unselected, shows app_conf_hand_down, and open mic is visible.
            // Hand not raised: op is selected, shows app_conf_hand_downed, and open mic is gone.
            boolean isRaiseHand = this.member.isRaiseHand();
            opText.setSelected(!isRaiseHand);
            opText.setText(isRaiseHand ? R.string.app_conf_hand_down : R.string.app_conf_hand_downed);
            openMicText.setVisibility(isRaiseHand ? View.VISIBLE : View.GONE);
        }
    }
}
