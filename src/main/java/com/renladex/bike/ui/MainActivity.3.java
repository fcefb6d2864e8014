package com.renladex.bike.ui;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout; //menu drawer layout
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer; //menu drawer
    @BindView(R.id.homeTopActBike) HomeTopActivityBikePopWindow mHomeTopActBike;
    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;
    private long lastBackPressedTime;

    public @Nullable LatLngAddress mWalkStartPoint;
    public @Nullable LatLngAddress mMyLocationPoint; //nullable if lat/lng is not retrieved yet

    // polygons and dotted outlines of the ride area
    private List<Polygon> mRideAreaList = new ArrayList<>();
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();
    private boolean mRideAreaUseDottedLine = true;
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;

    private boolean followingMode = false;//following mode or permissive mode
    private boolean actionByUser = false;

    private boolean refreshRideArea = false;
    private AMap mMap;
    private MapViewController mMapViewController;

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private boolean mNearbyBikeVisible = true;// show and hide bikes
    private List<Bike> mBikes = new ArrayList<>();// all the bikes nearby
    private List<Marker> mBikeMarkers = new ArrayList<>();
    private boolean mIsNearbyBikeDataDirty;
    private Marker mNearestBikeMarkerIntro;

    private boolean mHasSuccessfulPosition = false; // if the first positioning succeeds
    private boolean mHasRefreshBikes = false;

    private RentalBillingRules rentaBillingRules;

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private boolean mActionByClickRideArea = false;

    /**
     * ride area returned by the server
     */
    private BusinessScopesResponse.Data mRideAreaData;
    private LatLngBounds.Builder mRideAreaBoundsBuilder;

    private boolean mShouldMoveCameraWhenChangeCity = true;

    private interface IRequestStationsListener {
        void onFinish(StationsState state);

        enum StationsState {
            ERROR, EMPTY, SUCCESS
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, and the exit timer is left untouched.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            long now = System.currentTimeMillis();
            // A back press ends the screen only if it comes within 1500 ms of the previous one.
            // The first press just shows the hint and records the time. For example, presses at
            // 10000 and 11200 ms exit because 1200 is not over 1500. Presses at 10000 and 12000 ms
            // only restart the window.
            if (now - lastBackPressedTime > 1500) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = now;
            } else {
                // This cleanup runs only on the confirmed exit press, never on the first press.
                BikeManager.getInstance().clearTempParking();
                BikeIconManager.getIns().clearDownloadRecords();
                AMapLocationService.stopAll(getContext());
                ToastUtil.reset();
                super.onBackPressed();
            }
        }
    }

    public RentalBillingRules getRentaBillingRules() {
        return rentaBillingRules;
    }

    /**
     * 按编码查找当前加盟商的计费规则
     */
    public RentalBillingRules.Item getRentaBillingRuleByCode(String code) {
        // The id stays 0 when there are no current rules. The loop needs an id above 0, so in that
        // case nothing matches and null is returned.
        long franchiseeId = 0;
        if (BikeManager.getInstance().getCurRentalBillingRules() != null) {
            franchiseeId = BikeManager.getInstance().getCurRentalBillingRules().franchiseeId;
        }
        // rentaBillingRules must be set before this is called. Items with a null code are skipped,
        // and codes are compared ignoring case.
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            if (item.code != null && item.code.equalsIgnoreCase(code)
                    && franchiseeId > 0 && item.franchiseeId == franchiseeId) return item;
        }
        return null;
    }

    /**
     * This does the same match with an id supplied by the caller. An id of 0 or below always gives
     * null.
     */
    public RentalBillingRules.Item getRentaBillingRuleByCode(String code, long franchiseeId) {
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            if (item.code.equalsIgnoreCase(code) && franchiseeId > 0 && item.franchiseeId == franchiseeId) return item;
        }
        return null;
    }

    private void initTopCheck() {
        mRBBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only the change to checked switches the mode. The unchecked callback from the
                // other radio button does not switch anything.
                if (compoundButton.isChecked()) onCheckBike();
                mRBBike.getPaint().setFakeBoldText(true);
            }
        });

        mRBStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (compoundButton.isChecked()) onCheckStation(true, null);
                mRBBike.getPaint().setFakeBoldText(true);
            }
        });
    }

    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    /**
     * @param latitude 加载此位置周边的车辆
     * @param longitude
     * @param clearWalkRoute 是否需要移除步行路径
     */
    private void requestNearbyBikes(double latitude, double longitude, final boolean clearWalkRoute) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        mHasRefreshBikes = true;
        // Every callback below (success, failure and status code) turns the loading icon off and
        // dismisses the dialog, so the two always end together.
        setLoadingIconStatus(true);
        showLoadingDialog(getContext());
        long formalFranchiseeId = 0;

        ApiClient.requestGetBikes(getContext(), latitude, longitude, 0, formalFranchiseeId, new ApiCallback<GetBikesResponse>() {

            @Override
            public void onSuccess(Map<String, String> responseHeaders, GetBikesResponse response) {
                setLoadingIconStatus(false);
                dismisLoading();
                //已点击车辆时，不刷新附近车辆标记
                if (mAMapEventListener.previousClickedBike != null) {
                    return;
                }
                clearNearbyBikeMarkers();
                if (mNearestBikeMarkerIntro != null) mNearestBikeMarkerIntro.setVisible(false);
                if (clearWalkRoute) {
                    clearWalkRouteOverlay();
                }
                // The flag is cleared only here on success. Both error callbacks set it to true.
                mIsNearbyBikeDataDirty = false;
                ArrayList<Bike> bikes = response.data.items;
                if (!ListUtil.isEmpty(bikes)) {
                    mMapViewController.setNearbyBikes(bikes);
                    mBikes.addAll(bikes);
                    // Markers are created from the end of the list backwards. Each one takes the
                    // value of mNearbyBikeVisible at the moment it is created.
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        Marker bikeMarker = createBikeMarker(bike);

                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);
                    }
                } else {
                    // The "no nearby bikes" toast is shown only while this activity is on top, so
                    // it never appears over another screen.
                    Activity activity = MainApplication.getApplication().getTopActivity();
                    if (activity == null || !(activity instanceof MainActivity)) {
                        DebugLog.i("now the top activity is not main");
                        return;
                    }
                    ToastUtil.showToast(R.string.toast_no_nearby_bikes);
                }

            }

            @Override
            public void onFailure(int responseCode, Map<String, String> responseHeaders,
                                  Throwable throwable, String responseRawString) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(responseCode, throwable);
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int code, Map<String, String> responseHeaders, String errorMsg) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(code, errorMsg);
                mIsNearbyBikeDataDirty = true;
            }
        });

    }

    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        }
        // While the current order is Pending, the walk start point is not moved to the current
        // location.
        boolean orderPending = BikeManager.getInstance().getCurOrder() != null &&
                OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status);
        // With no location fix yet, the camera does not move. Instead the first-fix flag is reset
        // and location is started again.
        if (mMyLocationPoint != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17));
            if (!orderPending) mWalkStartPoint = mMyLocationPoint;

            // During a ride, or on the station tab, stations are loaded. Otherwise the bike tab
            // loads nearby bikes.
            if (isBikeRiding() || (mTopCheckType == EnmTopCheckType.ENM_STATION)) {
                if (!isQrBikeDailyUsingAndLocked()) {
                    setLoadingIconStatus(true);
                    if (!isStationsEntryShowing()) {
                        requestGetBikeStations(false, mMyLocationPoint.getLatLng(),
                                FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                                state -> setLoadingIconStatus(false));
                    }
                }
            } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (mMyLocationPoint.getLatLng() != null) {
                    requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
                }
            }
        } else {
            mHasSuccessfulPosition = false;
            AMapLocationService.startLocation(MainActivity.this.getContext());//尚未定位成功，尝试重新定位
        }

        // During a ride, pressing this hands the camera back to following mode and forgets the
        // earlier user action.
        if (isBikeRiding()) {
            // resume following mode
            followingMode = true;
            actionByUser = false;
        }
        refreshRideArea = false;
    }

    @OnClick(2131231119)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.tvMapCustomerService)
    public void onClickMapCustomerService() {
        Util.callServiceTel(getContext());
    }

    @OnClick(R.id.tvMore)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }


    @OnClick(R.id.ivMapRideArea)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    @OnClick(R.id.ivMapRefresh)
    public void onClickMapRefresh() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        }
        hideStationInfoMarker();
        if (isBikeRiding() || (mTopCheckType == EnmTopCheckType.ENM_STATION)) {
            if (mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
                setLoadingIconStatus(true);
                requestGetBikeStations(true, mMap.getCameraPosition().target,
                        FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                        state -> {
                            setLoadingIconStatus(false);
                            if (state == IRequestStationsListener.StationsState.EMPTY) ToastUtil.showToast(R.string.toast_no_nearby_station);
                        });
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }
    }

    /**
     * moves the map back to my location, offering to switch to the located city first
     */
    @OnClick(R.id.ivMapMyPosition)
    public void onClickMapMyLocation() {
        // Any press on my-location re-enables moving the camera when the city changes.
        if (!mShouldMoveCameraWhenChangeCity) mShouldMoveCameraWhenChangeCity = true;
        // During a ride the city-switch prompt is skipped entirely.
        if (isBikeRiding()) {
            processClickMyLocation();
        } else {
            LocationInfo locateCity = MainApplication.getApplication().getLastCityInfo();
            LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();

            // A null city info gives an empty code, so the comparison below cannot throw.
            String locateCityCode = locateCity == null ? "" : locateCity.getCityCode();
            String serviceCityCode = serviceCity == null ? "" : serviceCity.getCityCode();

            // the located city differs from the service city
            if (!locateCityCode.equals(serviceCityCode)) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(R.string.mylocation_change_to_current_city_title)
                        .setMessage(R.string.mylocation_change_to_current_city_content)
                        .setOkButton(R.string.mylocation_change_to_current_city_yes, v -> {
                            MainApplication.getApplication().setServiceCityInfo(locateCity);
                            changeCity(false, true, false, -1);
                        })
                        .setCancelButton(R.string.change_to_current_city_no, null)
                        .build();
                CommonDialog.show(MainActivity.this.getContext(), params);
            } else {
                processClickMyLocation();
            }
        }

    }


    public void onClickRideArea() {
        mActionByClickRideArea = true;
        // The first tap shows the help dialog once. The flag is saved before the dialog opens, and
        // the area loads only after its button is pressed.
        boolean hasShowed = SharedPreferencesUtil.hasShowedRidingArea(getContext());
        if (hasShowed) {
            refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_show_riding_area,
                    getString(R.string.i_konw), v -> refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId()));
        }
    }

    private void refreshRideArea(final boolean shouldShowAll, final long fId) {
        LocationInfo info = MainApplication.getApplication().getServiceCityInfo();
        String cityCH = "";
        if (info != null && !TextUtils.isEmpty(info.getCity())) cityCH = info.getCity();
        String cityUTF8 = StringUtils.utf8Encode(cityCH);
        // A null response, null data or an empty item list is handled exactly like an error.
        // processRideAreaResp then clears refreshRideArea and leaves any area already drawn on the
        // map.
        ApiClient.requestGetRideArea(cityUTF8, fId).subscribe(businessScopesResponse -> {
            if ((businessScopesResponse == null) || (businessScopesResponse.data == null) || ListUtil.isEmpty(businessScopesResponse.data.items)) {
                processRideAreaResp(false, shouldShowAll, false, null);
            } else {
                processRideAreaResp(true, shouldShowAll, true, businessScopesResponse);
            }
        }, t -> processRideAreaResp(false, shouldShowAll, false, null));
    }

    private void processRideAreaResp(boolean success, boolean shouldShowAll, boolean getBusinessScopeSuccess, BusinessScopesResponse businessScopesResponse) {
        if (!success) {
            refreshRideArea = false;
            return;
        }
        if (businessScopesResponse == null) {
            refreshRideArea = false;
        } else {
            // Drawing a new area turns following mode off.
            followingMode = false;
            mRideAreaData = businessScopesResponse.data;
            // A full display resets the fill state, so emptyRideAreaFillColor can clear the fills
            // once more after this draw.
            if (shouldShowAll) {
                mShouldEmptyFillColor = false;
                isFillColorEmptied = false;
                hideStationInfoMarker();
            }

            drawRideArea(shouldShowAll, getBusinessScopeSuccess);

        }
    }

    /**
     * 根据后台数据加载允许的骑行区域
     */
    private void drawRideArea(boolean shouldShowAll, boolean requestSuccess) {
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        } else if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17));
            }
            refreshRideArea = false;
        } else {
            clearRideArea();
            // The builder must exist before any polygon is created, because createRideAreaPolygon
            // adds every point to it.
            mRideAreaBoundsBuilder = new LatLngBounds.Builder();
            for (BusinessScopesResponse.Data.ScopeItem scope : mRideAreaData.items) {
                Polygon polygon = createRideAreaPolygon(scope, shouldShowAll);
                if (polygon != null) mRideAreaList.add(polygon);
            }
            // The list is handed to the application after each draw, and clearRideArea hands it
            // over again after clearing.
            MainApplication.getApplication().setRideAreaList(mRideAreaList);
            if (shouldShowAll) {
                LatLngBounds bounds;
                // With the activity bike panel shown, the top padding is 360 dp instead of 80 dp,
                // so the area fits below the panel.
                if (mHomeTopActBike.isShown()) {
                    // Equal padding for the UI
                    int padding = DimenUtil.dpToPx(this, 80);
                    int paddingTop = DimenUtil.dpToPx(this, 360);
                    bounds = mRideAreaBoundsBuilder.build();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, padding, padding, paddingTop, padding));
                } else {
                    // Equal padding for the UI
                    int padding = DimenUtil.dpToPx(this, 80);
                    bounds = mRideAreaBoundsBuilder.build();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }
        }
    }

    private void clearRideArea() {
        if (mRideAreaList != null) {
            for (Polygon po : mRideAreaList) {
                po.setVisible(false);
            }
            mRideAreaList.clear();
            MainApplication.getApplication().setRideAreaList(mRideAreaList);
            // Dotted outlines are added only in dotted mode, so they are only cleared in that
            // mode.
            if (mRideAreaUseDottedLine) {
                for (Polyline line : mRideAreaPolylineList) {
                    line.setVisible(false);
                }
                mRideAreaPolylineList.clear();
            }
        }
    }

    /**
     * 根据后台点信息创建一个多边形
     *
     * @param scope 骑行区域信息
     * @return 将要创建的多边形
     */
    private Polygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem scope, boolean shouldShowAll) {
        // Returns null when there is no map, scope or points, and the caller skips null results.
        if (mMap == null) return null;
        if (scope == null) return null;
        if (scope.points == null) return null;
        List<LatLng> list = new ArrayList<>();

        //遍历每个点，绘制多边形
        for (int i = 0; i < scope.points.length; i++) {
            // Each point is read as [latitude, longitude].
            double latitude = scope.points[i][0];
            double longitude = scope.points[i][1];
            LatLng ll = new LatLng(latitude, longitude, false);
            list.add(ll);
            mRideAreaBoundsBuilder.include(ll);
        }
        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        // In dotted mode the first point is repeated to close the ring, because a polyline does
        // not close itself. For example, 4 points become a 5-point line. The polygon stroke is
        // made transparent so that only the dotted outline shows.
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(list)) {
            list.add(list.get(0));
            strokeColor = Color.TRANSPARENT;
            Polyline polyline = mMap.addPolyline(new PolylineOptions().addAll(list).width(getResources().getDimensionPixelSize
                    (R.dimen.out_of_ride_area_stroke_width)).color(ContextCompat.getColor(getContext(), R.color
                    .bike_station_polygon_stroke)).setDottedLine(true).visible(true));
            mRideAreaPolylineList.add(polyline);
        }
        // When not showing everything, the fill is transparent and only the outline is drawn.
        int fillColor = !shouldShowAll ? Color.TRANSPARENT : ContextCompat.getColor(getContext(), R.color.out_of_ride_area_fill_color);

        //添加多边形到地图
        PolygonOptions options = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)  //画笔颜色
                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))  //画笔宽度
                .fillColor(fillColor)  //填充色
                .visible(true);          //可见状态
        return mMap.addPolygon(options);
    }

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        // This runs at most once per full draw. isFillColorEmptied blocks repeats until
        // processRideAreaResp resets it with shouldShowAll set.
        if (!isFillColorEmptied && mRideAreaList != null) {
            for (Polygon polygon : mRideAreaList) {
                polygon.setFillColor(Color.TRANSPARENT);
            }
            isFillColorEmptied = true;
        }
    }

    /**
     * The result is false whenever something is unknown: no location, no area data or no polygons.
     * It is true only when a location and polygons exist and none of them contains the point.
     * Being inside any one polygon counts as inside.
     */
    private boolean isOutOfRideArea() {
        if (mMyLocationPoint == null) return false; // means no
        LatLng position = mMyLocationPoint.getLatLng();
        if (position == null) return false; // means no
        if (mRideAreaData == null) return false;
        if (ListUtil.isEmpty(mRideAreaData.items)) return false;
        if (ListUtil.isEmpty(mRideAreaList)) return false;
        for (Polygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(position)) return false; // if inside the polygon, then return false
        }
        return true; // outside
    }
}
