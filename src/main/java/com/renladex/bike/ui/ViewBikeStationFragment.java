/*
 * Shows a map centred on the user's location with markers for nearby bikes, and turns a tap on a
 * bike marker into a ViewBikeStationEvent on EventBus. init starts from the location MainActivity
 * already holds, drawing the user's marker and loading bikes around it. After that,
 * TheMapEventListener reloads bikes when the camera settles more than 500 m from its previous
 * resting place, while AMapLocationChangedEvent only moves the user's marker. mBikes and
 * mBikeMarkers hold the current bikes and their markers and are replaced together on each
 * successful load. The TextureMapView lifecycle is forwarded from the fragment callbacks, and
 * EventBus is registered in afterViews and unregistered in onDestroyView.
 */
package com.renladex.bike.ui;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.event.ViewBikeStationEvent;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.dialog.StationDescriptionDialog;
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
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ViewBikeStationFragment extends BaseFragment {

    public static String TAG = ViewBikeStationFragment.class.getName();
    public static ViewBikeStationFragment instance() {
        return new ViewBikeStationFragment();
    }
    private TextureMapView mapView;
    private TextView tvWhyChooseBike;


    private AMap map;
    private AMapSensorEventHelper sensorHelper;

    private Marker mMyLocationMarker;
    /**
     * Public last known position: copied from MainActivity in init, then replaced by each
     * successful location event.
     */
    public LatLngAddress mMyLocationPoint;
    /**
     * One listener instance serves both camera and marker callbacks, so its lastCameraPosition
     * carries over from one camera move to the next.
     */
    private TheMapEventListener mapEventListener = new TheMapEventListener();
    /**
     * Bikes from the last successful load, alongside the markers drawn for them; clearBikes
     * empties both lists.
     */
    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override protected int layoutId() {
        return R.layout.activity_choose_bike;
    }

    @Override
    protected void afterViews() {
        EventBus.getDefault().register(this);
        mapView = (TextureMapView) findViewById(R.id.mapView);
        tvWhyChooseBike = (TextView)findViewById(R.id.tvWhyChooseBike);
        tvWhyChooseBike.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The map view gets onCreate before init runs, because setupMap calls getMap on it.
        mapView.onCreate(null);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // sensorHelper exists only after setupMap. On resume it listens again and is re-attached
        // to the user's marker, which onPause detached.
        if (sensorHelper != null) {
            sensorHelper.registerSensorListener();
            sensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (sensorHelper != null) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        setupMap();
        // init reads MainActivity.getInstance() directly. If that activity has no location yet,
        // the user's marker waits for a location event, and bikes wait for a camera move of more
        // than 500 m.
        mMyLocationPoint = MainActivity.getInstance().mMyLocationPoint;
        if(mMyLocationPoint != null){
            configMyLocationMarker(mMyLocationPoint.getLatLng());
            sensorHelper.setCurrentMarker(mMyLocationMarker);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17));
            refreshBikes(mMyLocationPoint.getLatLng());
        }
        // throttleFirst keeps the first tap and ignores further taps for 800 ms, so rapid taps
        // open one dialog.
        RxView.clicks(tvWhyChooseBike)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    final String message = getString(R.string.station_description_content);
                    StationDescriptionDialog.Params params = StationDescriptionDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setShowClose(true)
                            .setTitle(R.string.station_description_title)
                            .setMessage(message)
                            .setImageId(R.drawable.bg_station_description, null)
                            .setOkButton(R.string.i_konw, null)
                            .build();
                    StationDescriptionDialog.show(getContext(), params);
                });
    }

    private void setupMap() {
        // The map settings and listeners are applied once per fragment view; onDestroyView clears
        // the map so that a new view gets them too.
        if (map == null) {
            map = mapView.getMap();

            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setGestureScaleByMapCenter(true);

            sensorHelper = new AMapSensorEventHelper(getContext());
            sensorHelper.registerSensorListener();
            map.setOnCameraChangeListener(mapEventListener);
            map.setOnMarkerClickListener(mapEventListener);
        }
    }

    /**
     * lastCameraPosition is the previous settled camera, not the position of the last load, so
     * distance is measured between consecutive stops: two pans of 300 m each never reach 500 and
     * never reload.
     */
    private final class TheMapEventListener implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

        private CameraPosition lastCameraPosition;

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng latLng = cameraPosition.target;
            float distance = 0;
            // The first settle after creation only records the position, since distance stays 0
            // when there is no earlier one.
            if (lastCameraPosition != null) {
                distance = AMapUtils.calculateLineDistance(latLng, lastCameraPosition.target);
            }
            lastCameraPosition = cameraPosition;
            if (distance > 500) {
                refreshBikes(latLng);
            }
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true marks the click as handled, so a tap on the user's own marker does
            // nothing.
            if (marker.equals(mMyLocationMarker)){
                return true;
            }

            // Matching works only on markers of the current load, because clearBikes empties
            // mBikeMarkers; markers not in the list return false and get the map's default
            // handling.
            if (mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
                return true;
            }
            return false;
        }

        private void onBikeMarkerClicked(Marker marker) {
            if (marker == null) {
                return;
            }
            // The Bike was attached with setObject in createBikeMarker; a null object only shows a
            // toast.
            Bike b = (Bike) marker.getObject();
            if (b == null) {
                ToastUtil.showToast("bike 为空");
                return;
            }
            EventBus.getDefault().post(ViewBikeStationEvent.instance(b));
        }
    }

    /**
     * Creates the user's marker once and afterwards only moves it; a null position does nothing.
     * The marker is centred on the point and drawn at zIndex 0, below the bike markers at 1.
     */
    private void configMyLocationMarker(LatLng myLatlng) {
        if (myLatlng != null) {
            if (mMyLocationMarker != null) {
                mMyLocationMarker.setPosition(myLatlng);
            } else {
                int offsetH = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                        .anchor(0.5F, 0.5F).setInfoWindowOffset(0, offsetH)
                        .zIndex(0).position(myLatlng);
                mMyLocationMarker = map.addMarker(markerOption);
            }
        }
    }

    private void configBikesMarker() {
        if (!ListUtil.isEmpty(mBikes)) {
            // Walks mBikes from last to first, so mBikeMarkers ends up in the reverse order of
            // mBikes; nothing here pairs the two lists by index.
            for (int i = mBikes.size() - 1; i >= 0; i--) {
                Bike bike = mBikes.get(i);
                Marker marker = createBikeMarker(bike);
                marker.setVisible(true);
                mBikeMarkers.add(marker);
            }
        }
    }

    /**
     * Markers are removed from the map before the list is cleared; otherwise they would stay drawn
     * with no reference left to remove them.
     */
    private void clearBikes() {
        if (!ListUtil.isEmpty(mBikes)) {
            mBikes.clear();
        }
        if (!ListUtil.isEmpty(mBikeMarkers)) {
          for (Marker reservePointMarker : mBikeMarkers) {
            reservePointMarker.remove();
          }
            mBikeMarkers.clear();
        }
    }

    private Marker createBikeMarker(Bike b) {
        int icon;
        // Kind 2 uses the map_marker_bike_bluetooth drawable; every other kind, including unknown
        // ones, uses the normal drawable.
        if(2 == b.kind) {
            icon = R.drawable.map_marker_bike_bluetooth;
        }else {
            icon = R.drawable.map_marker_bike_normal;
        }
        MarkerOptions markerOption = new MarkerOptions().icon(
          BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon)))
          .position(new LatLng(b.latitude, b.longitude)).zIndex(1.f);

        Marker marker = map.addMarker(markerOption);
        marker.setObject(b);
        // A bike with an icon name starts loadIcon and then tries the local file at once; if the
        // file is not there yet, the default drawable stays, and nothing here tries again.
        if(!TextUtils.isEmpty(b.icon)) { // 加载图标
            BikeIconManager.getIns().loadIcon(b.icon);
            showBikeMarkerIcon(b, marker);
        }
        return marker;
    }

    private void showBikeMarkerIcon(Bike b, Marker marker) {
        // An empty local path or a missing file leaves the marker unchanged; otherwise the image
        // is drawn into a 35 dp square ImageView, stretched to fit, and used as the marker icon.
        String localPath = BikeIconManager.getIns().getLocalPath(b.icon);
        if(!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if(!file.exists()) {
                DebugLog.i("bike icon local file not exists");
                return;
            }
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(
              DimenUtil.dpToPx(getContext(), 35), DimenUtil.dpToPx(getContext(),35)));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageURI(Uri.fromFile(file));

            marker.setIcon(BitmapDescriptorFactory.fromView(iv));
        }
    }

    private void refreshBikes(LatLng latLng) {
      DebugLog.i("refreshBikes........");
        // A null position does nothing, not even the loading dialog; each of the three callbacks
        // closes the dialog.
        if (latLng != null) {
            showLoadingDialog(getContext());
          ApiClient.requestGetBikes(new Object(),
            latLng.latitude, latLng.longitude, 0, 0L, new ApiCallback<GetBikesResponse>() {
            @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable error, String responseString) {
              dismisLoading();
            }

            @Override public void onApiStatusCode(int code, Map<String, String> headers, String errorMessage) {
              dismisLoading();
            }

            @Override public void onSuccess(Map<String, String> headers, GetBikesResponse r) {
              dismisLoading();
              // Old markers are cleared only on a successful, non-empty response that arrives while
              // the fragment's view and map are up. A failure leaves the previous bikes on the map.
              if (r != null && r.data != null && getView() != null) {
                clearBikes();
                mBikes.addAll(r.data.items);
                configBikesMarker();
              }
            }
          });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        map = null;
        // The unregister pairs with the register in afterViews, so location events stop reaching a
        // fragment whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation aMapLocation = event.aMapLocation;
        // Only fixes with error code 0 are used. The new point replaces mMyLocationPoint and moves
        // or creates the marker, but neither the camera nor the bike list changes.
        if (aMapLocation != null
                && aMapLocation.getErrorCode() == 0) {
            LatLng latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            mMyLocationPoint = LatLngAddress.newInstance(latlng, aMapLocation.getAddress(), getString(R.string.mylocation));
            configMyLocationMarker(latlng);
            // The sensor helper is pointed at the marker again because configMyLocationMarker may
            // have just created it.
            sensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }
}
