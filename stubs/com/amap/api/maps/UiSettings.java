// Stand-in for the AMap SDK (com.amap.api.*): on-screen controls and gestures, which the stand-in does not draw.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {}
    public void setTiltGesturesEnabled(boolean enabled) {}
    public void setRotateGesturesEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
    public void setGestureScaleByMapCenter(boolean enabled) {}
    public void setCompassEnabled(boolean enabled) {}
}
