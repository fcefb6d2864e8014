// Stand-in for the AMap SDK (com.amap.api.*). There are no route servers: a walk or ride route is the
// straight path between its two points, one step, with the great-circle distance and a time from a steady
// speed (walking 1.25 m/s, riding 4.2 m/s). Asynchronous results arrive on the main looper with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * The mode is ignored in this stub, while the AMap SDK uses it to choose how the walking
         * route is computed.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class RideRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * The mode is ignored here as well; every ride is the same straight path at a fixed speed.
         */
        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
        FromAndTo ft = query.fromAndTo;
        return new WalkRouteResult(ft.from, ft.to, new WalkPath(ft.from, ft.to, distance(ft), 1.25f));
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                WalkRouteResult result = calculateWalkRoute(query);
                if (listener != null) listener.onWalkRouteSearched(result, 1000);
            } catch (AMapException ignored) {
            }
        });
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery query) throws AMapException {
        FromAndTo ft = query.fromAndTo;
        return new RideRouteResult(ft.from, ft.to, new RidePath(distance(ft), 4.2f));
    }

    private static float distance(FromAndTo ft) {
        return AMapUtils.calculateLineDistance(new LatLng(ft.from.getLatitude(), ft.from.getLongitude()),
                new LatLng(ft.to.getLatitude(), ft.to.getLongitude()));
    }
}
