// Stand-in for the AMap SDK (com.amap.api.*): the smallest latitude/longitude box around some points.
package com.amap.api.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        return p != null && p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    public LatLngBounds including(LatLng p) {
        return new Builder().include(southwest).include(northeast).include(p).build();
    }

    public static final class Builder {
        private double south = Double.NaN, west, north, east;

        public Builder include(LatLng p) {
            if (p == null) return this;
            if (Double.isNaN(south)) {
                south = north = p.latitude;
                west = east = p.longitude;
            } else {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                west = Math.min(west, p.longitude);
                east = Math.max(east, p.longitude);
            }
            return this;
        }

        /** Null when no point was included (callers check for it). */
        public LatLngBounds build() {
            if (Double.isNaN(south)) return null;
            return new LatLngBounds(new LatLng(south, west, false), new LatLng(north, east, false));
        }
    }
}
