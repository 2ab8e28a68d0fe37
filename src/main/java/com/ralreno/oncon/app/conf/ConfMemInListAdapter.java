/*
 * RecyclerView adapter for members who are in the conference. It inflates the in-conference row,
 * and each row shows the member's mute state and a raise-hand icon. Taps on mute and on more go to
 * the ConferenceController, and a callback reporting true redraws the whole list with
 * notifyDataSetChanged.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import unnamed.ConfMember;

public class ConfMemInListAdapter extends ConfMemListAdapterBase {
    @Override
    public int getItemCount() {
        // A null members list yields zero rows instead of failing.
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_conf_mem_item_in, parent, false);
        // Passes the adapter's context field, not the parent's, to the holder.
        return new InItemViewHolder(view, context);
    }

    /**
     * Click listeners are set once per holder and read the member field at tap time, so a recycled
     * row acts on whichever member it last bound.
     */
    public class InItemViewHolder extends BaseItemViewHolder {
        public ImageView raiseHandIcon;
        public ImageView muteIcon;

        public InItemViewHolder(View itemView, Context context) {
            super(itemView, context);
            raiseHandIcon = itemView.findViewById(R.id.raiseHand);
            muteIcon = itemView.findViewById(R.id.mute);
            muteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws only when the callback's second argument is true; otherwise the row
                    // keeps its old mute icon.
                    role.toggleMute(member, (o, b) -> {
                        if (b) {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    role.showMemberMenu(member, (o, b) -> {
                        if (b) {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public void bind(ConfMember member) {
            super.bind(member);
            if (member.isMuted()) {
                muteIcon.setImageResource(R.drawable.app_conf_mem_op_mute);
            } else {
                muteIcon.setImageResource(R.drawable.app_conf_mem_op_unmute);
            }
            // The raise-hand icon shows only when the controller answers true for this member's
            // mobile.
            if (this.role.canRaiseHand(member.mobile)) {
                raiseHandIcon.setVisibility(View.VISIBLE);
            } else {
                raiseHandIcon.setVisibility(View.GONE);
            }
        }
    }
}
