package com.renladex.bike.ui.user.adapter;

import android.content.Context;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.user.ItemCredit;

/**
 * Credit-point transactions, shown like ItemCredit.
 */
public class CreditAdapter extends AccountDetailsAdapter {

    public CreditAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindViewHolderImp(VH holder, int position, AccountTransaction itemData) {
        // Income in red as on the credit screen, outgo in black.
        ItemCredit.bind(holder.itemView, itemData, context.getResources().getColor(
                itemData.amount.signum() > 0 ? R.color.text_red : R.color.text_black));
    }
}
