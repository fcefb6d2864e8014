package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    private LockButtonControllerImpl mLockButtonController;

    private AMap mMap;
    private MapViewController mMapViewController;

    private View mStationInfoView;
    private TextView mTVAddress;
    private Marker mWalkStartMarker;
    @Nullable
    public LatLngAddress mWalkStartPoint;

    @Nullable
    public LatLngAddress mMyLocationPoint;
    private Circle mMyLocationCircle;
    private Marker mMyLocationMarker;
    private Marker mStationInfoMarker;
    private Marker mNearestBikeMarkerIntro;

    private boolean mNearbyBikeVisible = true;
    private boolean mIsNearbyBikeDataDirty;

    private Marker mOrderedBikeMarker;
    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;

    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;

    /**
     * Derives every map overlay from the order status. Nearby bikes show only with no order, or a
     * cancelled or completed one. The ordered bike shows only while pending. The walk start marker
     * hides only while confirmed. Dragging it and the refresh button are off while pending or
     * confirmed.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order,
                                            @Nullable Bike bike) {


        mNearbyBikeVisible = order == null
                || OrderStatus.Cancelled.equals(order.status)
                || OrderStatus.Completed.equals(order.status);
        boolean orderedBikeVisible = order != null
                && OrderStatus.Pending.equals(order.status);
        // With no order, a walk path is drawn only when a bike was passed in.
        boolean showWalkPath = order == null
                ? (bike != null)
                : OrderStatus.Pending.equals(order.status);
        boolean showWalkStartMarker = order == null
                || !OrderStatus.Confirmed.equals(order.status);
        boolean enableWalkStartDrag = !(order != null
                && (OrderStatus.Confirmed.equals(order.status)
                || OrderStatus.Pending.equals(order.status)));
        boolean enableRefresh = !(order != null
                && (OrderStatus.Pending.equals(order.status)
                || OrderStatus.Confirmed.equals(order.status)));

        boolean inRiding = order != null && OrderStatus.Confirmed.equals(order.status);
        if (inRiding) {
            hideRewardingBike(true);
        }
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(mNearbyBikeVisible);
        }
        if (mNearestBikeMarkerIntro != null) {
            mNearestBikeMarkerIntro.setVisible(mNearbyBikeVisible);
        }
        // Nearby bikes are reloaded only when they become visible and their data was flagged
        // dirty; hidden markers keep stale data.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        // configOrderedBikeMarker creates the marker if it is absent, so it is used directly
        // below.
        if (bike != null) {
            configOrderedBikeMarker(bike);
            mOrderedBikeMarker.setVisible(orderedBikeVisible);
            // The info window shows only when the bike has a photo URL.
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        // The old route is cleared first, so a hidden path leaves nothing behind.
        clearWalkRouteOverlay();
        if (showWalkPath && mOrderedBikeMarker != null) {
            // The walk route is redrawn by replaying a click on the ordered bike marker. It is
            // skipped if that marker was never created.
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(showWalkStartMarker);
            mWalkStartMarker.setDraggable(enableWalkStartDrag);
        }

        mapRefreshContainer.setVisibility(enableRefresh ? View.VISIBLE : View.INVISIBLE);
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }

    /**
     * Maps the current order and bike onto a lock button state code. Bike kind 2 selects the
     * bluetooth variants throughout.
     */
    private void setUnlockButtonVisibilityByState(Order.Item curOrder, Bike curBike) {

        Order.Item order = curOrder;
        Bike bike = curBike;

        if (order == null) {

            // kind 2 is a bluetooth bike
            if (bike != null) {
                mLockButtonController.setState(2 == bike.kind ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }

            // Signed out, both unlock buttons get an interceptor that opens sign-in. Signed in,
            // null clears any interceptor left from an earlier state.
            InterceptOnClickListener.Interceptor on = LoginLibrary.getInstance().isUserSignedIn()
                    ? null : v -> {
                        LoginLibrary.getInstance().goSignIn();
                        return true;
                    };
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(on);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(on);

            processTabContentUI();
        } else if (bike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
        } else {
            final boolean isBtBike = 2 == bike.kind;
            if (OrderStatus.Confirmed.equals(order.status)) {
                // Track upload stops while the bike is temporarily parked and runs otherwise.
                // order.bikeId must parse as an int or Integer.valueOf throws.
                if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                    AMapLocationService.stopUploadTrack(getContext());
                } else {
                    AMapLocationService.startUploadTrack(getContext(), Integer.valueOf(order.bikeId).longValue());
                }
                long franchiseeId = bike.franchiseeId;
                // The city comes from the franchisee's first city entry. The address text already
                // shown is the fallback when there is none.
                List<LocationInfo> cityInfoList = FranchiseeManager.getInstance().getCityInfoByFranchiseeId(franchiseeId);
                LocationInfo cityInfoItem = ListUtil.getFirst(cityInfoList);
                String city = cityInfoItem == null ? mTVAddress.getText().toString() : cityInfoItem.getCity();
                setAddressUI(false, city);
                // For single-bike bluetooth orders the two unlock buttons are repurposed. While
                // temporarily parked, the bluetooth button parks and the QR button resumes riding.
                // While riding, the bluetooth button starts temporary parking and the QR button
                // finishes the ride.
                if (BikeManager.orderIsSingleBike(order)) {
                    if (isBtBike) {
                        if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                            mLockButtonController.setState(9);
                            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                                processParking(order, bike);
                                return true;
                            });
                            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                                processGoOnRiding(order, bike);
                                return true;
                            });
                        } else if (mInLockSucceedCountDowning) {
                            mLockButtonController.setState(4);
                            mLockButtonController.setOnLockBtClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    processFinishBike(order, bike, false);
                                }
                            });

                        } else {
                            mLockButtonController.setState(8);
                            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                                processTempParking(order, bike);
                                return true;
                            });
                            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                                processFinishBike(order, bike, false);
                                return true;
                            });
                        }
                        if (bike.isRewardingBike()) {
                            BikeManager.getInstance().refreshCurRewarding(bike.rewardingRidingId);
                        }
                        setBikeUsingTopMarquee();
                    } else {
                        mLockButtonController.setState(0);
                    }
                } else {
                    if (isBtBike) {
                        // There is no default branch, so any other lock status leaves the button
                        // state unchanged.
                        switch (bike.lockStatus) {
                            case Open:
                            case Opening:
                                mLockButtonController.setState(5);
                                break;
                            case Locked:
                            case Locking:
                                mLockButtonController.setState(2);
                                break;
                        }
                        if (bike.isRewardingBike()) {
                            BikeManager.getInstance().refreshCurRewarding(bike.rewardingRidingId);
                        }
                        setBikeUsingTopMarquee();
                    } else {
                        mLockButtonController.setState(bike.isLocked ? 1 : 0);
                        if (bike.isLocked()) {
                            enableNearbyStationsVisible(false);
                        }
                    }
                }
            } else {
                // Orders that are not confirmed use the service city rather than the franchisee's.
                LocationInfo cityInfoItem = MainApplication.getApplication().getServiceCityInfo();
                String city = cityInfoItem == null ? mTVAddress.getText().toString() : cityInfoItem.getCity();
                setAddressUI(true, city);
                mLockButtonController.setState(2 == bike.kind ? 2 : 1);
                AMapLocationService.stopUploadTrack(getContext());
                processTabContentUI();
            }
        }
    }

    private boolean mInLockSucceedCountDowning = false;

    /**
     * Sends a lock command that also finishes the order. The button shows a busy state until the
     * reply: 6 for single billing, 7 otherwise. On failure it is restored to 4 or 5 respectively.
     * forcible is passed through as isForced.
     */
    private void lockBluetoothBike(@NonNull Order.Item order,
                                   @NonNull Bike bike,
                                   boolean forcible) {
        final boolean isBillingSingle = BikeManager.orderIsSingleBike(order);
        final int restoreLS = isBillingSingle ? 4 : 5;
        int newLS = (isBillingSingle ? 6 : 7);
        showLoadingDialog(getContext());
        mLockButtonController.setState(newLS);
        BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.billingCode)
                .isForced(forcible)
                .finishOrder(true)
                .build();
        ApiClient.requestPostBikeCommand(command)
                .subscribe(bikeCommandResp -> {
                    dismisLoading();
                    // Single billing goes to the finish screen. Other orders stay here and reload.
                    if (isBillingSingle) {
                        BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id), order.rewardingRidingId);
                    } else {
                        ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                        refresh();
                    }
                }, throwable -> {
                    dismisLoading();
                    // The pre-lock state is restored before any dialog, so every retry starts from
                    // it.
                    mLockButtonController.setState(restoreLS);
                    // A client-side failure gets a non-cancelable timeout dialog with no retry.
                    if (throwable instanceof ClientThrowable) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(false)
                                .setTitle(getString(R.string.unlock_time_out))
                                .setMessage(getString(R.string.dialog_message_time_out_no_network))
                                .setOkButton(getString(R.string.P0_4_D2_3), null)
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else if (throwable instanceof ServiceThrowable &&
                            4701 == ((ServiceThrowable) throwable).getCode()) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(true)
                                .setShowClose(true)
                                .setTitle(getString(R.string.dialog_title_error_code_4701))
                                .setMessage(throwable.getMessage())
                                .setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        lockBluetoothBike(order, bike, true);
                                    }
                                })
                                .setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The ok button retries unforced. If WiFi is off, a help
                                        // dialog is shown first and the retry runs from its
                                        // button.
                                        if (NetworkUtil.isWifiEnabled(getContext())) {
                                            // WiFi is already on: retry the lock
                                            ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                            lockBluetoothBike(order, bike, false);
                                        } else {
                                            HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(),
                                                    R.drawable.dialog_help_lock_bt_after_open_wifi,
                                                    getString(R.string.wifi_already_enabled_lock_bt),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            lockBluetoothBike(order, bike, false);
                                                        }
                                                    });
                                        }
                                    }
                                })
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Requires sign-in. A bike code and the billing flag are sent only for a confirmed order;
     * otherwise the extras are null and false. A confirmed order is assumed to have a current
     * bike.
     */
    private void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            String bikeCode = null;
            boolean canBilling = false;
            if (BikeManager.getInstance().getCurOrder() != null
                    && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
                bikeCode = BikeManager.getInstance().getCurBike().code;
                canBilling = true;
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", bikeCode);
            intent.putExtra("show_can_billing", canBilling);
            startActivity(intent);
        }
    }

    private ObjectAnimator rotate;
    /**
     * The animator is built once and reused. One turn lasts config_longAnimTime and repeats until
     * end(). end() jumps to 360 degrees, which looks the same as the start.
     */
    private void setLoadingIconStatus(boolean rotating) {
        if (rotating) {
            if (rotate == null) {
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0f, 360f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0L);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        } else {
            if (rotate != null) {
                rotate.end();
            }
        }
    }

    /**
     * An existing marker is reused, with its position, icon and attached Bike replaced, so clicks
     * on it see the latest bike.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LatLng(bike.latitude, bike.longitude));
            mOrderedBikeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), 2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    /**
     * Needs both a location fix and a walk start point. Otherwise it only logs and leaves any
     * existing marker as it was. Dragging is always off here; refreshOrderAndBikeDisplay turns it
     * on.
     */
    private void configWalkStartMarker(boolean visible) {
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        } else if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }
        LatLng walkStartPoint = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(walkStartPoint);
            mWalkStartMarker.setVisible(visible);
            mWalkStartMarker.setDraggable(false);
        } else {
            BitmapDescriptor walkStartIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_point));
            MarkerOptions options = new MarkerOptions()
                    .icon(walkStartIcon)
                    .position(walkStartPoint)
                    .visible(visible)
                    .zIndex(3)
                    .draggable(false);
            mWalkStartMarker = mMap.addMarker(options);
        }
    }

    /**
     * The circle is created once and then only moved and resized. The radius is in meters.
     */
    private void configMyLocationCircle(LatLng myLocation, double radiusMeter) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(myLocation);
            mMyLocationCircle.setRadius(radiusMeter);
        } else {
            CircleOptions options = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(10, 0, 0, 180))
                    .strokeColor(Color.argb(180, 3, 145, 255))
                    .center(myLocation)
                    .radius(radiusMeter)
                    .zIndex(0)
            ;
            mMyLocationCircle = mMap.addCircle(options);
        }
    }

    /**
     * The location marker is created once. The info window offset pushes the out-of-area tip away
     * from the icon.
     */
    private void configMyLocationMarker(LatLng myLocation) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(myLocation);
        } else {
            int margin = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));
            MarkerOptions options = new MarkerOptions()
                    .title("me")
                    .snippet("me")
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                    .anchor(0.5f, 0.5f)
                    .setInfoWindowOffset(0, margin)
                    .zIndex(0)
                    .position(myLocation);
            mMyLocationMarker = mMap.addMarker(options);
        }
    }

    /**
     * The out-of-area tip shows only while a bluetooth bike is being ridden outside the ride area.
     * Any other case hides it. It is not re-shown if already open.
     */
    private void configRidingMarkerTips(LatLng myLocation) {
        if (myLocation != null && mMyLocationMarker != null) {
            if (!isBtBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else if (!isBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else if (!isOutOfRideArea()) {
                hideOutOfAreaInfoWindow();
            } else if (!mMyLocationMarker.isInfoWindowShown()){
                mMyLocationMarker.showInfoWindow();
            }
        }
    }

    /**
     * Renders the station info as a separate marker icon placed over the station marker.
     */
    private void showStationInfoMarker(Marker stationMarker) {
        if (stationMarker != null) {
            View view = getStationInfoView();
            if (view != null) {
                BikeStation item = (BikeStation) stationMarker.getObject();
                if (item != null) {
                    // distance from my location to the station
                    TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
                    String distance = "";
                    // Without a location fix the distance text is left empty.
                    if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                        float dis = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng()
                                , new LatLng(item.gLatitude, item.gLongitude));

                        // Under 1000 m the distance is shown in meters. Otherwise it is divided by
                        // 1000 and shown in kilometres, e.g. 1530 m becomes 1.53 before
                        // formatting.
                        if (dis < 1000) {
                            String disStr = NumericUtil.doubleWithNoTrailZero(dis);
                            disStr = NumericUtil.doubleRemovedTrailZero(disStr);

                            distance = String.format(Locale.getDefault(),
                                    getString(R.string.home_map_station_info_distance),
                                    disStr + " " + getResources().getString(R.string.meter));
                        } else {
                            dis = dis / 1000;
                            String disStr = NumericUtil.doubleWithOneTrailZero(dis);
                            disStr = NumericUtil.doubleRemovedTrailZero(disStr);

                            distance = String.format(Locale.getDefault(),
                                    getString(R.string.home_map_station_info_distance),
                                    disStr + " " + getResources().getString(R.string.kilometer));
                        }
                    }
                    tvDistance.setText(distance);
                    TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                    String address = getString(R.string.home_station_marker_place) + item.name;
                    tvAddress.setText(address);

                    // The view is snapshotted into a bitmap, so later changes to it do not reach
                    // the map.
                    BitmapDescriptor backgroundBitmap = BitmapDescriptorFactory.fromView(view);
                    // addMarker
                    MarkerOptions options = new MarkerOptions()
                            .icon(backgroundBitmap)
                            .anchor(0.5f, 1.23f)
                            .zIndex(2)
                            .position(stationMarker.getPosition());

                    mStationInfoMarker = mMap.addMarker(options);
                }
            }
        }
    }

    /**
     * A fresh view is inflated on each call, so no text from a previous station carries over.
     */
    private View getStationInfoView() {
        mStationInfoView = getLayoutInflater().inflate(R.layout.map_info_window_station, null);
        return mStationInfoView;
    }

    /**
     * The marker is destroyed and the field nulled, so the next show creates a new one.
     */
    private void hideStationInfoMarker() {
        if (mStationInfoMarker != null) {
            mStationInfoMarker.setVisible(false);
            mStationInfoMarker.destroy();
            mStationInfoMarker = null;
        }
    }

    /**
     * Clears the bike data and removes each marker from the map before emptying the marker list.
     * Removing a marker only from the list would leave it drawn.
     */
    private void clearNearbyBikeMarkers() {
        if (!ListUtil.isEmpty(mBikes))
            mBikes.clear();

        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                marker.remove();
            }
            mBikeMarkers.clear();
        }
    }
}
