// Stand-in for the AMap SDK (com.amap.api.*): a line the app put on the map; it stays readable through AMap.getPolylines() until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Polyline {
    private final AMap map;
    private final PolylineOptions o;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.o = options;
    }

    public List<LatLng> getPoints() { return o.points; }
    public boolean isVisible() { return o.visible; }
    public void setVisible(boolean v) { o.visible = v; }
    public void remove() { map.getPolylines().remove(this); }
}
