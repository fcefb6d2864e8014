package com.renladex.bike.ui.ad;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratarel.loginlib.util.DimenUtil;

/**
 * Row of dots under a ViewPager, one per real page; the dot of the current page is selected, so
 * a selector drawable draws it differently. Pages beyond the count wrap (position % count).
 */
public class AdsHomePopDialogPageIndicator implements ViewPager.OnPageChangeListener {

    protected final Context mContext;
    protected final LinearLayout mContainer;
    protected final ViewPager mPager;
    @DrawableRes private final int mIndicatorRes;
    protected int mPageCount;

    public AdsHomePopDialogPageIndicator(Context context, LinearLayout container, ViewPager pager, @DrawableRes int indicatorRes) {
        mContext = context;
        mContainer = container;
        mPager = pager;
        mIndicatorRes = indicatorRes;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /**
     * Draws the dots (none for a single page) and follows page changes until cleanup().
     */
    public void show() {
        mContainer.removeAllViews();
        if (mPageCount > 1) {
            int margin = DimenUtil.dpToPx(mContext, 3);
            for (int i = 0; i < mPageCount; i++) {
                ImageView dot = new ImageView(mContext);
                dot.setImageResource(mIndicatorRes);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, 0, margin, 0);
                mContainer.addView(dot, lp);
            }
        }
        mPager.addOnPageChangeListener(this);
        onPageSelected(mPager.getCurrentItem());
    }

    public void cleanup() {
        mPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        int current = mPageCount > 0 ? position % mPageCount : 0;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setSelected(i == current);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
