package com.renladex.bike.ui;
import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.RefreshRewardingEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.NewDrawerStepView;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import java.util.ArrayList;

/**
 * Home map screen. The onEvent handlers track the user's location, the walk start point and the
 * rewarding marquee. refreshUserInfoDisplay decides what the top map button shows and whether
 * unlock clicks are intercepted.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    private ViewGroup userStatusContainer;
    private TextView totalKm;
    private TextView burnedKcal;
    private boolean followingMode = false;

    private boolean refreshRideArea = false;
    private boolean mHasSuccessfulPosition = false;
    private boolean mHasCityShow = false;
    private int showMyLocationDelay = 0;

    @BindView(R.id.stepview)
    NewDrawerStepView stepView;
    private RentalBillingRules rentaBillingRules;
    private Handler mBikeStationHandler = new Handler();
    private LockButtonControllerImpl mLockButtonController;
    private AMap mMap;
    private Marker mMyLocationMarker;
    private AMapSensorEventHelper mSensorHelper;
    private WalkRouteOverlay walkRouteOverlay;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    @Nullable
    public LatLngAddress mWalkStartPoint;

    private ArrayList<Ads> mHomePopAds;
    private boolean homePopAdsClosed;


    public void onEvent(AMapLocationChangedEvent event) {
        final AMapLocation aMapLocation = event.aMapLocation;
        // An error code of 0 is a successful fix; any other fix is ignored completely.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            final LatLng myLocationLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            mMyLocationPoint = LatLngAddress.newInstance(myLocationLatLng, aMapLocation.getAddress(),
                    getString(R.string.mylocation));

            // The service city is filled in only once, from the first fix that carries both a city
            // name and a city code. After that, a value already set is never overwritten here.
            if (MainApplication.getApplication().getServiceCityInfo() == null &&
                    !TextUtils.isEmpty(aMapLocation.getCity()) && !TextUtils.isEmpty(aMapLocation.getCityCode())) {
                final LocationInfo info = new LocationInfo(aMapLocation.getCity(), aMapLocation.getCityCode());
                MainApplication.getApplication().setServiceCityInfo(info);
                // Location events may arrive off the main thread, so view updates are posted with
                // runOnUiThread.
                runOnUiThread(() -> setAddressUI(true, info.getCity()));
            }

            configMyLocationCircle(myLocationLatLng, aMapLocation.getAccuracy());  //显示范围
            configMyLocationMarker(myLocationLatLng);

            configRidingMarkerTips(myLocationLatLng);

            mSensorHelper.setCurrentMarker(mMyLocationMarker);

            // Following mode keeps the camera on the user at zoom 18. It is skipped once a ride
            // area refresh was requested, so the ride area view is not pulled away.
            if (followingMode && !refreshRideArea) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 18.0F));
            }

            // The walk start point follows the user only while no walk route is drawn and the
            // start is unset or is still the "my location" entry. A start point chosen under
            // another name is kept.
            if (walkRouteOverlay == null && (mWalkStartPoint == null || getString(R.string.mylocation).equals(mWalkStartPoint.getName()))) {
                mWalkStartPoint = mMyLocationPoint;
            }

            // While a city view is showing, the zoom to the user's position waits
            // showMyLocationDelay ms. The runnable then clears the delay and the flag, so the next
            // fix moves the camera at once.
            if (mHasCityShow) {
                mBikeStationHandler.postDelayed(() -> {
                    DebugLog.i("+++++++++++++++++++++++ animate to detail position");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 17.0F));
                    showMyLocationDelay = 0;
                    mHasCityShow = false;
                    showHomeMarqueeAds();
                }, showMyLocationDelay);
            }

            // The first good fix zooms to the user only if no delayed city zoom is pending. This
            // keeps the camera from being animated twice.
            if (!mHasSuccessfulPosition) {
                mHasSuccessfulPosition = true;
                if (!mHasCityShow) {
                    DebugLog.i("animate camera 2");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 17.0F));
                }
            }
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent event) {
        // Home pop-up ads are shown once the update dialog is dismissed, only if there are ads and
        // the user has not closed them.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent event) {
        // Set before onClickRideArea so that later location fixes stop moving the camera in
        // following mode.
        refreshRideArea = true;
        runOnUiThread(this::onClickRideArea);
    }

    public void onEvent(LoadBikeIconFinishEvent event) {
        runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
    }

    public void onEvent(RefreshRewardingEvent event) {
        final String marquee = BikeManager.getInstance().getCurRewardingDescription();
        runOnUiThread(() -> {
            DebugLog.i("home top marquee rewarding:" + marquee);
            setBikeUsingTopMarquee();

            final RewardingBikeResponse.Data data = BikeManager.getInstance().getCurRewarding();
            if (data != null) {
                if (!TextUtils.isEmpty(data.rewardingImg)) {
                    // These drawee views are invisible; loading into them only warms the image
                    // cache so the rewarding and rewarded images show without delay later. The
                    // listeners just log.
                    final SimpleDraweeView draweeView2 = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_2);
                    ImageLoader.displayImage(draweeView2, data.rewardingImg, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            DebugLog.i("cache rewarding image");
                        }
                    });
                }
                if (!TextUtils.isEmpty(data.rewardedImg)) {
                    final SimpleDraweeView draweeView3 = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_3);
                    ImageLoader.displayImage(draweeView3, data.rewardedImg, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            DebugLog.i("cache rewarded image");
                        }
                    });
                }
            }
        });
    }

    /**
     * rentaBillingRules must already be loaded. The rule is picked by franchisee, bike kind and
     * enabled flag.
     */
    public void selectTab(int bikeKind, boolean isEnable, long franchiseeId) {
        BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules
                .items, franchiseeId, bikeKind, isEnable));
    }

    private void requestOrderAndBike(String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(response -> {
            dismisLoading();
            long franchiseeId = -1;
            // Track upload stops when there is no order or the order's bike is locked.
            if (response.first == null || response.first.isLocked) {
                AMapLocationService.stopUploadTrack(MainApplication.getApplication());
            }
            if (response.first != null) {
                franchiseeId = response.first.franchiseeId;
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
            }
            // franchiseeId stays -1 without an order, so the city changes only for a real,
            // positive franchisee.
            if (franchiseeId > 0) {
                changeCity(false, false, true, franchiseeId);
            }
        }, errorAction);
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Everything is first put back to the logged-out state, including a sign-in interceptor on
        // both unlock buttons. Each branch below then overrides only what it needs, so a branch
        // that sets no interceptor keeps the sign-in one.
        resetUI();

        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
            ImageLoader.displayImage(avatar, userInfo.portraitUrl);
            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            final TextView tvNickname = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(userInfo.nickName);
            btnMapTop.setVisibility(View.GONE);
            // Branch order matters: real-name check first, then deposit, then refund pending, then
            // balance. An interceptor returning true consumes the unlock click; false lets the
            // unlock go ahead.
            if (!userInfo.isRealNameVerified) { //未实名
                leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
                stepView.selected(1);

                final View.OnClickListener onClickListener = (v) -> {
                    AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                };

                // Child 1 is used with the text button, child 0 with the hang tag image.
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                btnMapTop.setVisibility(View.VISIBLE);
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(onClickListener);

                InterceptOnClickListener.Interceptor interceptor = (v) -> {
                    onClickListener.onClick(v);
                    return true;
                };
                // Both the button unlock and the QR unlock get the same interceptor, so neither
                // path can skip the check.
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else { //已实名
                // An empty or unparsable foregift counts as zero.
                if (!userInfo.hasForegiftRecord && (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0)) {
                    // 无押金记录且押金为零：引导充值押金
                    final View.OnClickListener onClickListener = (v) -> CashDepositRechargeActivity.launchFrom(getContext());
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    // When no deposit is needed, the interceptor stays null. Unlock is then
                    // allowed even though the deposit is zero.
                    InterceptOnClickListener.Interceptor interceptor = null;
                    if (userInfo.needForegift) {
                        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
                        stepView.selected(2);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                        btnMapTop.setOnClickListener(onClickListener);
                        interceptor = (v) -> {
                            onClickListener.onClick(v);
                            return true;
                        };
                    } else {
                        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                        btnMapTop.setVisibility(View.GONE);
                    }
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);

                } else if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                    // 押金退款中
                    leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                    viewSwitcherBtnMapTop.setDisplayedChild(0);
                    btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                    btnMapTopHangTag.setOnClickListener((v) ->
                            HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                } else { //如果是认证过后当显示余额等不足等等情况以及可开锁状态
                    leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                    // A zero deposit that is required blocks unlock with a recharge dialog,
                    // whatever the balance is.
                    if ((NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) && userInfo.needForegift) { //押金为零且需要押金
                        viewSwitcherBtnMapTop.setDisplayedChild(1);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.map_btn_top_cash_deposit_zero);
                        final View.OnClickListener onClickListener = (v) -> CashDepositRechargeActivity.launchFrom(v.getContext());
                        btnMapTop.setOnClickListener(onClickListener);
                        InterceptOnClickListener.Interceptor interceptor = (v) -> {
                            DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_cash_deposit_zero),
                                    getString(R.string.P1_0_D2_2),
                                    getString(R.string.P2_1_D1_3), (view) ->
                                            CashDepositRechargeActivity.launchFrom(view.getContext()));
                            return true;
                        };
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                    } else if (MainApplication.getApplication().getUserInfo().hasSeasonTicket() ||
                            (NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) > 0)) {
                        // A season ticket or a positive credit amount lets unlock go through with
                        // no interceptor.
                        viewSwitcherBtnMapTop.setDisplayedChild(0);
                        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                        btnMapTopHangTag.setOnClickListener((v) -> HelpViewPagerDialogFragment
                                .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                    } else {
                        // 无月卡且余额不足
                        viewSwitcherBtnMapTop.setDisplayedChild(1);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.P1_0_6_S1_1);
                        final View.OnClickListener onClickListener = (v) -> LiandouRechargeActivity.launchFrom(v.getContext());
                        btnMapTop.setOnClickListener(onClickListener);
                        // 已确认的非单车订单且有车辆时不拦截
                        InterceptOnClickListener.Interceptor interceptor = (v) -> {
                            // The low-balance dialog is skipped, and the click passes, only when
                            // there is a confirmed order that is not a single-bike order and a
                            // current bike. Every other case shows the dialog.
                            if (BikeManager.getInstance().getCurOrder() == null || BikeManager.getInstance().orderIsSingleBike() ||
                                    !OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status) ||
                                    BikeManager.getInstance().getCurBike() == null) {
                                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_liandou_not_enough),
                                        getString(R.string.P1_0_D2_2),
                                        getString(R.string.dialog_ok_liandou_not_enough), (view) ->
                                                LiandouRechargeActivity.launchFrom(view.getContext()));
                                return true;
                            } else {
                                return false;
                            }
                        };
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                    }
                }
            }
            // The ride history block appears for any signed-in user with info, whichever branch
            // ran above.
            userStatusContainer.findViewById(R.id.biking_history_container).setVisibility(View.VISIBLE);

            // distanceRode is divided by 1000 to show kilometres. An empty or unparsable value
            // falls back to 0.
            final double kmRode = NumericUtil.parseDoubleFromString(userInfo.distanceRode, 0) / 1000;
            final double durationRode = NumericUtil.parseDoubleFromString(userInfo.durationRode, 0);
            // Calories are 62.16 per km, but only when both distance and duration are non-zero.
            // For example, distanceRode "2500" gives 2.5 km and 155.4 kcal; if durationRode is
            // "0", kcal is 0.
            final double kcal = (kmRode == 0 || durationRode == 0) ? 0 : 62.16 * kmRode;

            totalKm.setText(NumericUtil.doubleRemovedTrailZero(kmRode));
            burnedKcal.setText(NumericUtil.doubleRemovedTrailZero(kcal));
        }
    }

    private void resetUI() {
        resetDrawer();
        resetMapButtons();
    }

    private void resetDrawer() {
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
        ImageLoader.displayImage(avatar,null);
    }

    private void resetMapButtons() {
        // Child 0 with the usage-guide hang tag is the default for signed-out users.
        viewSwitcherBtnMapTop.setDisplayedChild(0);
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener((v) ->
                HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
        btnMapTop.setVisibility(View.GONE);
        btnMapTop.setText(R.string.map_btn_top_unlogin);

        mLockButtonController.setState(3);
        InterceptOnClickListener.Interceptor interceptor = (v) -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
    }

}
