/*
 * Shows a map centred on the user's last known position, fetches nearby bikes from the server and
 * draws one marker per bike. Tapping a bike marker returns that Bike to the caller as an activity
 * result and closes the screen. The activity forwards its lifecycle callbacks to the map view, and
 * a sensor helper updates the my-location marker while the screen is resumed. Location updates
 * arrive through EventBus and move that marker. A finished camera move fetches again only once the
 * view is more than 500 m from the last fetch anchor.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.BikeIconManager;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseBikeActivity extends BaseUiActivity {

    private TextureMapView mapView;
    /**
     * Starts as the position held by MainActivity and is replaced by each successful location
     * event received here.
     */
    public LatLngAddress mMyLocationPoint;

    /**
     * Callers read the result in onActivityResult: RESULT_OK carries the chosen Bike under
     * INTENT_KEY_SELECTED_BIKE.
     */
    public static void launchFrom(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseBikeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bike);

        // Registration lets onEvent receive location updates, and the unregister in onDestroy
        // balances it.
        EventBus.getDefault().register(this);

        mapView = (TextureMapView) findViewById(R.id.mapView);
        // The map view must get onCreate with the saved state before setupMap calls getMap; the
        // other lifecycle overrides forward to the map view the same way.
        mapView.onCreate(savedInstanceState);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // sensorHelper is null only if setupMap has not run; re-attaching the marker lets its
        // updates resume after a pause.
        if (sensorHelper != null) {
            sensorHelper.registerSensorListener();
            sensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (sensorHelper != null) {
            // Sensor listening stops while the screen is in the background, and the marker is
            // detached so no updates target it.
            sensorHelper.unRegisterSensorListener();
            sensorHelper.setCurrentMarker(null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        getNavigationBar().setTitleText(getString(R.string.choose_bike_title));
        setupMap();
        // Reads the position through MainActivity's static instance, so that activity must exist;
        // if it has no position yet, the map keeps its default view and no bikes are requested
        // here.
        mMyLocationPoint = MainActivity.getInstance().mMyLocationPoint;
        if (null != mMyLocationPoint) {
            configMyLocationMarker(mMyLocationPoint.getLatLng());
            // sensorHelper is non-null here because setupMap has just created it.
            sensorHelper.setCurrentMarker(mMyLocationMarker);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17.0f));
            // The camera listener never fetches on its first finished move, so this direct call is
            // what loads the initial bikes.
            refreshBikes(mMyLocationPoint.getLatLng());
        }
    }


    /**
     * Created in setupMap, registered while the screen is resumed, and given the my-location
     * marker as the one it updates.
     */
    private AMapSensorEventHelper sensorHelper;

    private AMap map;

    private void setupMap() {
        // Returning early keeps the first AMap instance and stops a second sensor helper from
        // being created.
        if (map != null) {
            return;
        }
        map = mapView.getMap();
        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setTiltGesturesEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        // Pinch zoom scales around the map centre, so zooming does not shift the target that bike
        // fetching uses.
        ui.setGestureScaleByMapCenter(true);

        sensorHelper = new AMapSensorEventHelper(this/* 陀螺仪 */);
        sensorHelper.registerSensorListener();

        // One listener object handles both camera moves and marker taps; it is assigned in a field
        // initializer, so it exists before onCreate runs.
        map.setOnCameraChangeListener(mapEventListener);
        map.setOnMarkerClickListener(mapEventListener);
    }

    private final class TheMapEventListener implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

        /**
         * Anchor for the distance test: set on the first finished move, then reset only when a
         * move ends more than 500 m from it, so small pans add up until their total exceeds the
         * threshold.
         */
        private CameraPosition lastCameraPosition;

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Example: the first finish records position P with distance 0 and no fetch; a pan
            // ending 300 m from P does nothing; a further pan ending 600 m from P fetches around
            // the new target and makes it the anchor.
            float distance = 0;
            if (null != lastCameraPosition) {
                distance = AMapUtils.calculateLineDistance(cameraPosition.target, lastCameraPosition.target);
            }
            if (null == lastCameraPosition || distance > 500.0f) {
                lastCameraPosition = cameraPosition;
            }
            // 地图移动超过 500 米才重新拉取车辆
            if (distance > 500.0f) {
                refreshBikes(cameraPosition.target);
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean handled = true;
            // Taps on the user's own marker are consumed with no action; returning true skips the
            // map's default marker handling, while false lets it run for markers not created here.
            if (marker.equals(mMyLocationMarker)) {
                // 什么都不做
            } else if (mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
            } else {
                handled = false;
            }
            return handled;
        }

        /**
         * createBikeMarker attached each Bike to its marker, which is how the tapped bike is
         * recovered.
         */
        private void onBikeMarkerClicked(Marker marker) {
            if (null != marker) {
                Bike bike = (Bike) marker.getObject();
                if (null == bike) {
                    ToastUtil.showToast("bike 为空");
                    return;
                }
                Intent data = new Intent();
                // putExtra accepts the Bike, so Bike is Parcelable or Serializable; the caller
                // receives it with RESULT_OK once finish returns control.
                data.putExtra(INTENT_KEY_SELECTED_BIKE, bike);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private TheMapEventListener mapEventListener = new TheMapEventListener();

    private Marker mMyLocationMarker;

    /**
     * Creates the marker on the first call and only moves it afterwards, so at most one
     * my-location marker exists; a null position is ignored.
     */
    private void configMyLocationMarker(LatLng geoLatLng) {
        if (null == geoLatLng) {
            return;
        }

        if (null != mMyLocationMarker) {
            mMyLocationMarker.setPosition(geoLatLng);
            return;
        }

        int infoWinOffsetPx = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));

        // Anchor 0.5/0.5 centres the icon on the position, and zIndex 0 keeps it below bike
        // markers at 1.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory
                                .decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                .anchor(0.5f, 0.5f)
                .setInfoWindowOffset(0, infoWinOffsetPx)
                .zIndex(0f)
                .position(geoLatLng);
        mMyLocationMarker = map.addMarker(markerOptions);
    }

    /**
     * Bikes from the latest successful fetch, replaced as a whole by refreshBikes.
     */
    private List<Bike> mBikes = new ArrayList<Bike>();
    /**
     * Markers now on the map for those bikes, used to recognise taps and to remove them; they are
     * filled in reverse list order, so indexes do not line up with mBikes.
     */
    private List<Marker> mBikeMarkers = new ArrayList<Marker>();

    private void configBikesMarker() {
        if (ListUtil.isEmpty(mBikes)) {
            return;
        }

        // Goes from the last bike to the first, so earlier bikes are added to the map later.
        for (int i = mBikes.size() - 1; i >= 0; --i) {
            Bike bike = mBikes.get(i);
            Marker marker = createBikeMarker(bike);
            marker.setVisible(true);
            mBikeMarkers.add(marker);
        }
    }

    /**
     * Each bike marker is removed from the map before the list is cleared; clearing only the list
     * would leave the markers drawn.
     */
    private void clearBikes() {
        if (!ListUtil.isEmpty(mBikes)) {
            mBikes.clear();
        }

        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                marker.remove();
            }
            mBikeMarkers.clear();
        }
    }

    /**
     * Picks the default drawable from kind, then swaps in a custom image only when a copy is
     * already stored locally; the Bike is attached for onMarkerClick.
     */
    private Marker createBikeMarker(Bike bike) {
        // 蓝牙车 icon
        int drawableResId = (2 == bike.kind)
                ? R.drawable.map_marker_bike_bluetooth
                : R.drawable.map_marker_bike_normal;

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory
                                .decodeResource(getResources(), drawableResId)))
                .position(new LatLng(bike.latitude, bike.longitude))
                .zIndex(1f);
        Marker bikeMarker = map.addMarker(markerOptions);
        bikeMarker.setObject(bike);
        if (!TextUtils.isEmpty(bike.icon)) {
            // loadIcon is called before the local path is checked; if the file is not there yet,
            // the marker keeps its default drawable.
            BikeIconManager.getIns().loadIcon(bike.icon);
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    /**
     * Renders a 35 dp ImageView of the stored file into the marker's icon; nothing changes when
     * there is no local path or the file is missing.
     */
    private void showBikeMarkerIcon(Bike bike, Marker bikeMarker) {
        String picLocalPath = BikeIconManager.getIns().getLocalPath(bike.icon);
        if (!TextUtils.isEmpty(picLocalPath)) {
            File picFile = new File(picLocalPath);
            if (!picFile.exists()) {
                DebugLog.i("bike icon local file not exists");
            } else {
                ImageView markerView = new ImageView(getContext());
                markerView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dpToPx(getContext(), 35),
                        DimenUtil.dpToPx(getContext(), 35)));
                markerView.setScaleType(ImageView.ScaleType.FIT_XY);
                markerView.setImageURI(Uri.fromFile(picFile));

                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(markerView));
            }
        }
    }

    public static final String INTENT_KEY_SELECTED_BIKE = "intent_key_selected_bike";

    /**
     * A null position is ignored; the loading dialog is shown for each request, and every one of
     * the three callbacks dismisses it.
     */
    private void refreshBikes(LatLng position) {
        DebugLog.i("refreshBikes........");
        if (null == position) {
            return;
        }

        showLoadingDialog(ChooseBikeActivity.this);
        ApiClient.requestGetBikes(new Object(), position.latitude, position.longitude, 0, 0L, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, GetBikesResponse getBikesResponse) {
                dismisLoading();
                if (null != getBikesResponse && null != getBikesResponse.data) {
                    // Old bikes are cleared only when the response carries data, so a failed or
                    // empty response leaves the previous markers on the map.
                    clearBikes();
                    mBikes.addAll(getBikesResponse.data.items);
                    ChooseBikeActivity.this.configBikesMarker();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
                dismisLoading();
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String message) {
                dismisLoading();
            }
        });
    }

    /**
     * Receives location events from EventBus by this method name; only error code 0 counts as a
     * usable fix, which updates the stored point and the marker but does not fetch bikes.
     */
    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation aMapLocation = event.aMapLocation;
        if (null != aMapLocation) {
            if (0 == aMapLocation.getErrorCode()) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                mMyLocationPoint = LatLngAddress.newInstance(latLng, aMapLocation.getAddress(), getString(R.string.mylocation));
                configMyLocationMarker(latLng);
                sensorHelper.setCurrentMarker(mMyLocationMarker);
            }
        }
    }

}
