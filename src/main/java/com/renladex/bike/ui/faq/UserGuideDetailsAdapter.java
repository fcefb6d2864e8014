/*
 * Backs an expandable list of guide articles. addArticle appends articles, and openOrCloseItem
 * toggles a row in the set of open rows, then redraws. getView always shows the title and shows
 * the HTML body, as trimmed plain text, only for open rows. clean drops both the articles and the
 * open set.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratarel.loginlib.model.response.Articles;
import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Articles of a guide category: the title row, and the body below it while the row is open.
 */
public class UserGuideDetailsAdapter extends LLYListViewBaseAdapter {
    private final Context mContext;
    private final List<Articles.Data.Article> mItems = new ArrayList<>();
    /**
     * Open rows, keyed by row position as a long; getView looks a row up with its position cast to
     * long, so the ids passed to openOrCloseItem must be positions.
     */
    private final Set<Long> mOpened = new HashSet<>();

    public UserGuideDetailsAdapter(Context context) {
        mContext = context;
    }

    public void addArticle(List<Articles.Data.Article> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void clean() {
        mItems.clear();
        mOpened.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles the row: if remove finds the id, the row closes; otherwise the id is added and the
     * row opens. Calling this twice for row 2 leaves it closed.
     */
    public void openOrCloseItem(long id) {
        if (!mOpened.remove(id)) {
            mOpened.add(id);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_faq, parent, false);
        }
        Articles.Data.Article item = mItems.get(position);
        boolean opened = mOpened.contains((long) position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(item.body == null ? "" : Html.fromHtml(item.body).toString().trim());
        // A closed row hides its body frame with GONE, so the body takes no height, and the arrow
        // image changes with it.
        convertView.findViewById(R.id.flContent).setVisibility(opened ? View.VISIBLE : View.GONE);
        ((ImageView) convertView.findViewById(R.id.ivArrow)).setImageResource(opened ? R.drawable.light_arrow_down : R.drawable.light_arrow);
        return convertView;
    }
}
