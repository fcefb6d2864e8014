/*
 * Extends the page-dot indicator so that, in wide mode, the selected dot is stretched to twice its
 * drawable's width. The base class first updates which dot is selected, and this override then
 * resizes every dot from that state.
 */
package com.renladex.bike.ui.ad;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Page indicator whose selected dot can be drawn wide (twice its width).
 */
public class MyPageIndicator extends AdsHomePopDialogPageIndicator {

    private boolean mWide;

    public MyPageIndicator(Context context, LinearLayout container, ViewPager pager, @DrawableRes int indicatorRes) {
        super(context, container, pager, indicatorRes);
    }

    /**
     * Sizes change only in onPageSelected, so wide mode must be set before show() or before a page
     * change to take effect.
     */
    public void isW(boolean wide) {
        mWide = wide;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (!mWide) {
            return;
        }
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ImageView dot = (ImageView) mContainer.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dot.getLayoutParams();
            // A 10 px drawable gives the selected dot a width of 20 px, while a selected dot with
            // no drawable gets 0. FIT_XY lets the image fill the widened bounds, and unselected
            // dots go back to WRAP_CONTENT.
            int width = dot.getDrawable() == null ? 0 : dot.getDrawable().getIntrinsicWidth();
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            lp.width = dot.isSelected() ? width * 2 : LinearLayout.LayoutParams.WRAP_CONTENT;
            dot.setLayoutParams(lp);
        }
    }
}
