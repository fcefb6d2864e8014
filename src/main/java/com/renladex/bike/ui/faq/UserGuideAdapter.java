/*
 * Backs a list of guide categories. addCategory appends categories from the server, clean empties
 * the list and redraws, and getView shows each category's name in a recycled row.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * User guide categories, one name per row.
 */
public class UserGuideAdapter extends LLYListViewBaseAdapter {
    private final Context mContext;
    private final List<ArticlesCategory.Data.Category> mItems = new ArrayList<>();

    public UserGuideAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends in the given order; null is ignored and duplicates are kept. This method does not
     * call notifyDataSetChanged.
     */
    public void addCategory(List<ArticlesCategory.Data.Category> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void clean() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as -1 or size, give null instead of an exception.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_guide, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(mItems.get(position).name);
        return convertView;
    }
}
