/*
 * Shows the user's season-ticket records, one row per entry with its kind, creation time and
 * duration. The list passed to the constructor is kept by reference, so refreshing the view means
 * changing that list and calling notifyDataSetChanged. Rows are recycled through a Holder.
 * formatDuration turns the duration number into a day, hour and minute string.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.model.SeasonTickList;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public class BuySeasonTickListAdapter extends LLYListViewBaseAdapter {

    private List<SeasonTickList.SeasonTickInfo> mItems;
    private Context mContext;

    public BuySeasonTickListAdapter(Context context, List<SeasonTickList.SeasonTickInfo> items) {
        mContext = context;
        mItems = items;
    }

    public void addAll(List<SeasonTickList.SeasonTickInfo> items) {
        notifyDataSetChanged();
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
            // Inflates with a null parent, so the item layout's root layout parameters are not
            // applied from a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_season_ticks, null);
            holder = new Holder();
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SeasonTickList.SeasonTickInfo item = (SeasonTickList.SeasonTickInfo) getItem(position);
        if (item != null) {
            holder.tvType.setText(item.getKind());
            holder.tvTime.setText(TimeUtil.getFormattedTime(item.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
            // The duration's fractional part is dropped when formatDuration casts it to int.
            holder.tvDay.setText(formatDuration(item.getDuration().doubleValue()));
        }
        return convertView;
    }

    private class Holder {
        TextView tvType, tvTime , tvDay;
    }

    /**
     * Splits the value with 60 and 24 and skips zero parts; e.g. 1505 gives minute 5, then 1500/60
     * = 25 hours, so hour 1 and day 1, giving "1天1小时5分钟". An input of 0 gives an empty string.
     */
    private String formatDuration(double duration){
        int minute = (int) duration % 60;
        int hour = (int) (duration - minute) / 60 % 24;
        int day = (int) (duration - minute) / 60 / 24;
        StringBuilder d = new StringBuilder();
        if(day !=0){
            d.append(day + "天" );
        }
        if(hour != 0){
            d.append(hour + "小时");
        }
        if(minute != 0){
            d.append(minute + "分钟");
        }
        return d.toString();
    }
}
