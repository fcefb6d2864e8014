/*
 * Pages through a list of ads. For each page it inflates the subclass's layout and loads the ad's
 * image URL into the SimpleDraweeView with the subclass's id. A tap on a page calls
 * OpenAdsIntent.openIntent with the ad, then passes the ad's data to the listener if one is set.
 * setData() swaps the list and notifies the pager. getCount() equals getRealCount(), so there are
 * no extra pages.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * One page per ad image. A tap opens the ad and then tells the listener. Subclasses give the
 * page layout and the id of its SimpleDraweeView.
 */
public abstract class AdImagePagerAdapter extends PagerAdapter {

    private final Context mContext;
    private List<Ads> mAds;
    private IClickAdImageListener mListener;

    public AdImagePagerAdapter(Context context) {
        mContext = context;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    @IdRes
    protected abstract int getDraweeViewId();

    public void setData(List<Ads> ads) {
        // The given list is stored as it is; null gives zero pages.
        mAds = ads;
        notifyDataSetChanged();
    }

    public void setAdImageListener(IClickAdImageListener listener) {
        mListener = listener;
    }

    public int getRealCount() {
        return mAds != null ? mAds.size() : 0;
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its inflated view, which is why destroyItem can remove the object
        // directly.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager asks only for positions below getCount(), so mAds is not null here.
        final Ads ads = mAds.get(position);
        View view = LayoutInflater.from(mContext).inflate(getLayoutRes(), container, false);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(getDraweeViewId());
        // An ad without data passes a null URL to the image loader.
        ImageLoader.displayImage(draweeView, ads.data != null ? ads.data.imageUrl : null);
        // The ad is captured as a final value per page, so each page opens its own ad.
        view.setOnClickListener(v -> {
            OpenAdsIntent.openIntent(mContext, ads);
            if (mListener != null) {
                mListener.onClickAdImage(ads.data);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface IClickAdImageListener {
        void onClickAdImage(JumpKindData data);
    }
}
