// Stand-in for the AMap SDK (com.amap.api.*): a marker the app put on the map; it stays readable through AMap.getMarkers() until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private final MarkerOptions o;
    private Object object;
    private boolean clickable = true, infoWindowShown;
    private float rotateAngle;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.o = options;
    }

    public LatLng getPosition() { return o.position; }
    public void setPosition(LatLng v) { o.position = v; }
    public String getTitle() { return o.title; }
    public void setIcon(BitmapDescriptor v) { o.icon = v; }
    public boolean isVisible() { return o.visible; }
    public void setVisible(boolean v) { o.visible = v; }
    public boolean isDraggable() { return o.draggable; }
    public void setDraggable(boolean v) { o.draggable = v; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean v) { clickable = v; }
    public Object getObject() { return object; }
    public void setObject(Object v) { object = v; }
    /**
     * The angle is only stored here and nothing reads it, unlike the AMap SDK, where it turns the
     * marker's icon on the map.
     */
    public void setRotateAngle(float v) { rotateAngle = v; }

    /** Renders the info window through the map's InfoWindowAdapter. */
    public void showInfoWindow() {
        infoWindowShown = true;
        map.getInfoWindow(this);
    }

    public void hideInfoWindow() { infoWindowShown = false; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() {
        infoWindowShown = false;
        map.getMarkers().remove(this);
    }

    public void destroy() { remove(); }
}
