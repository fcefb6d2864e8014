/*
 * A walk route overlay that adds zoomToSpan, which animates the camera so every point of the route
 * fits on the screen.
 */
package com.renladex.bike.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * The walk route to a bike station, which can also move the camera to show the whole route.
 */
public class BikeStationWalkRouteOverlay extends WalkRouteOverlay {

    public BikeStationWalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, map, path, start, end);
    }

    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The constructor always adds the start and end points to mPoints, so the bounds are never
        // built from an empty set.
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        // This is 40 dp in pixels, kept as a margin around the route; for example, it is 120 px at
        // density 3.0.
        int padding = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }
}
