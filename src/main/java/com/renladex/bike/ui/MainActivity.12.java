package com.renladex.bike.ui;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.ImageLoader;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    /**
     * Reports the outcome of a station request. A null listener is allowed where the caller needs
     * no result.
     */
    private interface IRequestStationsListener {

        enum StationsState {
            ERROR,
            EMPTY,
            SUCCESS
        }

        void onFinish(StationsState state);
    }

    @Nullable
    public LatLngAddress mMyLocationPoint;

    @Nullable
    public LatLngAddress mWalkStartPoint;

    @Nullable
    public LatLngAddress mWalkEndPoint;

    private float mCurrentZoomLevel;
    private boolean mIsNearbyBikeDataDirty;
    private boolean mShouldEmptyFillColor = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean mHasCityShow = false;
    private boolean mHasRefreshBikes = false;

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mActionByClickRideArea = false;

    private Marker mMyLocationMarker;
    private Marker mOrderedBikeMarker;
    private Marker mWalkStartMarker;

    private Bike stationBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;

    private WalkRouteOverlay walkRouteOverlay;

    /**
     * A single listener for all map events. Only drag end, camera finish, info windows and scroll
     * have behaviour here.
     */
    private final class AMapEventListener implements AMap.OnMarkerClickListener,
            AMap.OnMarkerDragListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
            AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, RouteSearch.OnRouteSearchListener,
            AMapGestureListener {

        public Bike previousClickedBike;
        private View mRideAreaInfoView;
        private CameraPosition lastCameraPosition;

        @Override
        public void onMarkerDragStart(Marker marker) {

        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Only drags of the walk start marker are handled.
            if (marker.equals(mWalkStartMarker)) {
                final LatLng dragEndPosition = marker.getPosition();
                DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + dragEndPosition);

                AMapServicesClient.regeocodeAddressFromLocationObservable(dragEndPosition)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RegeocodeAddress>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure mWalkStartPoint keeps its earlier value and the route
                                // is not recalculated.
                                ToastUtil.showToast(R.string.cannot_analysis_start_location);
                            }

                            @Override
                            public void onNext(RegeocodeAddress regeocodeAddress) {
                                mWalkStartPoint = LatLngAddress.newInstance(dragEndPosition, regeocodeAddress.getFormatAddress());
                                // The route is recomputed only if one is already drawn. It runs
                                // from the dragged position to the current walk end point.
                                if (walkRouteOverlay != null) {
                                    calculateWalkRoute(dragEndPosition, mWalkEndPoint.getLatLng());
                                }
                            }
                        });
            }
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng newTarget = cameraPosition.target;
            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.zoom);

            // A zoom change below 1E-07 counts as no change. The first real zoom change only arms
            // mShouldEmptyFillColor, so the ride-area fill is emptied from the second zoom change
            // on.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.zoom) > 1E-07) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.zoom;

            // The first camera change always counts as a move past the refresh threshold
            float distanceByBike;
            if (lastCameraPosition == null) {
                // 501 is one metre above each 500f check below.
                distanceByBike = 501f;
            } else {
                distanceByBike = AMapUtils.calculateLineDistance(cameraPosition.target, lastCameraPosition.target);
            }
            // The distance is measured from the previous camera finish, not from the last refresh,
            // so a series of short pans under 500 m each never triggers a reload.
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + newTarget + ", moved distanceByBike " + distanceByBike + "m.");

            // In this branch nearby bikes are never requested and the dirty flag is cleared.
            // Stations reload only after a move over 500 m while a walk route is drawn and there
            // is no current order.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = false;
                if (distanceByBike > 500f && walkRouteOverlay != null
                        && BikeManager.getInstance().getCurOrder() == null) {
                    setLoadingIconStatus(true);
                    // The loading icon is cleared in every state. SUCCESS shows no toast.
                    requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), state -> {
                        setLoadingIconStatus(false);
                        if (state == IRequestStationsListener.StationsState.EMPTY) {
                            ToastUtil.showToast(R.string.no_station_drag_to_more);
                        } else if (state == IRequestStationsListener.StationsState.ERROR) {
                            ToastUtil.showToast(R.string.toast_no_nearby_station);
                        }
                    });
                }
            } else {

                if (isBikeRiding() && mMyLocationPoint != null) {
                    if (actionByUser) {
                        DebugLog.i("------------>骑行中，滑动了地图");
                        followingMode = false;
                        if (distanceByBike > 500f) {
                            DebugLog.i("------------>骑行中，滑动了地图，并超过500m");
                            if (!isQrBikeDailyUsingAndLocked()) {
                                requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), null);
                            }
                        }
                    } else {
                        DebugLog.i("------------>骑行中，没滑动地图");
                    }
                }

                if (BikeManager.getInstance().getCurOrder() != null) {
                    DebugLog.v("当前有订单, 不刷新车辆");
                    mIsNearbyBikeDataDirty = false;
                } else {
                    if (distanceByBike > 500f) {
                        DebugLog.i("**************** request nearby bikes:" + distanceByBike);
                        // mHasCityShow blocks the requests around the camera target only. The
                        // my-location request below still runs.
                        if (!mHasCityShow) {
                            // A move started by tapping the ride area does not reload bikes until
                            // a scroll clears mActionByClickRideArea.
                            if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                                requestNearbyBikes(newTarget.latitude, newTarget.longitude, true);
                            } else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding() && !isQrBikeDailyUsingAndLocked()) {
                                setLoadingIconStatus(true);
                                hideStationInfoMarker();
                                requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), state -> setLoadingIconStatus(false));
                            }
                        }
                        // This can issue a second bike request, around the user's location, in the
                        // same pass as the one around the target.
                        if (!mHasRefreshBikes && mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint != null) {
                            requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, true);
                        }


                    } else {
                        DebugLog.v("移动距离过小, 不刷新车辆");
                    }

                    // This runs on every camera finish, whatever the distance moved. It uses the
                    // station bike's franchisee, not the ongoing one.
                    if (mRBStation.isChecked() && stationBike != null) {
                        requestGetBikeStations(true, cameraPosition.target, stationBike.franchiseeId, state -> {
                            setLoadingIconStatus(false);
                            if (state == IRequestStationsListener.StationsState.EMPTY) {
                                ToastUtil.showToast(R.string.no_station_drag_to_more);
                            } else if (state == IRequestStationsListener.StationsState.ERROR) {
                                ToastUtil.showToast(R.string.toast_no_nearby_station);
                            }
                        });
                        refreshRideArea(false, stationBike.franchiseeId);
                    }
                }
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning false leaves the click unconsumed, so the map's default marker handling
            // still runs.
            return false;
        }

        @Override
        public void onMapClick(LatLng latLng) {

        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map use getInfoContents inside its default window frame.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = null;
            if (marker.equals(mOrderedBikeMarker)) {
                view = getLayoutInflater().inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, view);
            } else if (marker.equals(mMyLocationMarker)) {
                view = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, view);
            }
            // Markers other than the ordered bike and my location get no info window content.
            return view;
        }

        /**
         * One inflated view is cached and reused for every render of the location marker's info
         * window.
         */
        private View getRideAreaInfoView() {
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            } else {
                mRideAreaInfoView = getLayoutInflater().inflate(R.layout.map_info_window_out_of_ride_area, null);
                return mRideAreaInfoView;
            }
        }

        public void renderOrderedBikeInfoWindow(Marker marker, View view) {
            // photoUrl is null when the marker's object is not a Bike.
            final String photoUrl = Bike.class.isInstance(marker.getObject()) ? ((Bike) marker.getObject()).photoUrl : null;
            final SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_view);
            ImageLoader.displayImage(draweeView, photoUrl);
        }

        public void renderOutOfRideAreaInfoWindow(Marker marker, View view) {
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.ivOutOfArea);
                AnimationDrawable bgDrawable = (AnimationDrawable) iv.getBackground();
                // The background is replaced only when no animation is running, so repeated
                // renders do not restart it.
                if (bgDrawable == null || !bgDrawable.isRunning()) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.home_out_of_ride_area_drawable);
                    if (animationDrawable != null) {
                        iv.setBackground(animationDrawable);
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                }
            }
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            if (marker.equals(mOrderedBikeMarker) && Bike.class.isInstance(marker.getObject())) {
                BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
            }
            // This check is independent of the one above. A marker matching both would trigger
            // both actions.
            if (marker.equals(mMyLocationMarker)) {
                onOutOfRideAreaMarkerClicked(marker);
            }
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
        }

        public void clearPreviousClickedBike() {
            this.previousClickedBike = null;
        }

        @Override
        public void onDoubleTap(float v, float v1) {
        }

        @Override
        public void onSingleTap(float v, float v1) {
        }

        @Override
        public void onFling(float v, float v1) {
        }

        @Override
        public void onScroll(float v, float v1) {
            // A scroll marks camera moves as user-driven. It also lifts the ride-area-click block
            // on bike requests.
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onLongPress(float v, float v1) {
        }

        @Override
        public void onDown(float v, float v1) {
        }

        @Override
        public void onUp(float v, float v1) {
        }

        @Override
        public void onMapStable() {
        }
    }

    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }
}
