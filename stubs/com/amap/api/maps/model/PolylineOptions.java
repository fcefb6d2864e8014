// Stand-in for the AMap SDK (com.amap.api.*): settings for a new line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10, zIndex;
    int color = 0xff000000;
    boolean dottedLine, visible = true;

    public PolylineOptions add(LatLng... v) { for (LatLng p : v) points.add(p); return this; }
    public PolylineOptions addAll(Iterable<LatLng> v) { for (LatLng p : v) points.add(p); return this; }
    public PolylineOptions width(float v) { width = v; return this; }
    public PolylineOptions color(int v) { color = v; return this; }
    public PolylineOptions setDottedLine(boolean v) { dottedLine = v; return this; }
    public PolylineOptions zIndex(float v) { zIndex = v; return this; }
    public PolylineOptions visible(boolean v) { visible = v; return this; }
}
