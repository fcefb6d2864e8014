/*
 * The constructor builds the route's point list once: the start, then each step's polyline points,
 * then the end. addToMap draws these points as one line and removeFromMap takes it off. Subclasses
 * can read mPoints, mMap and mContext.
 */
package com.renladex.bike.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route as one line from the start through every step to the end.
 */
public class WalkRouteOverlay {

    private static final int ROUTE_COLOR = 0xff2fa8f9;

    protected final Context mContext;
    protected final AMap mMap;
    protected final List<LatLng> mPoints = new ArrayList<>();
    /**
     * The line currently drawn on the map, or null when none is drawn.
     */
    private Polyline mPolyline;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mMap = map;
        mPoints.add(AMapServicesUtil.convertToLatLng(start));
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                mPoints.add(AMapServicesUtil.convertToLatLng(point));
            }
        }
        mPoints.add(AMapServicesUtil.convertToLatLng(end));
    }

    public void addToMap() {
        // Any earlier line is removed first, so repeated calls leave one line on the map rather
        // than stacked copies.
        removeFromMap();
        // This is 4 dp in pixels; for example, it is 12 px at density 3.0.
        float width = 4 * mContext.getResources().getDisplayMetrics().density;
        mPolyline = mMap.addPolyline(new PolylineOptions().addAll(mPoints).width(width).color(ROUTE_COLOR));
    }

    public void removeFromMap() {
        if (mPolyline != null) {
            mPolyline.remove();
            // Set to null so that a second removeFromMap call does nothing.
            mPolyline = null;
        }
    }
}
