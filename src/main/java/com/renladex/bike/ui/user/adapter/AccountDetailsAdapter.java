/*
 * Base adapter for account transaction rows inflated from item_account_details. The base class
 * calls the two-argument onBindViewHolderImp. That method fetches the item for the position and
 * hands it to the abstract three-argument form, so subclasses only decide how one transaction
 * fills a VH.
 */
package com.renladex.bike.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;

/**
 * Account transaction rows (summary, amount, time, extra info); subclasses fill them.
 */
public abstract class AccountDetailsAdapter extends BaseRecyclerViewAdapter<AccountTransaction, AccountDetailsAdapter.VH> {

    public AccountDetailsAdapter(Context context) {
        super(context);
    }

    /**
     * Subclasses receive the item already fetched for position and fill the holder's views or
     * itemView.
     */
    protected abstract void onBindViewHolderImp(VH holder, int position, AccountTransaction itemData);

    @Override
    public void onBindViewHolderImp(VH holder, int position) {
        // Fetching the item here keeps the getItem call in one place for all subclasses.
        onBindViewHolderImp(holder, position, getItem(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_account_details, parent, false));
    }

    public static class VH extends RecyclerView.ViewHolder {
        public TextView tvSummary;
        public TextView tvAmount;
        public TextView tvTime;
        public TextView tvExtraInfo;

        public VH(View itemView) {
            super(itemView);
            tvSummary = (TextView) itemView.findViewById(R.id.tvSummary);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            // findViewById returns null for an id the layout lacks, so a subclass must not use
            // tvExtraInfo unless item_account_details declares it.
            tvExtraInfo = (TextView) itemView.findViewById(R.id.tvExtraInfo);
        }
    }
}
