package com.renladex.bike.ui;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class MainActivity extends BaseActivity {
    private static MainActivity instance;
    private AMap mMap;
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();

    private ArrayList<Ads> mHomeMarqueeAds;

    private boolean homeTopAdsClosed;

    private ArrayList<Ads> mHomeTopAds;

    private boolean homeTopAdsClosed2;

    private ArrayList<Ads> mHomeTopAds2;

    private String mUsingBtBikeMarquee;

    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION,
    }

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    /**
     * In meters, the same unit AMapUtils.calculateLineDistance returns.
     */
    private float AROUND_BIKE_DISTANCE = 10f; // 10 meters
    private CommonDialog netWorkErrorDialog;
    private CommonDialog locationErrorDialog;

    private void dissMissNetWorkErrorDialog() {
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    private void showNetWorkErrorDialog(final boolean isRefreshConfig) {
        // Any earlier dialog is dismissed so only one is shown at a time.
        dissMissNetWorkErrorDialog();
        // No dialog is shown while the activity is finishing.
        if (!isFinishing()) {
            netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), view -> {
                        finish();
                    }, view -> {
                        // Retry repeats whichever load failed: the franchisee config or the
                        // general refresh.
                        if (isRefreshConfig) {
                            refreshConfigByFranchisee(false, 0);
                        } else {
                            refresh();
                        }
                    }
            );
        }
    }

    private void dismissLocationErrorDialog() {
        if (locationErrorDialog != null && locationErrorDialog.isShowing()) {
            locationErrorDialog.dismiss();
            locationErrorDialog = null;
        }
    }

    private void showLocationErrorDialog(final boolean isRefreshConfig) {
        dismissLocationErrorDialog();
        if (!isFinishing()) {
            CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.home_location_failed)
                    .setMessage(R.string.home_location_tip)
                    .setOkButton(R.string.home_location_retry, l -> {
                        if (isRefreshConfig) {
                            refreshConfigByFranchisee(false, 0);
                        } else {
                            refresh();
                        }
                    }).
                            build();
            locationErrorDialog = CommonDialog.show(this, params);
        }
    }

    //骑行中
    private boolean isBikeRiding() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();

        // Riding requires both a current order and a current bike, with the order Confirmed.
        return order != null && bike != null && OrderStatus.Confirmed.equals(order.status);
    }

    private boolean isBtBikeRiding() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return bike != null && bike.kind == 2;
    }

    private boolean isQrBikeDailyUsingAndLocked() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return bike != null && bike.kind == 1 && bike.isLocked();
    }

    /**
     * Needs a location fix and then loads nearby stations. A recommended finish only shows the
     * stations or a notice and never locks. Otherwise nearby stations take precedence over
     * locking. With none, the out-of-area check runs when the settings forbid finishing outside
     * the area. Only after that is the lock command sent.
     */
    private void processFinishBike(final Order.Item order, final Bike bike, final boolean isRecommended) {
        if (order == null || bike == null) return;

        // The lock command carries the current coordinates, so without a fix no request is made.
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            ToastUtil.showToast(getString(R.string.home_finish_bike_no_location_tip));
            return;
        }

        showLoadingDialog(this);

        requestGetBikeStations(false,
                mMyLocationPoint.getLatLng(),
                FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                state -> {
                    // The loading dialog shown before the request is dismissed first, whatever
                    // branch follows.
                    dismisLoading();
                    if (isRecommended) {
                        if (ListUtil.isEmpty(mBikeStations)) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setMessage(R.string.toast_no_nearby_station)
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        }
                        return;
                    }

                    if (!ListUtil.isEmpty(mBikeStations)) {
                        BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        return;
                    }

                    // When the settings have not loaded, the out-of-area check is skipped and the
                    // lock goes ahead.
                    if (AppSettings.getInstance().getAppSettings() != null &&
                            !AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                        if (isOutOfRideArea()) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(R.string.out_of_scope_dialog_title)
                                    .setMessage(R.string.out_of_scope_dialog_content)
                                    .setCancelButton(R.string.contact_service, v -> Util.callServiceTel(getContext()))
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                            return;
                        }
                    }

                    // The lock also asks to finish the order and is not forced.
                    BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .finishOrder(true)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .build();

                    processBikeCommand(bikeCommand, order, bike);
                });
    }

    private void initAroundBike() {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
            // The dialog is built from the list as it stands at click time.
            AroundBikesDialogFragment.instance(mAroundBikeList, this::onClickAroundBikeItem)
                    .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
        });
    }

    private void enableAroundBikeVisible(boolean button, boolean list) {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(button);
    }

    private void checkAroundBike(Bike bike) {

        // The nearby list applies only to a kind 2 bike that is not a rewarding bike. Every early
        // return hides the button.
        if (bike == null ||
                bike.kind != 2 ||
                bike.isRewardingBike()) {

            enableAroundBikeVisible(false, false);
            return;
        }

        // A Pending order also hides the button.
        if (BikeManager.getInstance().getCurOrder() != null &&
                BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {

            enableAroundBikeVisible(false, false);
            return;
        }

        if (ListUtil.isEmpty(mBikes)) {
            enableAroundBikeVisible(false, false);
            return;
        }

        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            enableAroundBikeVisible(false, false);
            return;
        }

        // The list object is reused across calls and cleared before each scan, so earlier results
        // never carry over.
        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        mAroundBikeList.clear();

        LatLng centerBike = new LatLng(bike.latitude, bike.longitude);

        for (Bike b : mBikes) {
            // Skips null and id-less bikes, bikes of any kind but 2, and the current bike itself.
            if (b == null ||
                    TextUtils.isEmpty(b.id) ||
                    b.kind != 2 ||
                    b.id.equals(bike.id)) {

                continue;
            }

            float disByBike = AMapUtils.calculateLineDistance(centerBike,
                    new LatLng(b.latitude, b.longitude));

            // Only bikes strictly closer than AROUND_BIKE_DISTANCE to the current bike are kept. A
            // bike exactly 10 m away is left out.
            if (disByBike >= AROUND_BIKE_DISTANCE) {
                continue;
            }

            // The distance from the user is worked out only for bikes already within range of the
            // current bike.
            float disByMe = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(),
                    new LatLng(b.latitude, b.longitude));

            mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(b, disByBike, disByMe));
        }

        if (ListUtil.isEmpty(mAroundBikeList)) {
            enableAroundBikeVisible(false, false);
            return;
        }

        // Sorts by battery, highest first. For example, batteries of 40 and 80 list the 80 bike
        // first. Entries with a null bike compare equal and keep their order, since
        // Collections.sort is stable.
        Collections.sort(mAroundBikeList, (o1, o2) -> {
            if (o1 == null || o2 == null || o1.bike == null || o2.bike == null)
                return 0;

            return o2.bike.powerBattery - o1.bike.powerBattery;
        });

        enableAroundBikeVisible(true, false);
    }

    private void onClickAroundBikeItem(View view) {
        if (view == null || view.getTag() == null) {
            return;
        }

        // The cast assumes the view's tag is a MyAroundBikeInfo.
        AroundBikesDialogFragment.MyAroundBikeInfo info = (AroundBikesDialogFragment.MyAroundBikeInfo) view.getTag();
        if (info == null || info.bike == null) {
            return;
        }

        // Closes the top views and the rewarding panel, moving the camera to the user. Then the
        // matching marker is handled as if it had been tapped.
        enableAroundBikeVisible(false, false);
        mTopUseBikeView.dismiss();
        hideRewardingBike(true);

        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        Marker bikeMarker = null;

        // Markers are matched by the id of the Bike stored as each marker's object. The first
        // match wins.
        for (Marker m : mBikeMarkers) {
            if (m == null) continue;

            Bike b = (Bike) m.getObject();
            if (b == null || TextUtils.isEmpty(b.id)) continue;

            if (b.id.equals(info.bike.id)) {
                bikeMarker = m;
                break;
            }
        }

        if (bikeMarker != null) {
            mAMapEventListener.onMarkerClick(bikeMarker);
        }
    }

    private void requestPostFeedback(List<FeedbakRequest.FeedBackRequestItem> requestModels) {
        showLoadingDialog(getContext());
        // The array is sized to the list so toArray fills it in place.
        FeedbakRequest.FeedBackRequestItem[] array = new FeedbakRequest.FeedBackRequestItem[requestModels.size()];

        FeedbakRequest request = FeedbakRequest.instance(requestModels.toArray(array));

        ApiClient.feedback(getContext().toString(), request)
                .subscribe(response -> {
                            dismisLoading();
                            DebugLog.i("report failure to finish order");
                            mTopUseBikeView.endReportCountDown();
                            // On success, a current order opens its finish screen; without one,
                            // the map refreshes.
                            if (BikeManager.getInstance().getCurOrder() != null) {
                                BikeFinishActivity.launchForm(getContext(), String.valueOf(BikeManager.getInstance().getCurOrder().id), BikeManager.getInstance().getCurOrder().rewardingRidingId);
                            } else {
                                refresh();
                            }
                        },
                        new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        });
    }

    @BindView(R.id.tvMustRead)
    TextView mTVMustRead;

    @BindView(R.id.ivMustReadIcon)
    ImageView mIVMustReadIcon;

    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;

    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;

    private BtnMustReadType mBtnMustReadType;

    private MustReadCountDownTimer mMustReadTimer;

    private enum BtnMustReadType {
        MustRead,
        StationDescription,
    }

    private final class MustReadCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link
         *                          #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            // Runs after 10 s with no further expand.
            collapseBtnMustRead();
        }
    }

    private boolean isBtnMustReadExpanded = true;

    private void initMustRead() {
        setMustReadBtn(BtnMustReadType.MustRead);
        RxView.clicks(mBtnMustRead)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(v -> onClickMustRead());
        startMustReadTimer();
    }

    private void setMustReadBtn(BtnMustReadType type) {
        mBtnMustReadType = type;

        if (mBtnMustReadType == BtnMustReadType.MustRead) {
            mTVMustRead.setText(getString(R.string.home_top_btn_must_read));
            mIVMustReadIcon.setImageResource(R.drawable.ic_home_must_read);
        } else {
            mTVMustRead.setText(getString(R.string.home_top_btn_station_description));
            mIVMustReadIcon.setImageResource(R.drawable.ic_home_station_description);
        }
    }

    private void onClickMustRead() {
        // A tap on the collapsed button only expands it; a second tap is needed to open the
        // content.
        if (!isBtnMustReadExpanded) {
            expandBtnMustRead();
            return;
        } else if (mBtnMustReadType == BtnMustReadType.MustRead) {
            BottomDialogFragment.instance(true)
                    .show(getSupportFragmentManager(), "BottomDialogFragment");
        } else {
            WebViewActivity.launchFrom(getContext(),
                    WebViewIntentExtras.newInstance(ApiClient.STATION_DESCRIPTION_URL,
                            true,
                            false,
                            getString(R.string.home_top_btn_station_web_title)));
        }
    }

    private void expandBtnMustRead() {
        // If already expanded, only the 10 s auto-collapse timer restarts.
        if (isBtnMustReadExpanded) {
            startMustReadTimer();
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_must_read_right_to_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation2) {

            }

            @Override
            public void onAnimationEnd(Animation animation2) {
                mBtnMustRead.clearAnimation();
                // The expanded state always uses a right margin of 0, undoing the negative margin
                // set on collapse.
                int marginRight = 0;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                lp.rightMargin = marginRight;
                mBtnMustRead.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation2) {

            }
        });
        // Fill-after holds the end frame until onAnimationEnd clears the animation and applies the
        // real margin, so the button does not jump back while the animation runs.
        animation.setFillAfter(true);
        // Any running slide is cleared first so a collapse and an expand never overlap on the same
        // view.
        mBtnMustRead.clearAnimation();
        mBtnMustRead.startAnimation(animation);
        mTVMustRead.setVisibility(View.VISIBLE);

        isBtnMustReadExpanded = true;
        startMustReadTimer();
    }

    private void collapseBtnMustRead() {
        if (isBtnMustReadExpanded) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_must_read_left_to_right);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation2) {

                }

                @Override
                public void onAnimationEnd(Animation animation2) {
                    mBtnMustRead.clearAnimation();

                    int marginRight;
                    int width = mBtnMustRead.getWidth();
                    if (width <= 0) {
                        marginRight = DimenUtil.dpToPx(getContext(), -66);
                    } else {
                        // Hides 65% of the button off the right edge so a strip stays visible. For
                        // example, a width of 200 px gives a right margin of -130. Before layout
                        // the width is 0, so a fixed -66 dp is used.
                        marginRight = (int) (-width * 0.65);
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = marginRight;
                    mBtnMustRead.setLayoutParams(lp);
                    mTVMustRead.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation2) {

                }
            });
            animation.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(animation);
            isBtnMustReadExpanded = false;

            // A collapsed button needs no countdown; it starts again on expand.
            stopMustReadTimer();
        }
    }

    private void startMustReadTimer() {
        // The old timer is stopped first so only one countdown can collapse the button.
        stopMustReadTimer();
        // Collapses after 10 s; the 1 s ticks are ignored.
        mMustReadTimer = new MustReadCountDownTimer(10 * 1000, 1000);
        mMustReadTimer.start();
    }

    private void stopMustReadTimer() {
        if (mMustReadTimer != null) {
            mMustReadTimer.cancel();
            mMustReadTimer = null;
        }
    }

    @BindView(R.id.homeTopActBike)
    HomeTopActivityBikePopWindow mHomeTopActBike;

    private void initHomeTopRewardBike() {
        mHomeTopActBike.setOnClickClose(v -> {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        });
    }

    @Nullable
    public LatLngAddress mMyLocationPoint;

    private Observable<RewardingBikeResponse> requestRewardingBike(final Bike bike) {
        if (bike != null && bike.isRewardingBike()) {
            return ApiClient.requestRewardingRiding(bike.rewardingRidingId)
                    .onErrorResumeNext(throwable -> {
                        return Observable.empty();
                    });
        }

        // A bike that is not rewarding gets an empty response so the chain still emits once.
        return Observable.just(new RewardingBikeResponse());
    }

    private void showRewardingBike(Bike bike, RewardingBikeResponse response) {
        if (bike == null || response == null) {
            DebugLog.e("RewardingBikeResponse or bike should not be null");
            return;
        }

        // The rewarding panel takes the place of the top radio group, the marquee, the top ads and
        // the must-read button. hideRewardingBike restores them.
        mRGTopCheck.setVisibility(View.GONE);
        homeMarqueeAdsView.setVisibility(View.GONE);
        hideHomeTopAds();
        mBtnMustRead.setVisibility(View.GONE);

        mHomeTopActBike.show();
        mHomeTopActBike.setUIInfo(bike, response);
    }

    private void hideRewardingBike(boolean moveToMyPos) {
        mHomeTopActBike.hide();

        mRGTopCheck.setVisibility(View.VISIBLE);

        // Marquee ads come back only when there are some and the network is connected.
        if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
            showHomeMarqueeAds();
        }

        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            // Top ads reappear only for the current tab and only if the user has not closed them.
            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                showHomeTopAds();
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2) {
            }
        }

        mBtnMustRead.setVisibility(View.VISIBLE);

        if (mMyLocationPoint != null && moveToMyPos) {
            // Recenters on the user at zoom 17.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17f));
        }
    }

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private void setBikeUsingTopMarquee() {
        DebugLog.i("setBikeUsingTopMarquee");

        Bike bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            DebugLog.i("setBikeUsingTopMarquee return1");
            return;
        }

        // Needs a current order with Confirmed status as well as a current bike.
        if (!isBikeRiding()) {
            DebugLog.i("setBikeUsingTopMarquee return2");
            return;
        }

        // A rewarding bike prefers the rewarding description and falls back to
        // mUsingBtBikeMarquee. A kind 2 bike uses mUsingBtBikeMarquee directly. Other kinds leave
        // the marquee unchanged.
        if (bike.isRewardingBike()) {
            String marquee = BikeManager.getInstance().getCurRewardingDescription();
            if (!TextUtils.isEmpty(marquee)) {
                DebugLog.i("setBikeUsingTopMarquee: " + marquee);
                mTopUseBikeView.setBikeUsingMarquee(marquee);
            } else if (!TextUtils.isEmpty(mUsingBtBikeMarquee)) {
                DebugLog.i("setBikeUsingTopMarquee is rewarding bike: " + mUsingBtBikeMarquee);
                mTopUseBikeView.setBikeUsingMarquee(mUsingBtBikeMarquee);
            }
        } else if (bike.kind == 2) {
            DebugLog.i("setBikeUsingTopMarquee: " + mUsingBtBikeMarquee);
            mTopUseBikeView.setBikeUsingMarquee(mUsingBtBikeMarquee);
        }
    }

    private TextView mTVAddress;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    private void initAddressUI() {
        if (mTVAddress != null) {
            mTVAddress.setMaxLines(1);
            mTVAddress.setTextSize(12f);
        }
    }

    private void setAddressUI(boolean enable, String address) {
        if (mTVAddress != null) {
            if (mTVAddress.isEnabled() != enable) {
                mTVAddress.setSelected(enable);
            }

            // A null or empty address is set as it is.
            if (!TextUtils.isEmpty(address)) {
                String city = getString(R.string.common_city_unit);
                address = StringUtils.removeLastString(address, city);
                // After StringUtils.removeLastString with the city unit, an address longer than 3
                // chars keeps only its first and last chars. For example, "ABCDE" shows as
                // "A...E". Three chars or fewer are kept whole.
                if (address.length() > 3)
                    address = address.substring(0, 1) + "..." + address.substring(address.length() - 1, address.length());
            }
            mTVAddress.setText(address);
            int color = enable ? getResources().getColor(R.color.text_white) : getResources().getColor(R.color.text_light_purple);
            mTVAddress.setTextColor(color);
        }
    }

    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;
}
