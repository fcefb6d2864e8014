// Stand-in for the AMap SDK (com.amap.api.*): a circle the app put on the map; it stays readable through AMap.getCircles() until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;

public final class Circle {
    private final AMap map;
    private final CircleOptions o;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.o = options;
    }

    public LatLng getCenter() { return o.center; }
    public void setCenter(LatLng v) { o.center = v; }
    public double getRadius() { return o.radius; }
    public void setRadius(double v) { o.radius = v; }
    public boolean isVisible() { return o.visible; }
    public void setVisible(boolean v) { o.visible = v; }
    public void remove() { map.getCircles().remove(this); }

    public boolean contains(LatLng p) {
        return o.center != null && p != null && AMapUtils.calculateLineDistance(o.center, p) <= o.radius;
    }
}
