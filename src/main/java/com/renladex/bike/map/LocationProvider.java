package com.renladex.bike.map;

import android.support.annotation.Nullable;
import android.util.Pair;

/**
 * The device location source of a flavour.
 */
public interface LocationProvider {

    void startLocation();

    void stopLocation();

    /**
     * Latitude then longitude, or null when there is no fix yet.
     */
    @Nullable
    Pair<Double, Double> getLastKnownLocation();
}
