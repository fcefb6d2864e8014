/*
 * Shows one trip of an order. launchForm passes the trip and order ids as extras. onCreate starts
 * the map and asks the API for the order with its trips included. When the reply comes, it scans
 * those trips for the one whose id matches and fills the texts and map from it. The MapView is
 * driven by hand: onCreate, onResume, onPause and onDestroy each forward to it.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

/**
 * One trip of an order: where it started and stopped on the map, its bike, times and distance.
 */
public class RouteDetailActivity extends BaseUiActivity {
    private static final String TRIPID = "TRIPID";
    private static final String ORDERID = "ORDERID";

    private MapView mapView;

    /**
     * Both ids travel as strings; onCreate reads them back under the same keys.
     */
    public static void launchForm(Context context, String tripId, String orderId) {
        Intent intent = new Intent(context, RouteDetailActivity.class);
        intent.putExtra(TRIPID, tripId);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        navigationBar.setTitleText(R.string.route_detail_title);
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive the activity's lifecycle calls, starting with onCreate and the
        // saved state, before it can draw.
        mapView.onCreate(savedInstanceState);

        com.renladex.bike.model.request.Order request = new com.renladex.bike.model.request.Order();
        request.orderId = getIntent().getStringExtra(ORDERID);
        // Trips are requested through includes, because the matching loop below reads only
        // order.trips.
        request.includes = new OrderInclude[]{OrderInclude.trips};
        String tripId = getIntent().getStringExtra(TRIPID);
        showLoadingDialog(getContext());
        ApiClient.requestGetOrder(this, request).subscribe(response -> {
            dismisLoading();
            // Only the first order of the reply is used; a missing order or trip list leaves the
            // screen with just the empty map.
            Order.Item order = ListUtil.getFirst(response.data.items);
            if (order != null && order.trips != null) {
                for (Order.Trip trip : order.trips) {
                    // Ids are compared as text, so a numeric trip id 42 matches the extra "42",
                    // and a null tripId matches nothing. Every matching trip calls showTrip.
                    if (String.valueOf(trip.id).equals(tripId)) {
                        showTrip(order, trip);
                    }
                }
            }
        }, throwable -> {
            // On failure the loading dialog closes and the error message is shown; nothing is
            // retried.
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
        });
    }

    /**
     * Fills in the bike code, start and end times, duration and distance. It then marks start and
     * stop on the map, joins them with one straight segment and centers the camera on the start at
     * zoom level 16.
     */
    private void showTrip(Order.Item order, Order.Trip trip) {
        ((TextView) findViewById(R.id.tv_bikecode)).setText(getString(R.string.route_bike_code, order.bikeCode));
        ((TextView) findViewById(R.id.tv_time)).setText(getString(R.string.order_detail_start_end,
                TimeUtil.getFormattedTime(trip.startedAt, TimeUtil.FORMAT_PATTERN_2), TimeUtil.getFormattedTime(trip.stoppedAt, TimeUtil.FORMAT_PATTERN_2)));
        ((TextView) findViewById(R.id.tv_duration)).setText(TimeUtil.formatDuration(this, trip.startedAt, trip.stoppedAt));
        ((TextView) findViewById(R.id.tv_distance)).setText(getString(R.string.route_distance, String.valueOf(trip.distance)));

        LatLng start = new LatLng(trip.startLatitude, trip.startLongitude);
        LatLng stop = new LatLng(trip.stopLatitude, trip.stopLongitude);
        AMap map = mapView.getMap();
        map.addMarker(new MarkerOptions().position(start).title(getString(R.string.route_start)));
        map.addMarker(new MarkerOptions().position(stop).title(getString(R.string.route_stop)));
        map.addPolyline(new PolylineOptions().add(start, stop));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
