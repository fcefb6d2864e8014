// Stand-in for the AMap SDK (com.amap.api.*): the riding routes found.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RideRouteResult extends RouteResult {
    private final List<RidePath> paths;

    RideRouteResult(LatLonPoint start, LatLonPoint target, RidePath path) {
        super(start, target);
        paths = Collections.singletonList(path);
    }

    public List<RidePath> getPaths() { return paths; }
}
