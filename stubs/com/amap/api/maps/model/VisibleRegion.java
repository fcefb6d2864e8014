// Stand-in for the AMap SDK (com.amap.api.*): the part of the map on screen.
package com.amap.api.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
