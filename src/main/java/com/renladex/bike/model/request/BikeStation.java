/*
 * Query body for stations around a coordinate, optionally filtered by kind and by franchisee id.
 */
package com.renladex.bike.model.request;

import android.text.TextUtils;

import com.bratarel.loginlib.model.request.RequestModel;

public class BikeStation implements RequestModel {
    public double latitude;

    public double longitude;

    public String kind;

    public long franchiseeId;

    public static BikeStation newInstance(double latitude, double longitude, String kinds) {
        BikeStation bikeStation = new BikeStation();
        bikeStation.latitude = latitude;
        bikeStation.longitude = longitude;
        // TextUtils.isEmpty is true for null and for zero-length input, so in either case kind
        // stays null rather than being set.
        if (!TextUtils.isEmpty(kinds)) {
            bikeStation.kind = kinds;
        }
        return bikeStation;
    }

    public static BikeStation newInstance(double latitude, double longitude, String kinds, long franchiseeId) {
        BikeStation bikeStation = new BikeStation();
        bikeStation.latitude = latitude;
        bikeStation.longitude = longitude;
        if (!TextUtils.isEmpty(kinds)) {
            bikeStation.kind = kinds;
        }
        // The three-argument factory skips this, leaving franchiseeId at 0.
        bikeStation.franchiseeId = franchiseeId;
        return bikeStation;
    }
}
