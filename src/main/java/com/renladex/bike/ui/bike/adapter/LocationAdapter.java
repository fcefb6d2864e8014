/*
 * RecyclerView adapter over a list of AMap search tips; tip rows show name and address. In history
 * mode a non-empty list gets one extra trailing row with the clear-history layout, chosen by
 * position alone. All changes go through clear, addItems and enableHistory, and each of them
 * redraws the whole list.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found by the search, or the search history. In history mode a non-empty list ends with
 * a "clear history" row, and taps go to onHistoryClick instead of onNormalClick.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    private static final int TYPE_LOCATION = 0;
    private static final int TYPE_CLEAR_HISTORY = 1;

    private final Context mContext;
    private final List<Tip> mTips = new ArrayList<>();
    private boolean mHistory;
    private OnLocationItemClickListener mListener;

    public LocationAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnLocationItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Switching mode keeps the tips; only the trailing row and the click routing change.
     */
    public void enableHistory(boolean history) {
        mHistory = history;
        notifyDataSetChanged();
    }

    public void clear() {
        mTips.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current tips, so callers clear first to replace them; a null list only
     * redraws.
     */
    public void addItems(List<Tip> tips) {
        if (tips != null) {
            mTips.addAll(tips);
        }
        notifyDataSetChanged();
    }

    /**
     * Valid only for tip rows: the clear-history row's position equals the tip count and would
     * throw IndexOutOfBoundsException.
     */
    public Tip getItem(int position) {
        return mTips.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: three tips in history mode give four rows, positions 0 to 2 for tips and 3 for
        // clear history; with no tips there is no clear row.
        return mHistory && !mTips.isEmpty() ? mTips.size() + 1 : mTips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the tips is the clear row, which exists only in history mode.
        return position < mTips.size() ? TYPE_LOCATION : TYPE_CLEAR_HISTORY;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LOCATION ? R.layout.item_location : R.layout.item_location_clear_history;
        return new ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The clear row has nothing to fill; it only gets the click handler below.
        if (position < mTips.size()) {
            Tip tip = mTips.get(position);
            holder.tvName.setText(tip.getName());
            holder.tvAddress.setText(tip.getAddress());
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener == null) {
                return;
            }
            if (mHistory) {
                // The position is read at tap time, so a row that moved after binding reports
                // where it is now. A tap on the clear row passes the tip count, which lets the
                // listener tell it from a tip.
                mListener.onHistoryClick(holder.getAdapterPosition());
            } else {
                mListener.onNormalClick(holder.getAdapterPosition());
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    public interface OnLocationItemClickListener {
        void onNormalClick(int pos);

        void onHistoryClick(int pos);
    }
}
