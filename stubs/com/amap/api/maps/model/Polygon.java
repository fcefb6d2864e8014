// Stand-in for the AMap SDK (com.amap.api.*): a polygon the app put on the map; it stays readable through AMap.getPolygons() until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Polygon {
    private final AMap map;
    private final PolygonOptions o;

    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        this.o = options;
    }

    public List<LatLng> getPoints() { return o.points; }
    public void setFillColor(int v) { o.fillColor = v; }
    public boolean isVisible() { return o.visible; }
    public void setVisible(boolean v) { o.visible = v; }
    public void remove() { map.getPolygons().remove(this); }

    /** Even-odd ray casting on latitude/longitude. */
    public boolean contains(LatLng p) {
        boolean in = false;
        List<LatLng> pts = o.points;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            LatLng a = pts.get(i), b = pts.get(j);
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
                    && p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }
}
