package com.renladex.bike.ui;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Home map screen. It shows nearby bikes or stations, the ride area or city outline, and handles
 * ending or pausing a ride.
 */
public class MainActivity extends BaseActivity {

    private AMap mMap;
    private ArrayList<BikeStation> mBikeStations = new ArrayList<BikeStation>();
    @Nullable
    public LatLngAddress mMyLocationPoint;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.homeTopActBike)
    HomeTopActivityBikePopWindow mHomeTopActBike;
    private boolean mHasChangeCity;
    private boolean refreshRideArea = false;
    /**
     * Chooses whether the map shows nearby bikes or bike stations.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    private boolean mShouldMoveCameraWhenChangeCity = true;

    /**
     * Resets map markers, the top panel and the ride area for the current service city, then
     * reloads bikes or stations for the selected tab.
     */
    private void changeCity(boolean freshAll, boolean isShowAddress, boolean showByFid, long fid) {
        LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        String oriCity = locationInfo == null ? "" : locationInfo.getCity();
        String oriCode = locationInfo == null ? "" : locationInfo.getCityCode();
        if (isShowAddress) {
            setAddressUI(BikeManager.getInstance().getCurOrder() != null, oriCity);
        }
        mHasChangeCity = true;
        // A partial refresh reloads franchisee config for fid here. A full refresh leaves that
        // step out.
        if (!freshAll) {
            refreshConfigByFranchisee(true, fid);
        }

        // A bike with a pending order counts as in use, so the top panel stays open for it just as
        // it does while riding.
        boolean hasOrderPending = BikeManager.getInstance().getCurBike() != null && BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending;

        if (!isBikeRiding() && !hasOrderPending) {
            mTopUseBikeView.dismiss();
        }
        hideRewardingBike(false);
        clearNearbyBikeMarkers();
        clearNearbyBikeStationMarkers();

        // Nearby bikes are not requested while riding. Stations reload regardless of riding state.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !isBikeRiding()) {
            requestBikesAroundMapCenter();
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            refreshBikeStations(null, null);
        }
        clearRideArea();
        // Cleared before the request, so the response handlers below run with this flag already
        // false.
        mShouldMoveCameraWhenChangeCity = false;
        // The city and code are captured now, so a later change to the service city does not
        // affect the fallback map move.
        String city = oriCity;
        String cityCode = oriCode;
        ApiClient.requestGetRideArea(StringUtils.utf8Encode(city), fid)
                .subscribe(response -> {
                    // A non-empty ride area takes precedence. The map falls back to the city
                    // outline only when the area list is empty or the request fails.
                    if (response != null && response.data != null && !ListUtil.isEmpty(response.data.items)) {
                        processRideAreaResp(true, !isBikeRiding(), false, response);
                    } else {
                        processRideAreaResp(false, false, false, null);
                        moveMapToCity(city, cityCode);
                    }
                }, throwable -> {
                    processRideAreaResp(false, false, false, null);
                    moveMapToCity(city, cityCode);
                });
    }

    private void moveMapToCity(String city, String cityCode) {
        // Both values are required even though only the city name is used as the search keyword.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityCode)) return;

        DistrictSearch search = new DistrictSearch(this);
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(city);

        // Without boundary data, districtBoundary() has nothing to draw and the map is not moved.
        query.setShowBoundary(true);

        search.setQuery(query);

        search.setOnDistrictSearchListener(districtResult -> {
            if (districtResult != null) {
                List<DistrictItem> districtItems = districtResult.getDistrict();
                if (!ListUtil.isEmpty(districtItems)) {
                    // Only the first matching district is used.
                    DistrictItem cityDistrictItem = ListUtil.getFirst(districtItems);
                    if (cityDistrictItem != null) {
                        String[] cityBoundaryList = cityDistrictItem.districtBoundary();
                        if (cityBoundaryList != null && cityBoundaryList.length > 0) {
                            List<List<LatLng>> polygons = processCityBoundary(cityBoundaryList);
                            drawCityArea(polygons);
                        }
                    }
                }
            }
        });

        search.searchDistrictAsyn();
    }


    private List<List<LatLng>> processCityBoundary(String[] cityBoundaryList) {
        List<List<LatLng>> polygons = null;
        if (cityBoundaryList != null && cityBoundaryList.length > 0) {
            polygons = new ArrayList<>();
            for (String str : cityBoundaryList) {
                if (!TextUtils.isEmpty(str)) {
                    // Boundary text holds "lon,lat" pairs separated by ";", so after the rewrite
                    // it is one flat comma list read two at a time, longitude first. For example
                    // "116.1,39.9;116.2,40.0" gives LatLng(39.9, 116.1) and LatLng(40.0, 116.2). A
                    // value that does not parse becomes 0.
                    String[] latlonArray = str.replace("|", "").replace(";", ",").split(",");
                    if (latlonArray != null && latlonArray.length > 0) {
                        List<LatLng> polygn = new ArrayList<>();
                        for (int i = 0; i < latlonArray.length; ) {
                            double lon = NumericUtil.parseDoubleFromString(latlonArray[i++], 0);
                            double lat = NumericUtil.parseDoubleFromString(latlonArray[i++], 0);
                            polygn.add(new LatLng(lat, lon));
                        }
                        if (!ListUtil.isEmpty(polygn)) {
                            polygons.add(polygn);
                        }
                    }
                }
            }
        }
        return polygons;
    }


    private void drawCityArea(List<List<LatLng>> polygons) {
        // Does nothing for a null or empty list, which processCityBoundary returns when no
        // boundary string was usable.
        if (!ListUtil.isEmpty(polygons)) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (List<LatLng> polygon : polygons) {
                if (!ListUtil.isEmpty(polygon)) {
                    for (LatLng latLng : polygon) {
                        boundsBuilder.include(latLng);
                    }
                    // Including the first point again does not change the bounds, since it is
                    // already included above.
                    boundsBuilder.include(ListUtil.getFirst(polygon));
                }
            }
            if (mHomeTopActBike.isShown()) {
                int horizontalPadding = DimenUtil.dpToPx(MainActivity.this, 80);
                // With the activity bike popup showing, the 360dp top padding pushes the fitted
                // area below the popup. The 80dp sides keep it clear of the screen edges.
                int topPadding = DimenUtil.dpToPx(MainActivity.this, 360);

                LatLngBounds bounds = boundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, horizontalPadding, horizontalPadding, topPadding, horizontalPadding));
                // This second move replaces the zoom chosen by the bounds fit, so the camera ends
                // up at the padded bounds centre but always at zoom level 10.
                mMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            } else {
                int padding = DimenUtil.dpToPx(MainActivity.this, 8);
                LatLngBounds bounds = boundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            }

        }
    }

    private void initMyLocation() {
        // Location starts only once per missing fix, and only when permission is already held.
        if (mMyLocationPoint == null && checkLocationPermission()) {
            AMapLocationService.startLocation(getContext());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 restarts location, and only when the first requested permission was
        // granted.
        if (requestCode == 2) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initMyLocation();
            }
        }
    }

    /**
     * Asks for confirmation before reopening the unlock screen for the same bike.
     */
    private void processGoOnRiding(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.go_on_riding)
                .setMessage(R.string.go_on_riding_dialog_tip)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.confirm, v -> {
                    showLoadingDialog(this);
                    UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
                }).build();
        CommonDialog.show(this, params);
    }

    private void processTempParking(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.battercharging_for_mobile_tip3)
                .setMessage(R.string.temp_parking_dialog_tip)
                .setTiming(3 * 1000)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.linshitingche, v -> {
                    showLoadingDialog(this);
                    // Lock without finishing the order, so the ride stays open while the bike is
                    // parked.
                    BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .finishOrder(false)
                            .build();
                    ApiClient.requestPostBikeCommand(bikeCommand)
                            .subscribe(statusCodeResponse -> {
                                dismisLoading();
                                // The temp-parking flag is set only after the server accepts the
                                // lock. Later error handling reads this flag to pick its dialog.
                                BikeManager.getInstance().setBikeTempParking(bike.id, true);
                                mTopUseBikeView.startBike();
                                setUnlockButtonVisibilityByState();
                            }, throwable -> {
                                dismisLoading();
                                if (throwable instanceof ServiceThrowable) {
                                    int errCode = ((ServiceThrowable) throwable).getCode();
                                    processFinishBikeError(errCode, order, bike, null);
                                }
                            });
                }).build();
        CommonDialog.show(this, params);
    }

    private void processParking(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.want_parking)
                .setMessage(R.string.finish_riding_dialog_tip)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.confirm, v -> {
                    showLoadingDialog(this);
                    // Stations are reloaded around the current location so the containment check
                    // below uses fresh data.
                    requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(), hasChange -> {
                        dismisLoading();
                        boolean inLocation = false;
                        if (!ListUtil.isEmpty(mBikeStations)) {
                            for (BikeStation station : mBikeStations) {
                                List<LatLng> points = new ArrayList<>(station.points.length);
                                for (int i = 0; i < station.points.length; i++) {
                                    // Station points are stored as [lat, lon], the reverse of the
                                    // order in the city boundary strings.
                                    points.add(new LatLng(station.points[i][0], station.points[i][1], false));
                                }
                                // The polygon is transparent and hidden. It is added only so
                                // contains() can test whether the user stands inside a station.
                                PolygonOptions polygonOptions = new PolygonOptions()
                                        .addAll(points)
                                        .strokeColor(Color.TRANSPARENT)
                                        .strokeWidth(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                                        .fillColor(Color.TRANSPARENT)
                                        .visible(false);
                                Polygon polygon = mMap.addPolygon(polygonOptions);
                                if (polygon.contains(mMyLocationPoint.getLatLng())) {
                                    inLocation = true;
                                    // The first station that contains the user is enough.
                                    break;
                                }
                            }
                        }

                        // Finishing goes ahead when the user is inside any station, when settings
                        // are not loaded, when settings allow finishing out of scope, or when the
                        // user is not outside the ride area. Otherwise only the out-of-scope
                        // notice is shown.
                        if (inLocation || AppSettings.getInstance().getAppSettings() == null
                                || AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope || !isOutOfRideArea()) {
                            showLoadingDialog(this);
                            // Unlike temporary parking, this lock finishes the order.
                            BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                                    .bikeId(bike.id)
                                    .bikeCode(bike.code)
                                    .billingCode(order.billingCode)
                                    .longitude(mMyLocationPoint.getLatLng().longitude)
                                    .latitude(mMyLocationPoint.getLatLng().latitude)
                                    .finishOrder(true)
                                    .build();
                            processBikeCommand(bikeCommand, order, bike);
                        } else {
                            CommonDialog.Params params1 = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(R.string.out_of_scope_dialog_title)
                                    .setMessage(R.string.out_of_scope_dialog_content)
                                    .setCancelButton(R.string.contact_service, v1 -> Util.callServiceTel(getContext()))
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params1);
                        }
                    });
                }).build();
        CommonDialog.show(this, params);
    }

    /**
     * Sends the lock command. On success it opens the finish screen for the order, and on a
     * service error it offers a resend.
     */
    private void processBikeCommand(BikeCommand bikeCommand, final Order.Item order, final Bike bike) {
        if (bikeCommand != null) {
            showLoadingDialog(this);
            ApiClient.requestPostBikeCommand(bikeCommand)
                    .subscribe(statusCodeResponse -> {
                        DebugLog.i("request post bike command statusCode:" + statusCodeResponse.statusCode);
                        dismisLoading();
                        // Once the order is finished, the bike is no longer temporarily parked.
                        BikeManager.getInstance().setBikeTempParking(bike.id, false);
                        BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id), order.rewardingRidingId);
                    }, throwable -> {
                        dismisLoading();
                        if (throwable instanceof ServiceThrowable) {
                            int errCode = ((ServiceThrowable) throwable).getCode();
                            // The retry listener sends the same command again. The 4703 dialog
                            // wires it to its OK button, so a retry re-enters this method and can
                            // fail again.
                            processFinishBikeError(errCode, order, bike, v -> {
                                processBikeCommand(bikeCommand, order, bike);
                            });
                        }
                    });
        }
    }

    /**
     * Maps server error codes from lock and finish commands to the matching user dialog.
     */
    private void processFinishBikeError(int errCode, final Order.Item order, final Bike bike, View.OnClickListener reload) {
        // Offers to force a Bluetooth lock.
        if (4701 == errCode) {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.dialog_title_no_bike_station)
                    .setMessage(R.string.dialog_message_no_bike_station)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.lock_now, v -> lockBluetoothBike(order, bike, true))
                    .build();
            CommonDialog.show(getContext(), params);
        } else if (47031 == errCode) {
            // Falls back to a fine of 0 when settings or the fine config are missing.
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            // The message shows the custom currency formatting directly followed by the trimmed
            // amount.
            String msg = String.format(getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.toast_no_nearby_station)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, false))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (4703 == errCode) {
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            String msg = String.format(getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.dialog_title_error_code_4701)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setOkButton(R.string.dialog_ok_error_code_4701, reload)
                    .setCancelButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, false))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (47011 == errCode) {
            // Same dialog as 4701: the user can force a Bluetooth lock instead.
            CommonDialog.Params paramCommon = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.dialog_title_no_bike_station)
                    .setMessage(R.string.dialog_message_no_bike_station)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.lock_now, v -> lockBluetoothBike(order, bike, true))
                    .build();
            CommonDialog.show(getContext(), paramCommon);
        } else if (47032 == errCode || 47033 == errCode) {
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalOutScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            String msg = String.format(getString(R.string.no_bike_station_out_of_area), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.no_bike_station_out_of_area_title)
                    .setTitleLeftDrawable(R.drawable.ic_out_of_area_warning)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.ic_out_of_area_dialog_pic, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_out_of_area_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setCancelButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, true))
                    .setOkButton(R.string.home_top_btn_ride_area, v -> refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId()))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (47034 == errCode) {
            // A temporarily parked bike is offered a way to continue riding. Otherwise only a
            // plain notice is shown.
            if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(R.string.forbidden_area_dialog_title)
                        .setMessage(R.string.forbidden_area_dialog_content)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.go_on_riding, v -> {
                            showLoadingDialog(this);
                            UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
                        })
                        .build();
                CommonDialog.show(getContext(), params);
            } else {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setMessage(R.string.dialog_title_no_bike_station)
                        .setOkButton(R.string.i_konw, null).build();
                CommonDialog.show(getContext(), params);
            }
        } else {
            // Codes without a dedicated dialog show the raw number.
            ToastUtil.showToast(String.valueOf(errCode));
        }
    }
}
