/*
 * Turns a list of ads paired with local image paths into ViewPager pages. Each page is a
 * SimpleDraweeView that loads a file URI built from the stored path. The view is added full size
 * to the container and returned as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.OpenAdsIntent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Pages of the launch screen's rotating ads, each drawn from the image file saved for it. A tap
 * on a "Link" or "Internal" ad opens it.
 */
public class WelcomeAdImagePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private List<AdsInfo> mAdsInfo;

    public WelcomeAdImagePagerAdapter(Context context, List<AdsInfo> adsInfo) {
        mContext = context;
        mAdsInfo = adsInfo;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so instantiateItem, which indexes the list directly, is
        // never asked for a page in that case.
        return mAdsInfo != null ? mAdsInfo.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdsInfo info = mAdsInfo.get(position);
        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
        draweeView.setImageURI(new Uri.Builder().scheme("file").path(info.localPath).build());
        // The ad is captured per page; a tap does nothing when the ad is missing or its kind is
        // neither link nor internal.
        draweeView.setOnClickListener(v -> {
            if (info.ads != null && (OpenAdsIntent.KIND_LINK.equals(info.ads.kind) || OpenAdsIntent.KIND_INTERNAL.equals(info.ads.kind))) {
                OpenAdsIntent.openIntent(mContext, info.ads);
            }
        });
        container.addView(draweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return draweeView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * An ad and the local path of its downloaded image.
     */
    public static class AdsInfo {
        public Ads ads;
        public String localPath;

        public AdsInfo(Ads ads, String localPath) {
            this.ads = ads;
            this.localPath = localPath;
        }
    }
}
