/*
 * Base class for a map controller. A subclass receives the host's lifecycle calls, supplies the
 * map centre, fetches bikes near a point and draws them. requestBikesAroundMapCenter links the
 * centre to the fetch, and setNearbyBikes links the fetched list to the drawing.
 */
package com.renladex.bike.map;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.model.response.Bike;

import java.util.List;

/**
 * The map of a flavour: gets the host's lifecycle, loads and shows the bikes near a point.
 */
public abstract class MapViewController {

    protected final Context mContext;

    public MapViewController(@NonNull Context context) {
        mContext = context;
    }

    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    public abstract void onLowMemory();

    public abstract void onDestroy();

    /**
     * requestBikesAroundMapCenter calls this with the map centre's latitude and longitude.
     */
    public abstract void requestNearbyBikes(double latitude, double longitude);

    /**
     * Latitude then longitude; null when the map has no centre.
     */
    @Nullable
    protected abstract Pair<Double, Double> getMapCenterLatLng();

    protected abstract void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean visible);

    public void requestBikesAroundMapCenter() {
        Pair<Double, Double> center = getMapCenterLatLng();
        // When there is no centre, no request is made.
        if (center != null) {
            requestNearbyBikes(center.first, center.second);
        }
    }

    public void setNearbyBikes(@NonNull List<Bike> bikes) {
        // This always passes visible = true; hiding the bikes needs a subclass to call
        // refreshNearbyBikeDisplay directly.
        refreshNearbyBikeDisplay(bikes, true);
    }
}
