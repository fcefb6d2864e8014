/*
 * Shows one account transaction as a row with its summary, signed amount and formatted time. The
 * amount is drawn in a colour the caller passes in. The instance method and the static bind follow
 * the same path. Any view inflated from item_account_details can therefore be filled without an
 * ItemCredit, as adapter rows are.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

import java.math.BigDecimal;

/**
 * One credit-point transaction: summary, signed amount in the given colour, and time.
 */
public class ItemCredit extends FrameLayout {

    public ItemCredit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With this as the root, the layout's children are attached under the FrameLayout, so bind
        // can find them by id through this.
        LayoutInflater.from(context).inflate(R.layout.item_account_details, this);
    }

    public void setAccoutTranstation(AccountTransaction item, int amountColor) {
        bind(this, item, amountColor);
    }

    /**
     * Fills an item_account_details row; positive amounts get a "+".
     */
    public static void bind(View row, AccountTransaction item, int amountColor) {
        ((TextView) row.findViewById(R.id.tvSummary)).setText(item.summary);
        TextView tvAmount = (TextView) row.findViewById(R.id.tvAmount);
        // ZERO.compareTo(amount) is below zero only when amount is above zero. An amount of 5 gets
        // a leading "+", while 0 and negative amounts get none.
        tvAmount.setText((BigDecimal.ZERO.compareTo(item.amount) < 0 ? "+" : "")
                + NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()));
        tvAmount.setTextColor(amountColor);
        ((TextView) row.findViewById(R.id.tvTime)).setText(TimeUtil.getFormattedTime(item.createdAt, TimeUtil.FORMAT_PATTERN_1));
    }
}
