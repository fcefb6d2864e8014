/*
 * Shows season tickets to buy as a list, with a price and period per row, and tracks one selected
 * position. setData copies the given items into its own list. setData, clear and
 * setSelectedPosition only change state and never call notifyDataSetChanged, so the caller must do
 * that for the list to redraw. getSelectedItemData reads the chosen ticket back, or null.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTicketAdapter extends BaseAdapter {
    private final Context mContext;
    private List<QuerySeasonTicketReponse.Item> mData = new ArrayList<>();
    /**
     * -1 means no selection.
     */
    private int mSelectedPosition = -1;

    public BuySeasonTicketAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public QuerySeasonTicketReponse.Item getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView, so no row is recycled.
        final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_buy_season_ticket, parent, false);
        final boolean selected = position == getSelectedPosition();
        // Selection is applied through post, so it takes effect after this bind returns.
        itemView.post(() -> {
            itemView.setSelected(selected);
        });
        bindView(itemView, getItem(position));
        return itemView;
    }

    private void bindView(View seasonTickView, QuerySeasonTicketReponse.Item item) {
        // bind views
        TextView price = (TextView) seasonTickView.findViewById(R.id.tv_liandou_price);
        TextView day = (TextView) seasonTickView.findViewById(R.id.seasontick_day);
        // bind data
        price.setText(GoBikeHtml.fromHtml(mContext, R.string.P2_10_S1_5, NumericUtil.doubleRemovedTrailZero(item.price)));
        day.setText(NumericUtil.doubleRemovedTrailZero(item.period));
    }

    /**
     * Copies the items into the adapter's own list; null is treated as an empty list.
     */
    public void setData(final List<QuerySeasonTicketReponse.Item> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void clear() {
        mData.clear();
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Nullable
    public QuerySeasonTicketReponse.Item getSelectedItemData() {
        // Returns null when nothing is selected or the index falls outside the list, e.g. -1, or
        // an old index after clear leaves zero items.
        return getSelectedPosition() >= 0 && getSelectedPosition() < getCount() ? getItem(getSelectedPosition()) : null;
    }
}
