/*
 * Adapts a list of activity items for a list view: it inflates item_act_center rows and fills each
 * with the item's image URL and title. The list is kept by reference, so changes to it show once
 * the caller notifies the adapter.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.util.ImageLoader;

import java.util.List;

/**
 * Activity rows: the activity's picture and title.
 */
public class ActCenterAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ActivityItem> mItems;

    public ActCenterAdapter(Context context, List<ActivityItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < getCount() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as given, so a row whose item or item data is null keeps the
        // image and title it showed last.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_center, parent, false);
        }
        ActivityItem item = (ActivityItem) getItem(position);
        if (item != null && item.data != null) {
            ImageLoader.displayImage((SimpleDraweeView) convertView.findViewById(R.id.sdvImage), item.data.imageUrl);
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.data.title);
        }
        return convertView;
    }
}
