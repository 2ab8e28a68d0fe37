/*
 * Shows a list of TipData entries in a RecyclerView, picking one of two row holders for each entry
 * by whether its href is empty. Both holders inflate the same row layout and fill a prefix view
 * and a text view from the tip. The link holder also colours the text blue and, when the text is
 * tapped, hands the tip's href to WebLauncher.openUrl. The adapter keeps the list it was given and
 * reads it on every count and bind.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.TipData;

import java.util.List;

import unnamed.StringUtil;
import unnamed.WebLauncher;

public class ArrangeLivingTipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    LayoutInflater inflater;

    List<TipData> tips;

    public ArrangeLivingTipsAdapter(Context context, List<TipData> tips) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tips = tips;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never asks the other methods for a
        // position.
        if (tips == null) {
            return 0;
        }

        return tips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TextUtils.isEmpty treats null and "" alike, so either gives type 1 (plain) and anything
        // else gives type 2 (link). For example, href "" leads to a PlainTipViewHolder.
        // onCreateViewHolder depends on exactly these two values.
        if (TextUtils.isEmpty(tips.get(position).href)) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the view type chosen for this position, so the instanceof
        // checks send each tip to the bind that matches its row.
        if (holder instanceof PlainTipViewHolder) {
            PlainTipViewHolder plainTipViewHolder = (PlainTipViewHolder) holder;
            plainTipViewHolder.bind(tips.get(position));
        } else if (holder instanceof LinkTipViewHolder) {
            LinkTipViewHolder linkTipViewHolder = (LinkTipViewHolder) holder;
            linkTipViewHolder.bind(tips.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than 1 gets a link holder; both kinds inflate the same layout and
        // differ only in setup.
        if (1 == viewType) {
            return new PlainTipViewHolder(inflater.inflate(R.layout.app_im_group_memo_item, parent, false));
        } else {
            return new LinkTipViewHolder(inflater.inflate(R.layout.app_im_group_memo_item, parent, false));
        }
    }

    class PlainTipViewHolder extends RecyclerView.ViewHolder {

        TextView starView;
        TextView memoView;

        public PlainTipViewHolder(@NonNull View itemView) {
            super(itemView);

            this.starView = itemView.findViewById(R.id.star);
            this.memoView = itemView.findViewById(R.id.memo);
            LinearLayout layout = itemView.findViewById(R.id.layout);
        }

        public void bind(TipData data) {
            starView.setText(StringUtil.emptyIfNull(data.prefix));
            memoView.setText(StringUtil.emptyIfNull(data.text));
        }
    }

    class LinkTipViewHolder extends RecyclerView.ViewHolder {

        TextView starView;
        TextView memoView;

        /**
         * The tip last bound to this holder. The click listener reads it at tap time, so a
         * recycled holder opens the href of the row it currently shows.
         */
        TipData tip;

        public LinkTipViewHolder(@NonNull View itemView) {
            super(itemView);

            this.memoView = itemView.findViewById(R.id.memo);
            this.starView = itemView.findViewById(R.id.star);
            LinearLayout layout = itemView.findViewById(R.id.layout);

            // The blue colour is set once at creation, because every holder of this type shows a
            // link.
            memoView.setTextColor(context.getResources().getColor(R.color.text_blue));

            // The listener is attached once per holder. Any Throwable from openUrl is caught,
            // shown as an open_web_fail message carrying the exception text, and logged, so a bad
            // href does not escape the tap handler.
            memoView.setOnClickListener(v -> {
                WebLauncher webLauncher = new WebLauncher(context);
                try {
                    webLauncher.openUrl(tip.href, memoView.getText().toString(), true);
                } catch (Throwable e) {
                    webLauncher.showMessage(context.getString(R.string.open_web_fail, e.getMessage()));
                    Log.a(e);
                }
            });
        }

        public void bind(TipData tip) {
            // The tip must be stored here, before the row can be tapped, because the listener
            // above reads this field.
            this.tip = tip;

            starView.setText(StringUtil.emptyIfNull(tip.prefix));
            memoView.setText(StringUtil.emptyIfNull(tip.text));
        }
    }

}
