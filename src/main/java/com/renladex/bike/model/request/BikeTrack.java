/*
 * Copies a map LatLng into plain latitude and longitude doubles, so the request carries only
 * numbers beside a long bikeId.
 */
package com.renladex.bike.model.request;

import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * One track point of the ride on the given bike.
 */
public class BikeTrack implements RequestModel {
    public long bikeId;

    public double latitude;

    public double longitude;

    /**
     * latLng must not be null. Its coordinates are copied at call time.
     */
    public static BikeTrack newInstance(long bikeId, LatLng latLng) {
        BikeTrack track = new BikeTrack();
        track.bikeId = bikeId;
        track.latitude = latLng.latitude;
        track.longitude = latLng.longitude;
        return track;
    }
}
