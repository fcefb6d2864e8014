/*
 * Pages through a list of guide image resource ids, one full image per page. In infinite-scroll
 * mode a list of two or more images reports 1000 pages, and each position wraps back onto the real
 * list by modulo. A single image or normal mode uses the real count. Pages are inflated into the
 * container on demand and removed again in destroyItem.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renladex.bike.R;
import com.renladex.bike.model.common.JumpKindData;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

public class GuideAdapter extends PagerAdapter {

    private IClickAdImageListener mListener;
    private Context mContext;
    private List<Integer> mGuides;
    private boolean mInfiniteScroll;

    public GuideAdapter(Context context) {
        this(context, false);
    }

    public GuideAdapter(Context context, boolean infiniteScroll) {
        mContext = context;
        mInfiniteScroll = infiniteScroll;
    }

    public void setAdImageListener(IClickAdImageListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Infinite mode gives 0 pages for a null or empty list, 1 for a single image and 1000 for
        // two or more; normal mode uses the real count.
        return (mInfiniteScroll ? (ListUtil.isEmpty(mGuides) ? 0 : ((mGuides.size() == 1) ? mGuides.size() : 1000)) : getRealCount());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the pager position onto the list; e.g. with 3 images, position 7 shows index 1.
        // getCount is 0 for an empty list, so this is only reached with a non-empty list.
        final int index = position % mGuides.size();
        View view = null;
        try {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_guide_image, container, false);
            ImageView draweeView = (ImageView) view.findViewById(R.id.guide_image);
            draweeView.setImageResource(mGuides.get(index));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    /**
     * A null list counts as zero, matching getCount's normal mode.
     */
    public int getRealCount() {
        return (mGuides != null ? mGuides.size() : 0);
    }

    public void setData(List<Integer> guides) {
        mGuides = guides;
    }

    public List<Integer> getData() {
        return mGuides;
    }

    public interface IClickAdImageListener {
        void onClickAdImage(JumpKindData data);
    }
}
