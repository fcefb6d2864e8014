/*
 * Lists red-packet account transactions with a name, a creation time and a signed amount per row.
 * The kind passed to the constructor sets one label for every row: 0 for income, any other value
 * for outgo. Rows are recycled through a Holder. The item list is kept by reference, so changes to
 * it appear once notifyDataSetChanged runs.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public class MyRedPacketDetailAdapter extends LLYListViewBaseAdapter {
    private List<AccountTransaction> mItems;
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime; 0 selects the income label and any other value the outgo
     * label for all rows.
     */
    private int mKind;

    public MyRedPacketDetailAdapter(Context context, List<AccountTransaction> items, int kind) {
        mContext = context;
        mItems = items;
        mKind = kind;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, and getItem then returns null.
        return ListUtil.isEmpty(mItems) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return ListUtil.isEmpty(mItems) ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflates with a null parent, so no parent layout parameters are applied to the row
            // root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_red_packet_detail, null);
            holder = new Holder();
            holder.tvDetailName = (TextView) convertView.findViewById(R.id.tvDetailName);
            holder.tvCreatedAt = (TextView) convertView.findViewById(R.id.tvCreatedAt);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        AccountTransaction item = (AccountTransaction) getItem(position);
        if (item != null) {
            if (mKind == 0) { //收入
                holder.tvDetailName.setText(mContext.getString(R.string.red_packet_detail_income));
            } else { //支出
                holder.tvDetailName.setText(mContext.getString(R.string.red_packet_detail_outgo));
            }
            holder.tvCreatedAt.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
            // A "+" is added only to zero or positive amounts; e.g. 2.5 shows "+2.5" before the
            // currency text, and 0 shows with a "+". Negative amounts get no prefix and rely on
            // the formatted number's own sign.
            if (item.amount.doubleValue() >= 0) {
                holder.tvAmount.setText(String.format("+%s%s", NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()), mContext.getString(R.string.rmb)));
            } else {
                holder.tvAmount.setText(String.format("%s%s", NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()), mContext.getString(R.string.rmb)));
            }
        }
        return convertView;
    }

    private class Holder {
        TextView tvDetailName, tvCreatedAt, tvAmount;
    }
}
