package com.renladex.bike.ui;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.GetCurrentCityThrowable;
import com.renladex.bike.api.throwable.GetFranchiseesThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.AreaResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.RetryWithDelay;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.maps.model.Marker;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {
    @BindView(com.renladex.bike.R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @BindView(com.renladex.bike.R.id.ads_personal_top)
    ViewGroup personalTopAdsView;
    @BindView(com.renladex.bike.R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    private boolean mHasChangeCity;
    private AdGroupsResponse mAdGroupsResponse;

    private boolean hasVersionUpdateDialogShowed = false;

    private boolean homeTopAdsClosed;
    private boolean homeTopAdsClosed2;
    private boolean homeMiddleAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;

    private String mUsingBtBikeMarquee;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeTopAds2;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomePopAds;

    private VersionResponse mVersionResponse;

    private boolean isUserSign;
    private boolean isRegisterSign;

    private RentalBillingRules rentaBillingRules;

    private List<Marker> mBikeMarkers = new ArrayList<Marker>();
    private ArrayList <BikeStation> mBikeStations = new ArrayList<>();
    private List<Marker> mBikeStationMarkers = new ArrayList<Marker>();

    private WalkRouteOverlay walkRouteOverlay;

    /**
     * The default is 10, replaced by the server's bikeNearDistance once app settings load in
     * refresh().
     */
    private float AROUND_BIKE_DISTANCE = 10f;
    private boolean mShouldShowBikeInfoRightNow = true;



    /**
     * Markers are removed from the map before the list is cleared. Clearing the list alone would
     * leave them drawn.
     */
    private void clearNearbyBikeStationMarkers() {
        if (!ListUtil.isEmpty(mBikeStations)) {
            mBikeStations.clear();
        }
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (Marker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
        }
    }

    /**
     * enable true shows every bike marker. With false, only the marker whose Bike id equals the
     * excluded bike's stays visible, and with a null excluded bike all are hidden. Marker objects
     * must be Bike instances.
     */
    private void enableNearbyBikeVisible(boolean enable, Bike excludeBikeMarker) {
        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                Bike bike = (Bike) marker.getObject();
                boolean isExludedBike = bike != null
                        &&
                        excludeBikeMarker != null
                        &&
                        bike.id.equals(excludeBikeMarker.id);
                if (!enable) {
                    if (isExludedBike) {
                        marker.setVisible(true);
                    } else {
                        marker.setVisible(false);
                    }
                } else {
                    marker.setVisible(true);
                }
            }
        }
    }

    private void clearWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            // Nulling the overlay after removal makes repeated calls do nothing.
            walkRouteOverlay = null;
        }
    }

    /**
     * Observable.create emits synchronously, and map ignores the user and reads isUserSign at that
     * moment. Nothing happens unless both isUserSign and isRegisterSign are true.
     */
    private void shouldGoAuthticationActivity(final UserInfo userInfo) {
       Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(Subscriber<? super UserInfo> subscriber) {
                    subscriber.onNext(userInfo);
            }
        }).map(new Func1<UserInfo, Boolean>() {
            @Override
            public Boolean call(UserInfo userInfo) {
                return isUserSign;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean && isRegisterSign) {
                    // Real-name verification comes first. The deposit screen opens only for
                    // verified users whose foregift parses to 0 or less, where unparseable text
                    // counts as 0 (for example "0.00" or "abc"), whose deposit is not locked and
                    // who need one.
                    if (!userInfo.isRealNameVerified) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                    } else {
                        if (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                            if (!userInfo.isForegiftLocked && userInfo.needForegift) {
                                CashDepositRechargeActivity.launchFrom(getContext());
                            }
                        }
                    }
                    // Clearing the flag limits the prompt to one per sign-in.
                    isUserSign =false;
                }
            }
        });
    }

    private void refresh() {
        DebugLog.i("all refresh refresh refresh");
        // Any earlier network error dialog is closed before loading starts, so a retry does not
        // stack dialogs.
        dissMissNetWorkErrorDialog();
        showLoadingDialog(this);
        requestCheckVersionObservable()
                .flatMap(new Func1<VersionResponse, Observable<AreaResponse>>() {
                    @Override
                    public Observable<AreaResponse> call(VersionResponse versionResponse) {
                        mVersionResponse = versionResponse;
                        // This flatMap may run off the main thread, so the dialog is posted to the
                        // UI thread. The flag is set there only after show was attempted, so the
                        // dialog appears at most once per activity instance.
                        if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                           runOnUiThread(() -> {
                               showUpdateSpecDialog(mVersionResponse.data);
                               hasVersionUpdateDialogShowed = true;
                           });
                        }
                        return requestGetAreaObservable();
                    }
                }).flatMap(new Func1<AreaResponse, Observable<LocationInfo>>() {
            @Override
            public Observable<LocationInfo> call(AreaResponse areaResponse) {
                FranchiseeManager.getInstance().setFranchiseeInfo(areaResponse);
                return requestServiceCityObservable();
            }
        }).flatMap(new Func1<LocationInfo, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(LocationInfo serviceCityInfo) {
                if (serviceCityInfo != null) {
                    runOnUiThread(() -> {
                        setAddressUI(true, serviceCityInfo.getCity());
                    });
                }
                // Remember the last located city for the welcome screen when it is a service city
                LocationInfo cityInfo = MainApplication.getApplication().getLastCityInfo();
                // With no last city, an empty code is looked up. The welcome city is written only
                // when the code maps to at least one franchisee, and only its name and code are
                // copied.
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                boolean cityIsServiceCity = !ListUtil.isEmpty(franchiseesId);
                if (cityIsServiceCity && cityInfo != null) {
                    LocationInfo startupCityInfo =
                            new LocationInfo(cityInfo.getCity(), cityInfo.getCityCode());
                    MainApplication.getApplication().setWelcomeCityInfo(startupCityInfo);
                }
                return requestGetAdGroupsObservable();
            }
        }).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {
                LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                Long franchiseeId = ListUtil.getFirst(franchiseesId);
                final long onGoingFranchisee;
                long onFranchiseeId = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
                // A franchisee already recorded as ongoing in FranchiseeManager wins over the
                // first franchisee listed for the service city. With neither, -1 selects the
                // settings request without a franchisee.
                if (onFranchiseeId > 0) {
                    onGoingFranchisee = onFranchiseeId;
                } else  if (franchiseeId == null) {
                    onGoingFranchisee = -1;
                } else {
                    onGoingFranchisee = franchiseeId;
                }

                final Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable;
                if (onGoingFranchisee < 0) {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettings(false);
                } else {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettingsWithFranchisee(onGoingFranchisee);
                }
                // Settings are fetched on the io scheduler but observed on the main thread. The
                // flatMaps below, including selectTab, therefore touch the UI on the main thread.
                appSettingsObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<RentalBillingRulesResponse>>() {
                            @Override
                            public Observable<RentalBillingRulesResponse> call(com.renladex.bike.model.response.AppSettings appSettings) {
                                if (appSettings != null && appSettings.data != null) {
                                    AROUND_BIKE_DISTANCE = appSettings.data.bikeNearDistance;
                                }
                                return ApiClient.requestGetRentalBillingRules(this, 0);
                            }
                        }).flatMap(rentalBillingRulesResponse -> {
                    // Billing rules must be stored in BikeManager and in this activity before
                    // selectTab(2, ...) runs. After that the user info is refreshed, and the
                    // loading dialog closes on its result or on completion.
                    BikeManager.getInstance().setRentalBillingRules(rentalBillingRulesResponse.data.items);
                    rentaBillingRules = rentalBillingRulesResponse.data;
                    selectTab(2, true, onGoingFranchisee);
                    return UserInfoRequester.refreshUserInfoObservable();
                }).subscribe(userInfoResponse -> {
                    dismisLoading();
                }, errorAction, () -> {
                    dismisLoading();
                });
                // This runs after onNext has stored this round's ad groups. The home pop cache is
                // cleared only when no HomePop ads are held.
                if (ListUtil.isEmpty(mHomePopAds)) {
                    tryToClearHomePopCache();
                }

            }

            private void showAdRequestFailedToast(Throwable e) {
                ToastUtil.showToast("广告接口请求失败:" + e.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                // Errors can arrive on a background thread, so dialogs are posted to the UI
                // thread. A missing city shows the location dialog, and a franchisee failure shows
                // the network dialog.
                if (e instanceof GetCurrentCityThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showLocationErrorDialog(false);
                    });
                }
                if (e instanceof GetFranchiseesThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showNetWorkErrorDialog(false);
                    });
                }
                if (e instanceof CheckVersionThrowable) {
                }

            }

            private void showCityNotObtainedToast() {
                ToastUtil.showToast("未获取到当前城市");
            }

            private void showFranchiseeListNotObtainedToast() {
                ToastUtil.showToast("未获取到加盟商列表");
            }

            private void showErrorToast(Throwable e) {
                ToastUtil.showToast(e.getMessage());
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                mAdGroupsResponse = adGroupsResponse;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                // Null data leaves every ad list from the previous response untouched, and the ads
                // are still redrawn below.
                if (data == null || data.items == null) {

                } else {
                    // Positions are matched by exact, case-sensitive name. Unknown positions are
                    // ignored, and a later group with the same position replaces an earlier one.
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                        } else if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                        } else if ("HomeTop2".equals(adGroup.adPosition)) {
                            mHomeTopAds2 = adGroup.ads;
                        } else if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                        } else if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                        } else if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                        } else if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                        } else if ("RidingMarquee".equals(adGroup.adPosition)) {
                            // Only the title of the first RidingMarquee ad is used. An empty
                            // group, or a first ad without data, keeps the previous marquee text.
                            ArrayList<Ads> ads = adGroup.ads;
                            if (!ListUtil.isEmpty(ads)) {
                                Ads first = ListUtil.getFirst(ads);
                                if (first != null && first.data != null) {
                                    mUsingBtBikeMarquee = first.data.title;
                                    DebugLog.i("home top marquee config:" + mUsingBtBikeMarquee);
                                    setBikeUsingTopMarquee();
                                }
                            }
                        }
                    }
                }
                // Ads are redrawn in both branches. mHasChangeCity tells refreshAdsDisplay whether
                // the city changed.
                refreshAdsDisplay(mHasChangeCity);
            }
        });
    }

    private void refreshConfigByFranchisee(final boolean needRefreshToast, final long theFranchiseeId) {
        DebugLog.i("refresh config by franchisee");
        showLoadingDialog(this);
        requestServiceCityObservable()
                .flatMap(new Func1<LocationInfo, Observable<AdGroupsResponse>>() {
                    @Override
                    public Observable<AdGroupsResponse> call(LocationInfo serviceCityInfo) {
                        if (serviceCityInfo != null) {
                            setAddressUI(true, serviceCityInfo.getCity());
                        }
                        return requestGetAdGroupsObservable();
                    }
                }).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {
                LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                final long onGoingFranchisee;
                // A caller-supplied franchisee id is used as is, whatever the city's franchisee
                // list holds.
                if (needRefreshToast) {
                    onGoingFranchisee  = theFranchiseeId;
                } else {
                    if (ListUtil.isEmpty(franchiseesId)) {
                        onGoingFranchisee = -1;
                    } else {
                        // A null first entry becomes 0. Because the check below uses <= 0, that
                        // still falls back to the request without a franchisee.
                        onGoingFranchisee = ListUtil.getFirst(franchiseesId) == null ? 0L : ListUtil.getFirst(franchiseesId);
                    }
                }

                final Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable;
                // The condition is <= 0 here, unlike < 0 in refresh(), so both -1 and 0 mean no
                // franchisee.
                if (onGoingFranchisee <= 0) {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettings(false);
                } else {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettingsWithFranchisee(onGoingFranchisee);
                }
                // A settings failure shows the network error dialog with true. Success re-enables
                // immediate bike info and restarts the riding view when the held order is not
                // Completed.
                appSettingsObservable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(appSettings -> {
                    dismisLoading();
                            mShouldShowBikeInfoRightNow = true;
                    if (BikeManager.getInstance().getCurOrder() != null
                            && BikeManager.getInstance().getCurOrder().status != OrderStatus.Completed) {
                        mTopUseBikeView.startBike();
                    }
                }, throwable ->{
                    showNetWorkErrorDialog(true);
                } , () -> {
                    dismisLoading();
                });

                if (ListUtil.isEmpty(mHomePopAds)) {
                    tryToClearHomePopCache();
                }
            }

            private void showAdRequestFailedToast() {
                ToastUtil.showToast("广告接口请求失败");
            }


            @Override
            public void onError(Throwable e) {
                if (e instanceof GetCurrentCityThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showLocationErrorDialog(false);
                    });
                }
                if (e instanceof GetFranchiseesThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showNetWorkErrorDialog(false);
                    });
                }
            }

            private void showCityNotObtainedToast() {
                ToastUtil.showToast("未获取到当前城市");
            }

            private void showFranchiseeListNotObtainedToast() {
                ToastUtil.showToast("未获取到加盟商列表");
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                mAdGroupsResponse = adGroupsResponse;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                if (data == null || data.items == null) {

                } else {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                        } else  if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                        } else if ("HomeTop2".equals(adGroup.adPosition)) {
                            mHomeTopAds2 = adGroup.ads;
                        }else if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                        } else if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                        } else if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                        } else if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                        } else if ("RidingMarquee".equals(adGroup.adPosition)) {
                            ArrayList<Ads> ads = adGroup.ads;
                            if (!ListUtil.isEmpty(ads)) {
                                Ads first = ListUtil.getFirst(ads);
                                if (first != null && first.data != null) {
                                    mUsingBtBikeMarquee = first.data.title;
                                    DebugLog.i("home top marquee config:" + mUsingBtBikeMarquee);
                                    setBikeUsingTopMarquee();
                                }
                            }
                        }
                    }
                }
                // Unlike refresh(), the city-change flag is passed only while no order is held in
                // BikeManager.
                refreshAdsDisplay(mHasChangeCity && BikeManager.getInstance().getCurOrder() == null);
            }
        });
    }

    /**
     * 检查升级
     */
    private Observable<VersionResponse> requestCheckVersionObservable() {
        // A cached version response is replayed so the update check runs once per activity. A
        // failed request becomes an empty stream, so the flatMaps below never run and refresh()
        // goes straight to onCompleted with the area, city and ads it already had.
        if (mVersionResponse != null) return Observable.just(mVersionResponse);
        return ApiClient.requestCheckVersionObservable(new Version())
                .onErrorResumeNext(Observable.<VersionResponse>empty());
    }

    /**
     * 请求广告
     */
    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        Observable<AdGroupsResponse> observable;
        // The ad group request is sent only when nothing is cached or the city changed. Without a
        // city code it is made for the group name alone.
        if (mAdGroupsResponse == null || mHasChangeCity) {
            LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
            String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
            AdGroup adGroup;
            if (TextUtils.isEmpty(cityCode)) {
                adGroup = AdGroup.newInstance("BikeAdvertGroup");
            } else {
                adGroup = AdGroup.newInstance("BikeAdvertGroup", cityCode);
            }
            // A failed ad request also completes empty. onNext is then skipped and onCompleted
            // works with the ad lists kept from the previous round.
            observable = ApiClient.requestGetAdGroupsObservable(adGroup)
                    .onErrorResumeNext(Observable.<AdGroupsResponse>empty());
        } else {
            observable = Observable.just(mAdGroupsResponse);
        }
        return observable;
    }

    /**
     * 所有城市的加盟商信息
     */
    private Observable<AreaResponse> requestGetAreaObservable() {
        // Franchisee areas for all cities are fetched once and then served from FranchiseeManager.
        AreaResponse areaForManager = FranchiseeManager.getInstance().getFranchiseeInfo();
        if (areaForManager != null) return Observable.just(areaForManager);
        return ApiClient.requestGetArea();
    }

    /**
     * 服务城市
     */
    private Observable<LocationInfo> requestServiceCityObservable() {
        LocationInfo localCity = MainApplication.getApplication().getServiceCityInfo();
        Observable<LocationInfo> observable = Observable.just(localCity)
                .flatMap(new Func1<LocationInfo, Observable<LocationInfo>>() {
                    @Override
                    public Observable<LocationInfo> call(LocationInfo locationCity) {
                        LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
                        String city = serviceCityInfo == null ? null : serviceCityInfo.getCity();
                        String cityCode = serviceCityInfo == null ? null : serviceCityInfo.getCityCode();
                        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
                            return Observable.just(serviceCityInfo);
                        } else {
                            return Observable.error(new GetCurrentCityThrowable("获取当前服务城市失败"));
                        }
                    }
                });
        // retryWhen resubscribes from Observable.just, and the flatMap reads the service city
        // again on every attempt. A city stored while retries are pending can therefore still
        // succeed. Only a missing city name or city code raises GetCurrentCityThrowable.
        RetryWithDelay retryWithDelay = new RetryWithDelay(16, 1000L);
        observable = observable.retryWhen(retryWithDelay);
        return observable;
    }

    /**
     * With resetClose, every closed flag and mHasChangeCity are cleared as well. The next ad
     * request then uses the cached response, and previously closed ads may show again.
     */
    private void resetAds(boolean resetClose) {
        personalTopAdsView.setVisibility(View.GONE);
        personalBottomAdsView.setVisibility(View.GONE);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        if (resetClose) {
            homeTopAdsClosed = false;
            homeTopAdsClosed2 = false;
            homeMiddleAdsClosed = false;
            personalTopAdsClosed = false;
            personalBottomAdsClosed = false;
            mHasChangeCity = false;
        }
    }


    private void showUpdateSpecDialog(VersionResponse.Version version) {
        final DialogFragmentCheckVersion dialog = DialogFragmentCheckVersion.instance(version);
        // show can throw, for example once the activity state has been saved. The fallback commits
        // with state loss, and only while the activity is not finishing.
        try{
            dialog.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        }catch (Exception e){
            if (!isFinishing()){
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(dialog, "DialogFragmentCheckVersion")
                        .commitAllowingStateLoss();

            }
        }
    }


}
