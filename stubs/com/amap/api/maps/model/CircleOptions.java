// Stand-in for the AMap SDK (com.amap.api.*): settings for a new circle (radius in metres).
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10, zIndex;
    int strokeColor = 0xff000000, fillColor;
    boolean visible = true;

    public CircleOptions center(LatLng v) { center = v; return this; }
    public CircleOptions radius(double v) { radius = v; return this; }
    public CircleOptions strokeWidth(float v) { strokeWidth = v; return this; }
    public CircleOptions strokeColor(int v) { strokeColor = v; return this; }
    public CircleOptions fillColor(int v) { fillColor = v; return this; }
    public CircleOptions zIndex(float v) { zIndex = v; return this; }
    public CircleOptions visible(boolean v) { visible = v; return this; }
}
