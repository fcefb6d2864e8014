// Stand-in for the AMap SDK (com.amap.api.*): a change of the camera, applied to the current position and the map view's size in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
