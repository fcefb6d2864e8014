// Stand-in for the AMap SDK (com.amap.api.*): converts the camera and view size into the visible area.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Computes only the visible region, ignoring tilt and bearing, while the SDK's Projection also
 * converts between screen points and coordinates.
 */
public class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double s = 256 * Math.pow(2, camera.zoom);
        double x = CameraUpdateFactory.x(camera.target.longitude), y = CameraUpdateFactory.y(camera.target.latitude);
        double dx = width / 2.0 / s, dy = height / 2.0 / s;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(CameraUpdateFactory.lat(y + dy), CameraUpdateFactory.lon(x - dx), false),
                new LatLng(CameraUpdateFactory.lat(y - dy), CameraUpdateFactory.lon(x + dx), false)));
    }
}
