// Stand-in for the AMap SDK (com.amap.api.*): a found district.
package com.amap.api.services.district;

public class DistrictItem {
    private final String[] boundary;

    DistrictItem(String[] boundary) {
        this.boundary = boundary;
    }

    /** Polygons, each "lon,lat;lon,lat;...". */
    public String[] districtBoundary() { return boundary; }
}
