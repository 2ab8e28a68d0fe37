/*
 * RecyclerView adapter for members who are not in the conference. It inflates the not-in row; the
 * call icon asks the controller to call the member, and more opens the absent-member menu. These
 * actions pass no callback, so this adapter never redraws itself after a tap.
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

public class ConfMemNotInListAdapter extends ConfMemListAdapterBase {
    @Override
    public int getItemCount() {
        // A null members list yields zero rows.
        return this.members == null ? 0 : this.members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_conf_mem_item_not_in, parent, false);
        // Passes the adapter's context field to the holder.
        return new NotInItemViewHolder(view, context);
    }

    public class NotInItemViewHolder extends BaseItemViewHolder {
        public ImageView callIcon;

        public NotInItemViewHolder(View itemView, Context context) {
            super(itemView, context);
            callIcon = itemView.findViewById(R.id.call);

            callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the member from the row's latest bind, which is read when the tap
                    // happens.
                    role.callMember(member);
                }
            });

            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    role.showAbsentMemberMenu(member);
                }
            });
        }

        @Override
        public void bind(ConfMember member) {
            // Adds nothing to the base binding: avatar, name and host label.
            super.bind(member);
        }
    }
}
