/*
 * Drives one ad slot: the pager shows one page per ad, a page indicator follows it, and a Handler
 * moves the pager forward every 3000 ms, wrapping from the last page to the first. setAdsData()
 * may be called again and again. Each call first cancels the pending step and re-attaches the
 * indicator, so only one timer and one indicator listener are active. onDestroy() must be called
 * to stop the timer and detach the indicator. The close button only hands the slot view to the
 * listener.
 */
package com.renladex.bike.ui.ad;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.List;

/**
 * Fills an ad slot (a container holding layout_ads_view) with its ads: a pager that turns every
 * few seconds, page dots and a close button.
 */
public class AdsViewController {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final int AUTO_SCROLL_INTERVAL = 3000;

    private final ViewGroup mAdsView;
    private final ViewPager mPager;
    private final AdImagePagerAdapter mAdapter;
    private final AdsHomePopDialogPageIndicator mIndicator;
    /**
     * Created on the constructing thread's looper, so the page steps run on that thread.
     */
    private final Handler mHandler = new Handler();
    private OnCloseClickListener mOnCloseClickListener;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around: with 3 ads, page 2 goes to (2 + 1) % 3 = 0. The step
            // reposts itself, so it repeats until removeCallbacks is called.
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mAdapter.getCount(), true);
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public AdsViewController(ViewGroup adsView) {
        mAdsView = adsView;
        mPager = (ViewPager) adsView.findViewById(R.id.ads_pager);
        mAdapter = new AdImagePagerAdapter(adsView.getContext()) {
            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_home_pop;
            }

            @Override
            protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        mPager.setAdapter(mAdapter);
        mIndicator = new AdsHomePopDialogPageIndicator(adsView.getContext(),
                (LinearLayout) adsView.findViewById(R.id.ads_indicator), mPager, R.drawable.indicator_home_pop_dialog_ads);
        adsView.findViewById(R.id.ads_close).setOnClickListener(v -> {
            if (mOnCloseClickListener != null) {
                mOnCloseClickListener.onCloseClick(mAdsView);
            }
        });
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        mOnCloseClickListener = listener;
    }

    public void setAdsData(List<Ads> ads) {
        mHandler.removeCallbacks(mNextPage);
        mAdapter.setData(ads);
        // Calling cleanup() before show() keeps the indicator from being registered twice on the
        // pager when new data arrives.
        mIndicator.cleanup();
        mIndicator.setPageCount(mAdapter.getRealCount());
        mIndicator.show();
        // With zero or one ad no step is posted, so a single ad never moves.
        if (mAdapter.getRealCount() > 1) {
            mHandler.postDelayed(mNextPage, AUTO_SCROLL_INTERVAL);
        }
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mNextPage);
        mIndicator.cleanup();
    }

    public interface OnCloseClickListener {
        void onCloseClick(View adsView);
    }
}
