/*
 * Backs the season-ticket purchase list, holding its own list of ticket items and one selected
 * index. Callers append items with addAll, mark a choice with setSelectPos, and read the chosen
 * ticket back with getSelectSeasonTick. getView recycles rows through a ViewHolder and rewrites
 * every field on each bind. It shows period, price, bonus days, a struck-through marked price, a
 * deposit-free badge and a highlighted background for discounted or bonus tickets.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.util.NumericUtil;

import java.util.ArrayList;
import java.util.List;

public class BuySeasonTickAdapter extends BaseAdapter {

    private List<QuerySeasonTicketReponse.Item> seasonTicks;
    private Context context;
    /**
     * -1 means nothing is selected; any other value is an index into seasonTicks.
     */
    private int selectPos = -1;

    public BuySeasonTickAdapter(Context context) {
        this.context = context;
        seasonTicks = new ArrayList<>();
    }

    public void clear() {
        // Resets the selection together with the list so an old index cannot point into new data.
        selectPos = -1;
        seasonTicks.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing items rather than replacing them; call clear first to reload.
     */
    public void addAll(List<QuerySeasonTicketReponse.Item> items) {
        seasonTicks.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * The index is not range-checked here; notifyDataSetChanged redraws so the selected row
     * updates.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return this.selectPos;
    }

    /**
     * Needs a valid selection: with selectPos at -1 or beyond the list, List.get throws
     * IndexOutOfBoundsException.
     */
    public QuerySeasonTicketReponse.Item getSelectSeasonTick() {
        return seasonTicks.get(selectPos);
    }

    @Override
    public int getCount() {
        return seasonTicks.size();
    }

    /**
     * Always returns null and id 0; the selected item is read through getSelectSeasonTick instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_season_ticket, parent, false);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.seasontick_day);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_liandou_price);
            viewHolder.ivDepositFree = convertView.findViewById(R.id.ivDepositFree);
            viewHolder.tvGiveDay = (TextView) convertView.findViewById(R.id.tv_give_day);
            viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tv_old_liandou_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Selection is reapplied on every bind because a recycled row may carry another position's
        // selected state.
        setItemViewSelected(convertView, position == selectPos);

        QuerySeasonTicketReponse.Item item = seasonTicks.get(position);
        if (item != null) {
            viewHolder.tvDay.setText(NumericUtil.doubleRemovedTrailZero(item.period));
            viewHolder.tvPrice.setText(context.getString(R.string.season_ticket_item_price, NumericUtil.doubleRemovedTrailZero(item.price)));
            // Bonus days only show when positive; otherwise the text is cleared so a recycled row
            // does not keep the previous item's value.
            if (item.extraPeriod > 0) {
                viewHolder.tvGiveDay.setText(context.getString(R.string.season_ticket_item_give_day, NumericUtil.doubleRemovedTrailZero(item.extraPeriod)));
            } else {
                viewHolder.tvGiveDay.setText("");
            }

            // The strike-through flag lives on the TextView's Paint, so the else branch must
            // remove it, or a reused row would strike through later prices.
            if (item.markedPrice > 0) {
                viewHolder.tvOldPrice.setText(context.getString(R.string.season_ticket_item_price, NumericUtil.doubleRemovedTrailZero(item.markedPrice)));
                viewHolder.tvOldPrice.getPaint().setAntiAlias(true);
                viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                viewHolder.tvOldPrice.getPaint().setFlags(viewHolder.tvOldPrice.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.tvOldPrice.setText("");
            }

            // Tickets with a marked price or bonus days get the activity background; e.g.
            // markedPrice 0 and extraPeriod 3 still use it.
            if (item.markedPrice > 0 || item.extraPeriod > 0) {
                convertView.setBackgroundResource(R.drawable.selector_season_ticket_activity_item);
            } else {
                convertView.setBackgroundResource(R.drawable.selector_season_ticket_item);
            }

            viewHolder.ivDepositFree.setVisibility(item.isFreeForegift ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    private void setItemViewSelected(final View view, final boolean selected) {
        // Posting defers setSelected to a later pass of the view's message queue instead of
        // applying it during getView.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setSelected(selected);
            }
        });
    }

    private static final class ViewHolder {
        TextView tvDay;
        TextView tvPrice;

        TextView tvOldPrice;
        TextView tvGiveDay;

        View ivDepositFree;
    }

}
