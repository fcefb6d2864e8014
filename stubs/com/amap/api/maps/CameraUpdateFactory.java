// Stand-in for the AMap SDK (com.amap.api.*): camera changes, computed on the Web Mercator plane (256 px tiles, zoom 3-20).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Builds updates that the map applies at once on a Web Mercator plane of 256-pixel tiles. A bounds
 * fit takes the zoom from the base-2 log of the tighter ratio of padded view size to bounds size
 * at zoom 0. For example, a span of 1/1024 of the world in 512 px gives 512/0.25 = 2048, so the
 * zoom is 11.
 */
public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(target != null ? target : c.target, Float.isNaN(zoom) ? c.zoom : clamp(zoom), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return newLatLngZoom(target, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return newLatLngZoom(null, zoom);
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, clamp(c.zoom + amount), c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /** Fits the bounds into the view less the paddings, centred in that rectangle. */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds b, final int left, final int right, final int top, final int bottom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition c, int w, int h) {
                double x1 = x(b.southwest.longitude), x2 = x(b.northeast.longitude);
                double y1 = y(b.northeast.latitude), y2 = y(b.southwest.latitude);
                if (w <= 0 || h <= 0) {
                    return new CameraPosition(new LatLng(lat((y1 + y2) / 2), lon((x1 + x2) / 2)), c.zoom, c.tilt, c.bearing);
                }
                double rw = Math.max(1, w - left - right), rh = Math.max(1, h - top - bottom);
                float zoom = clamp((float) (Math.log(Math.min(rw / ((x2 - x1) * 256), rh / ((y2 - y1) * 256))) / Math.log(2)));
                double s = 256 * Math.pow(2, zoom);
                double tx = (x1 + x2) / 2 * s - (left + rw / 2 - w / 2.0), ty = (y1 + y2) / 2 * s - (top + rh / 2 - h / 2.0);
                return new CameraPosition(new LatLng(lat(ty / s), lon(tx / s)), zoom, c.tilt, c.bearing);
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(3f, Math.min(20f, zoom));
    }

    static double x(double lon) { return (lon + 180) / 360; }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double lon(double x) { return x * 360 - 180; }

    static double lat(double y) { return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))); }
}
