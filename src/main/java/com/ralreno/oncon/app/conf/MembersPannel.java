/*
 * Shows the conference members in a RecyclerView, using the conf held by the base class. The
 * adapter is created on the first setConf call and then reused. Each row shows the member's
 * avatar, keyed by mobile, along with the name and an icon while the member is calling. A row tap
 * forwards the view and its position to the base class's itemClickListener.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.OnItemClickListener;

public class MembersPannel extends MembersPannelBase {

    /**
     * Null until the first setConf; later conf changes are read through the outer conf field
     * instead of a new adapter.
     */
    public MembersAdapter adapter;

    public MembersPannel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MembersPannel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);
        if (adapter == null) {
            adapter = new MembersAdapter();
            setAdapter(adapter);
        }
    }

    public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MembersPannel.this.getContext()).inflate(R.layout.app_conf_members_pannel_item, parent, false);
            MemberViewHolder holder = new MemberViewHolder(view);
            holder.avatar = view.findViewById(R.id.head);
            holder.nameView = view.findViewById(R.id.name);
            holder.statusIcon = view.findViewById(R.id.status);
            return holder;
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            // Positions run from 0 to getTotalCount() - 1, so getMemberAt must accept that whole
            // range.
            ConfMember receiver = conf.getMemberAt(position);
            String jid = receiver.mobile;
            holder.avatar.setMobile(jid);
            holder.nameView.setText(receiver.getName());

            // Both branches set visibility because holders are recycled; otherwise a reused row
            // could keep the previous member's icon.
            if (receiver.isCalling()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // No rows are shown before a conf has been set.
            return conf == null ? 0 : conf.getTotalCount();
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public HeadImageView avatar;
            public TextView nameView;
            public ImageView statusIcon;

            public MemberViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were built still
                // receives clicks; the click passes the holder's current position.
                OnItemClickListener listener = itemClickListener;
                if (listener != null) {
                    listener.onItemClick(v, getPosition());
                }
            }
        }

    }
}
