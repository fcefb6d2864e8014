/*
 * Plays the launch-screen ads once through, without wrapping. After the interval set by
 * setAutoScrollInterval(), each step moves the pager forward one page and schedules the next; when
 * there is no next page it calls the play-finish listener instead. setAdsData() replaces the
 * adapter and builds a fresh indicator each time, cleaning up the previous one first. The interval
 * is read when the first step is posted, so it must be set before setAdsData().
 */
package com.renladex.bike.ui.ad;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;

import java.util.List;

/**
 * Plays the launch screen's ads in the container's pager, one page per interval, and reports
 * when the last page has had its turn.
 */
public class WelcomeAdsViewController {

    private final ViewPager mPager;
    private final LinearLayout mIndicatorContainer;
    private final Handler mHandler = new Handler();
    private AdsHomePopDialogPageIndicator mIndicator;
    /**
     * Delay in milliseconds; it stays 0 until set, which makes the steps run as soon as the
     * handler can.
     */
    private int mInterval;
    private OnPlayFinishListener mOnPlayFinishListener;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            // With 3 ads, the steps go 0 to 1 and 1 to 2. At page 2 the next index, 3, is not
            // below the count, so the listener fires and nothing is reposted.
            int next = mPager.getCurrentItem() + 1;
            if (mPager.getAdapter() != null && next < mPager.getAdapter().getCount()) {
                mPager.setCurrentItem(next, true);
                mHandler.postDelayed(this, mInterval);
            } else if (mOnPlayFinishListener != null) {
                mOnPlayFinishListener.onPlayFinish();
            }
        }
    };

    public WelcomeAdsViewController(ViewGroup container) {
        mPager = (ViewPager) container.findViewById(R.id.vpAutoFlash);
        mIndicatorContainer = (LinearLayout) container.findViewById(R.id.llAutoFlashIndicator);
    }

    public void setAutoScrollInterval(int interval) {
        mInterval = interval;
    }

    /**
     * Shows the first ad and starts playing when there is more than one.
     */
    public void setAdsData(List<WelcomeAdImagePagerAdapter.AdsInfo> adsInfo) {
        // Cancels any step left from earlier data, so two timers never run at once.
        stopAutoPlay();
        mPager.setAdapter(new WelcomeAdImagePagerAdapter(mPager.getContext(), adsInfo));
        if (mIndicator != null) {
            mIndicator.cleanup();
        }
        mIndicator = new AdsHomePopDialogPageIndicator(mPager.getContext(), mIndicatorContainer, mPager,
                R.drawable.indicator_home_pop_dialog_ads);
        mIndicator.setPageCount(adsInfo.size());
        mIndicator.show();
        // With a single ad no step is posted, so the finish listener is never called for it.
        if (adsInfo.size() > 1) {
            mHandler.postDelayed(mNextPage, mInterval);
        }
    }

    public void setOnPlayFinishListener(OnPlayFinishListener listener) {
        mOnPlayFinishListener = listener;
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mNextPage);
    }

    public interface OnPlayFinishListener {
        void onPlayFinish();
    }
}
