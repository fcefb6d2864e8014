// Stand-in for the AMap SDK (com.amap.api.*): settings for a new polygon.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    float strokeWidth = 10, zIndex;
    int strokeColor = 0xff000000, fillColor = 0xff000000;
    boolean visible = true;

    public PolygonOptions add(LatLng... v) { for (LatLng p : v) points.add(p); return this; }
    public PolygonOptions addAll(Iterable<LatLng> v) { for (LatLng p : v) points.add(p); return this; }
    public PolygonOptions strokeWidth(float v) { strokeWidth = v; return this; }
    public PolygonOptions strokeColor(int v) { strokeColor = v; return this; }
    public PolygonOptions fillColor(int v) { fillColor = v; return this; }
    public PolygonOptions zIndex(float v) { zIndex = v; return this; }
    public PolygonOptions visible(boolean v) { visible = v; return this; }
}
