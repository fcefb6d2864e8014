/*
 * Lists messages, each with its title, formatted time and content, plus a marker view that shows
 * while the message is unread. Rows are inflated from item_message. setAllReaded changes the read
 * flag on every loaded item but does not redraw, so the caller must notify the adapter afterwards.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.TimeUtil;

/**
 * Message rows: title, time, content, and a dot while unread.
 */
public class MessageAdapter extends BaseRecyclerViewAdapter<Message.Item, MessageAdapter.VH> {

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * Marks every loaded message read (or unread); the caller redraws.
     */
    public void setAllReaded(boolean read) {
        // This changes the items in place, so the same Message.Item objects held elsewhere see the
        // new isRead value.
        for (Message.Item item : getItems()) {
            item.isRead = read;
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolderImp(VH holder, int position) {
        Message.Item item = getItem(position);
        holder.tvTitle.setText(item.title);
        holder.tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, TimeUtil.FORMAT_PATTERN_2));
        holder.tvContent.setText(item.content);
        // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows keep the
        // same layout.
        holder.unread.setVisibility(item.isRead ? View.INVISIBLE : View.VISIBLE);
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvContent;
        View unread;

        VH(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            // Kept as a plain View; only its visibility is changed in binding.
            unread = itemView.findViewById(R.id.vUnread);
        }
    }
}
