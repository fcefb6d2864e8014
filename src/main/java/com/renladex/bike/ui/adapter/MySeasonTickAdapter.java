/*
 * Season-ticket adapter whose add, clear and selection changes each end in notifyDataSetChanged,
 * so the grid redraws at once; item storage and the selected position live in
 * BuySeasonTicketAdapter.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;

import com.renladex.bike.model.response.QuerySeasonTicketReponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Season-ticket grid of the renew screen: BuySeasonTicketAdapter that redraws itself on every
 * change.
 */
public class MySeasonTickAdapter extends BuySeasonTicketAdapter {

    public MySeasonTickAdapter(Context context) {
        super(context);
    }

    /**
     * Appends by rebuilding: the current items are read back one by one through getItem, the new
     * ones go after them, and the combined list is handed to setData. A null list keeps the old
     * items but still redraws.
     */
    public void addAll(List<QuerySeasonTicketReponse.Item> items) {
        List<QuerySeasonTicketReponse.Item> all = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            all.add(getItem(i));
        }
        if (items != null) {
            all.addAll(items);
        }
        setData(all);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return getSelectedPosition();
    }

    public void setSelectPos(int position) {
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    public QuerySeasonTicketReponse.Item getSelectSeasonTick() {
        return getSelectedItemData();
    }
}
