package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.ImageLoader;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * These flags are set when the user closes an ad. Nothing here clears them, so a closed slot
     * stays hidden on every later refresh.
     */
    private boolean homePopAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean homeTopAdsClosed2;
    private boolean homeMiddleAdsClosed;

    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeTopAdsViewController2;
    private AdsViewController homeMiddleAdsViewController;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeTopAds2;
    private ArrayList<Ads> mHomeMiddleAds;
    @BindView(R.id.ads_personal_top) ViewGroup personalTopAdsView;
    @BindView(R.id.ads_personal_bottom) ViewGroup personalBottomAdsView;
    @BindView(R.id.ads_home_top) ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_top2) ViewGroup homeTopAdsView2;
    @BindView(R.id.ads_home_middle) ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_home_marquee) ViewGroup homeMarqueeAdsView;

    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomePopAds;
    private AdsHomePopDialog adsHomePopDialog;

    @BindView(R.id.hang_tag_qr_lock) ImageView btnQrLockHangTag;
    @BindView(R.id.iv_map_recommended_bike_station) ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.map_area) ViewGroup mapArea;
    private boolean qrLockHangTagVisible = false;
    private boolean mInLockSucceedCountDowning = false;

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    /**
     * Each slot shows only if its list is non-empty and the user has not closed it. Home marquee
     * and top slots also need a network connection, and which ones show depends on mTopCheckType.
     */
    private void refreshAdsDisplay(boolean immediately) {
        resetAds(immediately);
        if (!ListUtil.isEmpty(mPersonalTopAds) && !personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }
        if (!ListUtil.isEmpty(mPersonalBottomAds) && !personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2 && NetworkUtils.isConnected(getContext())) {
            }
        }
        // Pop ads are skipped while hasNewVersion() is true.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }
    }

    private VersionResponse mVersionResponse;
    /**
     * This is true whenever the returned code differs from the hard-coded one, whether it is
     * higher or lower. A missing response or missing data counts as no new version.
     */
    private boolean hasNewVersion() {
        return mVersionResponse != null  && mVersionResponse.data != null
                && !"2.25.0".equals(mVersionResponse.data.code);
    }

    private void refreshHomeMiddleAds(Order.Item order) {
        hideHomeMiddleAds();
        // The slot is hidden first, so a null order or any status other than Pending or Confirmed
        // leaves it hidden.
        if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && order != null
                && (OrderStatus.Pending.equals(order.status) || OrderStatus.Confirmed.equals(order.status))) {
            showHomeMiddleAds();
        }
    }

    private void refreshQrLockHangTag(final Order.Item order, final Bike bike) {
        if (order != null && OrderStatus.Confirmed.equals(order.status) && bike != null
                && !bike.isLocked && bike.kind == 1) {
            btnQrLockHangTag.setVisibility(View.VISIBLE);
            // A single-bike order gets the return-bike help; any other order gets the
            // temporary-lock help.
            if (BikeManager.orderIsSingleBike(order)) {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
                btnQrLockHangTag.setOnClickListener(v -> HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_return_bike, getString(R.string.P0_4_D2_3), null));
            } else {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_linshiguansuo);
                btnQrLockHangTag.setOnClickListener(v -> HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_temp_lock, getString(R.string.P0_4_D2_3), null));
            }
            adjustMapAreaWhenShowHangTag();
            // adjustMapArea's listener reads this flag, so it must match the tag's visibility.
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    private LatLng mPreStationPosition;
    private boolean mIsBikeStationsVisible;
    private void refreshBikeStations(Order.Item order, Bike bike) {
        boolean showBikeStations = false;
        if (order != null && bike != null && OrderStatus.Confirmed.equals(order.status)) {
            showBikeStations = true;
        }
        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }
        //清除停车点数据
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        // Drops any queued station refresh so at most one is pending, and a new one is posted only
        // while stations should show.
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        // Short-circuit keeps this safe: bike.id is read only when showBikeStations is true, and
        // that requires bike to be non-null.
        ivMapRecommendedBikeStation.setVisibility(showBikeStations && !BikeManager.getInstance().isBikeTempParking(bike.id) ? View.VISIBLE : View.INVISIBLE);

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // This records the state just applied, so the layout-listener block above runs only when
        // stations go from hidden to shown.
        mIsBikeStationsVisible = showBikeStations;
    }

    private List<Marker> mBikeStationMarkers = new ArrayList<>();
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    private void adjustMapArea() {
        if (mTopUseBikeView != null) {
            mTopUseBikeView.setOnCloseVisibleChangeListener((visible, height) -> {
                // While the hang tag is visible, its margin takes precedence, and changes in the
                // top view's close state do not move the map.
                if (!qrLockHangTagVisible) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
                    if (lp != null) {
                        int margin = visible ? -height : 0;
                        lp.setMargins(0, margin, 0, 0);
                        mapArea.setLayoutParams(lp);
                        DebugLog.i("adjustMapArea : " + margin);
                    }
                }
            });
        }
    }

    private void adjustMapAreaWhenShowHangTag() {
        // The 50 ms delay lets the hang tag be laid out before its height is read; its visibility
        // is also read then, not when this is posted.
        new Handler().postDelayed(() -> {
            int height = btnQrLockHangTag.getHeight();
            // Before layout the height is still 0, so this drawable's own height is used,
            // whichever tag image is set.
            if (height == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                if (drawable != null) {
                    height = drawable.getIntrinsicHeight();
                }
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (lp != null) {
                // A negative top margin pulls the map up by the tag's height; for example, a 120
                // px tag gives a margin of -120, and a hidden tag resets it to 0.
                int margin = btnQrLockHangTag.getVisibility() == View.VISIBLE ? -height : 0;
                lp.setMargins(0, margin, 0, 0);
                mapArea.setLayoutParams(lp);
                DebugLog.i("adjustMapAreaWhenShowHangTag : " + margin);
            }
        }, 50);
    }

    private interface IRequestStationsListener {
        enum StationsState {
            ERROR,
            EMPTY,
            SUCCESS
        }
        void onFinish(StationsState state);
    }

    private void requestGetBikeStations(final boolean isSlidedByUser, LatLng markerPosition, long franchiseeId, IRequestStationsListener listener) {
        final LatLng ll;
        if (isSlidedByUser) {
            ll = markerPosition;
        } else {
            // Precondition: when the call is not from a user slide, mMyLocationPoint must be set,
            // because its position is read here.
            ll = mMyLocationPoint.getLatLng();
        }
        if (isSlidedByUser) {
            // Only user slides update mPreStationPosition; requests centred on the user's own
            // location leave it unchanged.
            mPreStationPosition = ll;
        }
        String bikeKind = isBikeRiding() ? "1" : "2";
        com.renladex.bike.model.request.BikeStation request;
        // The franchisee filter is sent only for ids above zero; zero or a negative id requests
        // stations without it.
        if (franchiseeId > 0) {
            request = com.renladex.bike.model.request.BikeStation.newInstance(ll.latitude, ll.longitude, bikeKind, franchiseeId);
        } else {
            request = com.renladex.bike.model.request.BikeStation.newInstance(ll.latitude, ll.longitude, bikeKind);
        }
        ApiClient.requestGetBikeStations(request).subscribe( response -> {
            // 只上报结果，不在地图上绘制停车点
            if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION &&
                    mAMapEventListener.previousClickedBike == null) {
                if (listener != null) {
                    listener.onFinish(ListUtil.isEmpty(response.data.items) ? IRequestStationsListener.StationsState.EMPTY : IRequestStationsListener.StationsState.SUCCESS);
                }
                return;
            }
            mBikeStations.clear();
            mBikeStations.addAll(response.data.items);
            for (Marker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
            // Markers are built from the last station to the first, so marker k belongs to
            // mBikeStations.get(size - 1 - k).
            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                BikeStation bikeStation = mBikeStations.get(i);
                Marker marker = createBikeStationMarker(bikeStation, true);
                mBikeStationMarkers.add(marker);
            }
            if (listener != null) {
                listener.onFinish(ListUtil.isEmpty(mBikeStations) ? IRequestStationsListener.StationsState.EMPTY : IRequestStationsListener.StationsState.SUCCESS);
            }
        }, throwable -> {
            if (listener != null) {
                listener.onFinish(IRequestStationsListener.StationsState.ERROR);
            }
        });
    }

    private void showPersonalTopAds(List<Ads> data) {
        // Each controller is created once, on first show. Its close handler sets the flag that
        // keeps the slot hidden from then on.
        if (personalTopAdsViewController == null) {
            personalTopAdsViewController = new AdsViewController(personalTopAdsView);
            personalTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalTopAdsClosed = true;
            });
        }
        personalTopAdsViewController.setAdsData(data);
        personalTopAdsView.setVisibility(View.VISIBLE);
    }

    private void showPersonalBottomAds(List<Ads> data) {
        if (personalBottomAdsViewController == null) {
            personalBottomAdsViewController = new AdsViewController(personalBottomAdsView);
            personalBottomAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalBottomAdsClosed = true;
            });
        }
        personalBottomAdsViewController.setAdsData(data);
        personalBottomAdsView.setVisibility(View.VISIBLE);
    }

    private void showHomeMarqueeAds() {
        if (mHomeMarqueeAds != null && mHomeMarqueeAds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
                Ads ads = mHomeMarqueeAds.get(i);
                sb.append(ads.data.title).append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"); //8个空格
            }
            final String oneTimeText = sb.toString();
            // The joined titles are repeated three times. With titles "A" and "B", the text is
            // "A", eight full-width spaces, "B", eight full-width spaces, and that whole run three
            // times.
            int mulFactor = 3;//不能留白太多
            StringBuilder sbResult = new StringBuilder();
            for (int i = 0; i < mulFactor; i++) {
                sbResult.append(oneTimeText);
            }
            homeMarqueeAdsView.setVisibility(View.VISIBLE);
            ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(sbResult);
            // A marquee TextView scrolls only while it is selected, and selecting the container
            // passes the selection to the text view.
            homeMarqueeAdsView.setSelected(true);
        } else {
            homeMarqueeAdsView.setVisibility(View.GONE);
        }
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    private void showHomeTopAds() {
        setHomeTopBikeInfo(false, null);
        if (homeTopAdsViewController == null) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed = true;
            });
        }
        // An off-screen drawee preloads the first ad's image. The slot is filled and shown only
        // after that image loads; if the load fails, imageInfo is null and the slot stays hidden.
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        Ads first = ListUtil.getFirst(mHomeTopAds);
        String imageUrl = "";
        if (first != null && first.data != null) {
            imageUrl = first.data.imageUrl;
        }
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null) {
                    homeTopAdsViewController.setAdsData(mHomeTopAds);
                    resetHomeTopAdsUI(homeTopAdsView);
                    // The load is asynchronous, so the tab is checked again at callback time,
                    // after the user may have switched tabs.
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        homeTopAdsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void hideHomeTopAds() {
        homeTopAdsView.setVisibility(View.GONE);
    }
    @Deprecated
    private void showHomeTopAds2() {
        hideHomeTopAds();
        if (homeTopAdsViewController2 == null) {
            homeTopAdsViewController2 = new AdsViewController(homeTopAdsView2);
            homeTopAdsViewController2.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed2 = true;
            });
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_4);
        Ads first = ListUtil.getFirst(mHomeTopAds2);
        String imageUrl = "";
        if (first != null && first.data != null) {
            imageUrl = first.data.imageUrl;
        }
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null) {
                    homeTopAdsViewController2.setAdsData(mHomeTopAds2);
                    resetHomeTopAdsUI(homeTopAdsView2);
                    if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                        homeTopAdsView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
    @Deprecated
    private void hideHomeTopAds2() {
        homeTopAdsView2.setVisibility(View.GONE);
    }

    private void showHomeMiddleAds() {
        if (homeMiddleAdsViewController == null) {
            homeMiddleAdsViewController = new AdsViewController(homeMiddleAdsView);
            homeMiddleAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeMiddleAdsClosed = true;
            });
        }
        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);
        // The data is still set during the lock-success countdown, but the slot stays hidden until
        // that ends.
        if (!mInLockSucceedCountDowning) {
            homeMiddleAdsView.setVisibility(View.VISIBLE);
        } else {
            homeMiddleAdsView.setVisibility(View.GONE);
        }
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    private void showHomePopAdsIfNecessary() {
        final ArrayList<Ads> filteredHomePopAds = new ArrayList<>();
        // Only ads that AdShowUtil.shouldShowAd accepts are considered; if none pass, the HomePop
        // cache check still runs.
        for (Ads ads : mHomePopAds) {
            if (AdShowUtil.shouldShowAd(ads)) {
                filteredHomePopAds.add(ads);
            }
        }

        if (ListUtil.isEmpty(filteredHomePopAds)) {
            tryToClearHomePopCache();
            return;
        }

        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_0);
        // The list is non-empty here, because the empty case returned above.
        String imageUrl = ListUtil.getFirst(filteredHomePopAds).data.imageUrl;
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // homePopAdsClosed is checked again because the image may finish loading after the
                // user has already dismissed a dialog.
                if (imageInfo != null && !homePopAdsClosed) {
                    showHomePopAdsDialog(filteredHomePopAds);
                }
            }
        });

        if (!ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
        }
    }

    private void tryToClearHomePopCache() {
        AdShowUtil.detectToClearCache("HomePop");
    }

    private void showHomePopAdsDialog(ArrayList<Ads> filteredHomePopAds) {
        // Only one pop dialog is shown at a time; another load callback while it is open does
        // nothing.
        if (adsHomePopDialog != null && adsHomePopDialog.isShowing()) {
            return;
        }
        adsHomePopDialog = AdsHomePopDialog.create(getContext(), filteredHomePopAds, data -> {
            // A click closes the dialog only for a non-null ad that is either open to everyone or
            // shown to a signed-in user.
            if (data != null && (!data.authorizedOnly || LoginLibrary.getInstance().isUserSignedIn())) {
                adsHomePopDialog.dismiss();
            }
        });
        // Any dismissal marks pop ads closed, which stops further pop dialogs from both
        // refreshAdsDisplay and pending image callbacks.
        adsHomePopDialog.setOnDismissListener(dialog -> homePopAdsClosed = true);
        adsHomePopDialog.show();
    }

    /**
     * Null entries are skipped, because controllers are created lazily and may not exist yet.
     */
    private void destroyAdsControllers(AdsViewController... controllers) {
        for (AdsViewController controller : controllers) {
            if (controller != null) {
                controller.onDestroy();
            }
        }
    }
    private void checkNetWorkConnect() {
        // When offline, the notice is shown and the marquee and top slots are hidden; the other
        // slots are left as they are.
        if (!NetworkUtils.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);

            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                    showHomeTopAds();
                }
            } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2) {
                }
            }
        }
    }
    /**
     * This runs on every connectivity broadcast once registerNetWorkChanagedListener has
     * registered it, and it re-applies the online or offline state.
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };
    private void registerNetWorkChanagedListener() {
        IntentFilter myIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkChanagedReceiver, myIntentFilter);
    }
}
