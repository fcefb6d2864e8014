package com.renladex.bike.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.dialog.StationDescriptionDialog;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.util.GlobalStuff;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {
    public static final int REQUEST_CODE_BIKE_CHOOSE = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_GET_BIKE_INFO = GlobalStuff.getFreshInt();
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.homeTopActBike)
    HomeTopActivityBikePopWindow mHomeTopActBike;
    @Nullable
    public LatLngAddress mMyLocationPoint; // 我的位置
    private AMap mMap;
    @Nullable
    public LatLngAddress mWalkStartPoint; // 行走路线起点坐标与地址
    @Nullable
    public LatLngAddress mWalkEndPoint; // 行走路线的终点： `已选择的车辆`的坐标与地址
    private RewardingBikeResponse mRewardingBikeResponse;
    private Marker mWalkStartMarker; // 行走路线起点 Marker
    private MapView mMapView;
    @BindView(R.id.bike_info_home_top)
    ViewGroup homeTopBikeInfo;
    @BindView(R.id.viewStationsEntry)
    ViewGroup viewStationsEntry;
    private boolean followingMode = false;// 是否位于“我的位置” ―按钮所定位的位置
    private Marker mMyLocationMarker; // 我的位置
    private Marker mOrderedBikeMarker; // 本次单车行程绑定的单车
    private List<Marker> mBikeMarkers = new ArrayList<>(); // 用来记载扫描到的单车
    private List<Marker> mBikeStationMarkers = new ArrayList<>(); // 用来记载扫描到的单车停车点
    private Marker mStationInfoMarker;//停车点描述
    private RouteSearch mRouteSearch; // 行走路线组件
    private WalkRouteOverlay walkRouteOverlay;
    private boolean refreshRideArea = false;
    private Handler mBikeStationHandler = new Handler();

    private void initStationsEntry() {
        RelativeLayout rlChooseBike = (RelativeLayout) viewStationsEntry.findViewById(R.id.rlChooseBikeEntry);
        RelativeLayout rlScanBike = (RelativeLayout) viewStationsEntry.findViewById(R.id.rlScanBikeEntry);
        TextView tvWhyChooseBike = (TextView) viewStationsEntry.findViewById(R.id.tvWhyChooseBike);
        TextView tvChooseBike = (TextView) viewStationsEntry.findViewById(R.id.tvChooseBike);
        TextView tvScanBike = (TextView) viewStationsEntry.findViewById(R.id.tvScanBike);
        TextView tvChangeBike = (TextView) homeTopBikeInfo.findViewById(R.id.tvChangeBike);
        tvChooseBike.setText(Html.fromHtml(getString(R.string.choose_bike_entry)));
        tvScanBike.setText(Html.fromHtml(getString(R.string.scan_bike_entry)));

        // throttleFirst drops taps within 800 ms of an accepted one, so a double tap opens only
        // one screen.
        RxView.clicks(rlChooseBike).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(empty -> ChooseBikeActivity.launchFrom(MainActivity.this, REQUEST_CODE_BIKE_CHOOSE));
        RxView.clicks(rlScanBike).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(empty -> {
                    Intent intent = new Intent(MainActivity.this, GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 4);
                    intent.putExtra("set_title", getString(R.string.query_stations));
                    // The result comes back with REQUEST_CODE_GET_BIKE_INFO.
                    startActivityForResult(intent, REQUEST_CODE_GET_BIKE_INFO);
                });
        RxView.clicks(tvWhyChooseBike).throttleFirst(800,TimeUnit.MILLISECONDS).subscribe(v -> {
            String content = getString(R.string.station_description_content);
            StationDescriptionDialog.Params params = StationDescriptionDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setShowClose(true)
                    .setTitle(R.string.station_description_title)
                    .setMessage(content)
                    .setImageId(R.drawable.bg_station_description,null)
                    .setOkButton(R.string.i_konw,null)
                    .build();
            StationDescriptionDialog.show(getContext(),params);
        });
        RxView.clicks(tvChangeBike).throttleFirst(800,TimeUnit.MILLISECONDS).subscribe(v -> {
            // Changing the bike reopens the station flow with no preselected bike.
            onCheckStation(true, null);
        });
    }

    private void mapOnResumeIfNessacery(){
        // A covered home screen keeps the map paused. Only setStationsEntryVisible(false) resumes
        // it unconditionally.
        if (!isIndexCorvered()){//首页没有被遮盖才展示地图
            mMapView.onResume();
        }
    }

    private void setStationsEntryVisible(boolean visible) {
        // The map is paused while the station fragment covers it, and resumed when the fragment is
        // removed.
        if (visible) { // 隐藏高德地图
            mMapView.onPause();
            // replace() keeps a single station fragment in the container, even if this is called
            // twice.
            getSupportFragmentManager().beginTransaction().replace(viewStationsEntry.getId(), ViewBikeStationFragment.instance(), ViewBikeStationFragment.TAG).commit();
        } else { // 显示高德地图
            Fragment bikeStationFragment = getSupportFragmentManager().findFragmentByTag(ViewBikeStationFragment.TAG);
            // Looked up by tag, so hiding the entry when it was never shown just resumes the map.
            if (bikeStationFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(bikeStationFragment).commit();
            }
            mMapView.onResume();
        }
        viewStationsEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isStationsEntryShowing() {
        return viewStationsEntry.getVisibility() == View.VISIBLE;
    }

    private void setHomeTopBikeInfo(boolean visible, Bike bike) {
        // A null bike leaves the previous code text and only changes visibility.
        if (bike != null) {
            TextView tvBikeCode = (TextView) homeTopBikeInfo.findViewById(R.id.tvSelectedBikeCode);
            // A rewarding bike shows a fixed label instead of its code.
            if (bike.isRewardingBike()) {
                tvBikeCode.setText(getString(R.string.rewarding_bike));
            } else {
                tvBikeCode.setText(bike.code);
            }
        }
        homeTopBikeInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private enum BtnMustReadType {MustRead, StationDescription}

    /**
     * 刷新附近停车区的任务
     */
    private class RefreshBikeStationsRunnable implements Runnable {
        private static final int REFRESH_INTERVAL_MILLIS = 5 * 1000;
        private static final int MIN_DISTANCE = 20;// 如果两个点之间距离在小于这个值, 则不会刷新
        /**
         * Updated only when a request is actually sent, so the 20 m check measures from the last
         * refresh point, not from the last tick. While it is null, the first located tick
         * refreshes.
         */
        LatLng lastRefreshLocation;

        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                // Every branch reposts this runnable, so it keeps running every 5 s until it is
                // removed from mBikeStationHandler. While my location is unknown, nothing is
                // requested.
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else if (lastRefreshLocation != null &&
                    AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < 20) {
                DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else {
                DebugLog.v("刷新停车位...");
                lastRefreshLocation = mMyLocationPoint.getLatLng();
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(), null);
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            }
        }
    }

    private final class AMapEventListener implements AMap.OnMarkerClickListener,
            AMap.OnMarkerDragListener,
            AMap.OnCameraChangeListener,
            AMap.OnMapClickListener,
            AMap.InfoWindowAdapter,
            AMap.OnInfoWindowClickListener,
            RouteSearch.OnRouteSearchListener,
            AMapGestureListener {
        public Bike previousClickedBike; // 上一次点击的单车(在用车模式下点解的单车,或者选择单车模式下选择的单车)
        private CameraPosition lastCameraPosition;
        private View mRideAreaInfoView;

        @Override
        public void onMapClick(LatLng latLng) {
            // The selection is only cleared when no order is bound. The station info marker is
            // hidden on every map click.
            if (BikeManager.getInstance().bikeWithoutOrder()) { // 如果是选择单车模式, 则单击屏幕使选择状态消失
                mTopUseBikeView.dismiss();
                hideRewardingBike(true);
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean handled = true;
            // Returning true consumes the click. Returning false lets the map apply its default
            // marker handling, which here happens only for markers outside the tracked sets.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
            } else if(!ListUtil.isEmpty(mBikeStationMarkers)&&mBikeStationMarkers.contains(marker)){
                onBikeStationMarkerClicked(marker); // 停车点点击事件
            } else if (marker.equals(mMyLocationMarker) || marker.equals(mStationInfoMarker)) {
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }

        private void onBikeStationMarkerClicked(Marker marker) {
            BikeStation station = (BikeStation) marker.getObject();
            // Leaving following mode stops the periodic station refresh from running while the
            // user inspects this station.
            followingMode = false;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17f));
            // Hiding before showing keeps a single station info marker on the map.
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        private void onBikeMarkerClicked(Marker marker) {
            Bike bike = (Bike) marker.getObject();
            // 检查单车模式与当前单车类型是匹配的
            if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
                // The kind check only runs when there is no current order and no single bike
                // selected. When no billing rules are loaded, any bike kind is accepted.
                if (bike.kind == 2 &&
                        BikeManager.getInstance().getCurRentalBillingRules() != null &&
                        BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 2) {
                    // NOTICE: 这种情况发生在: 扫码车已经选择的情况下, 点击蓝牙单车
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                } else if (bike.kind == 1 &&
                        BikeManager.getInstance().getCurRentalBillingRules() != null &&
                        BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 1) {
                    // NOTICE: 这种情况发生在: 蓝牙车已经选择的情况下, 点击扫码车
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                }
            }
            // A new lookup starts for the ordered bike marker, for the first click, or for a
            // different bike id. Tapping the same selected bike again does nothing.
            // previousClickedBike is set before the async request finishes, so repeated taps
            // during loading are ignored too.
            if (marker.equals(mOrderedBikeMarker) || previousClickedBike == null || !previousClickedBike.id.equals(bike.id)) {
                if (bike.isRewardingBike()) {
                    mTopUseBikeView.dismiss();
                } else {
                    hideRewardingBike(false);
                }
                previousClickedBike = bike; // 保存上一次点击的单车
                final LatLng bikePosition = marker.getPosition(); // 保存单车位置
                showLoadingDialog(getContext());
                requestRewardingBike(bike)
                        .flatMap(response -> {
                            // Kept in a field because the subscriber below only receives the
                            // geocode result, not this response.
                            mRewardingBikeResponse = response;
                            // Reverse geocoding runs on the io scheduler, and its result is
                            // delivered on the main thread, where the views are updated.
                            return AMapServicesClient.regeocodeAddressFromLocationObservable(bikePosition)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        })
                        .subscribe(regeocodeAddress -> {
                            // 保存单车地址
                            mWalkEndPoint = LatLngAddress.newInstance(bikePosition, regeocodeAddress.getFormatAddress());

                            if (bike.isRewardingBike()) {
                                showRewardingBike(bike, mRewardingBikeResponse);
                                mHomeTopActBike.setBikeLocation(mWalkEndPoint);
                            } else {
                                mTopUseBikeView.getTopViewAddressView().setBikeCode(bike.colorIcon, bike.code);
                                mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);
                            }

                            // ////////////////计算已选单车地址到我的位置的行走路线////////////////
                            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null ||
                                    mWalkEndPoint == null || mWalkEndPoint.getLatLng() == null) {
                                // do nothing
                            } else {
                                // The start point is this moment's location, so later location
                                // updates do not move the drawn route.
                                mWalkStartPoint = mMyLocationPoint;
                                calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                            }

                            dismisLoading();
                            configWalkStartMarker(true);
                            checkAroundBike(bike);
                            // 使用单车所属的运营区id
                            FranchiseeManager.getInstance().setOnGoingFranchiseeId(bike.franchiseeId);
                            // 在车在附近界面隐藏可骑行单车Marker
                            enableNearbyBikeVisible(false, bike);
                            // Stations are requested around the camera center, not around the bike
                            // or my location.
                            requestGetBikeStations(true, mMap.getCameraPosition().target, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), (state) -> {
                                setLoadingIconStatus(false);
                                if (state == IRequestStationsListener.StationsState.EMPTY) {
                                    ToastUtil.showToast(R.string.no_station_drag_to_more);
                                } else if (state == IRequestStationsListener.StationsState.ERROR) {
                                    ToastUtil.showToast(R.string.toast_no_nearby_station);
                                }
                            });
                            refreshRideArea(false, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
                        }, throwable -> {
                            // 刷新已选单车的地址失败
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        });
            }
        }


        private void onOutOfRideAreaMarkerClicked(Marker marker) {
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_out_ride_area_title)
                    .setMessage(R.string.dialog_out_ride_area_content)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.i_konw, null)
                    .setRightButton(R.string.dialog_out_ride_area_right_button, (view) -> {
                        // Unlike the automatic refresh after a bike selection, this passes true
                        // for a refresh requested by the user.
                        refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
                    })
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Only drags of the walk start marker are logged, and nothing is moved here.
            if (marker.equals(mWalkStartMarker)) {
                DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + marker.getPosition());
            }
        }

        /**
         * 计算起点到终点的步行路线
         */
        private void calculateWalkRoute(LatLng start, LatLng end) {
            LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
            LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // The loading dialog shown here is closed in onWalkRouteSearched.
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            showLoadingDialog(getContext());
            mRouteSearch.calculateWalkRouteAsyn(query);
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
            // Runs for every result, including errors, so it always closes the loading dialog
            // opened in calculateWalkRoute.
            dismisLoading();
            // The old route is removed first, so at most one walk route overlay is on the map.
            clearWalkRouteOverlay();
            // 1000 is the AMap success code. Clearing the selected bike on failure lets a tap on
            // the same bike pass the check in onBikeMarkerClicked and retry.
            if (errorCode != 1000) {
                ToastUtil.showToast(getString(R.string.walkroute_failure, errorCode));
                // 取消已经选择的单车
                clearPreviousClickedBike();
            }
            else if (walkRouteResult != null && !ListUtil.isEmpty(walkRouteResult.getPaths())) {  // 路线分析成功
                // Only the first path returned is drawn and measured.
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                walkRouteOverlay.addToMap();
                int dis = (int) walkPath.getDistance();
                // Duration is in seconds and is shown as whole minutes by integer division, e.g.
                // 150 s gives 2. Distance is truncated to whole meters.
                int dur = (int) walkPath.getDuration();

                final RentalBillingRules.Item rule;
                BikeManager bikeManager = BikeManager.getInstance();
                // In single-bike mode the billing rule is looked up for the clicked bike rather
                // than the current selection.
                if (bikeManager.isSingleBike()){
                    rule = bikeManager.getCurRentalBillingRules(previousClickedBike);
                } else {
                    rule = bikeManager.getCurRentalBillingRules();
                }
                if (BikeManager.getInstance().isSingleBike()){
                    selectTab(previousClickedBike.kind, true, previousClickedBike.franchiseeId);
                }
                if (previousClickedBike != null && previousClickedBike.isRewardingBike()) {
                    mHomeTopActBike.setDriveMessage(dis, dur / 60, previousClickedBike.powerBattery);
                } else {
                    mTopUseBikeView.getTopBikeInfoView().getTopViewDriveMessageView()
                            .setDriveMessage(rule.unitPrice, dis, dur / 60, bikeManager.getCurRentalBillingRules().unitLength);
                }

                BikeManager.getInstance().refresh(BikeManager.getInstance().getCurOrder(), previousClickedBike);
                if (previousClickedBike == null || !previousClickedBike.isRewardingBike()){
                    mTopUseBikeView.startBike();
                }
                // 缩放至适合可视区域
                new Handler().postDelayed(() -> {
                    // The camera fits only the route's start and target points, not every point
                    // along the path.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(walkRouteResult.getStartPos().getLatitude(), walkRouteResult.getStartPos().getLongitude()));
                    builder.include(new LatLng(walkRouteResult.getTargetPos().getLatitude(), walkRouteResult.getTargetPos().getLongitude()));
                    int padding = DimenUtil.dpToPx(getContext(), 20);
                    int paddingTop = DimenUtil.dpToPx(getContext(), 20);
                    // When the activity bike panel is showing, 300 dp of top padding keeps the
                    // route from being drawn beneath it.
                    if ( mHomeTopActBike.isShown()){
                        paddingTop = DimenUtil.dpToPx(getContext(), 300);
                    }
                    LatLngBounds bounds = builder.build();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,padding, padding,paddingTop,padding));
                }, 80);
                setUnlockButtonVisibilityByState();
            }else {
                ToastUtil.showToast(R.string.walk_route_analysis_failure);
            }
        }


    }

    /**
     * Tells the caller whether the station request failed, returned no stations, or succeeded. The
     * callback may be null for background refreshes.
     */
    private interface IRequestStationsListener {
        enum StationsState {ERROR, EMPTY, SUCCESS}

        void onFinish(StationsState state);
    }

    private final class MustReadCountDownTimer extends CountDownTimer {

        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks are ignored, so only the timer's end has an effect.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            // Collapses the must-read button once the countdown ends.
            collapseBtnMustRead();
        }
    }
}
