/*
 * Gets a single location fix from the platform LocationManager and publishes it as a
 * LocationUpdateEvent on EventBus. getCurrentLocation requests coarse-location permission with
 * request code 3 when needed, and otherwise calls handleTask. handleTask creates the shared
 * manager and listener once, then subscribes to GPS, to network when GPS is off, or posts
 * defaultLocation when neither is enabled. postLocation publishes the event and then unsubscribes
 * the listener, so one registration yields one event.
 */
package com.renladex.bike.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.bratarel.loginlib.util.PermissionUtil;

import de.greenrobot.event.EventBus;

public class LocationService {

    /**
     * Zero time and distance ask for updates as often as the provider gives them; because the
     * listener is removed after the first event, this acts as a one-shot request.
     */
    private static final int MIN_TIME_SPAN = 0;
    /**
     * Fallback coordinates published whenever no real fix can be requested.
     */
    private static final double DEAULT_LOC_LATITUDE = 31.214509;
    private static final double DEAULT_LOC_LONGTITUDE = 121.558057;
    private static final float MIN_DISTANCE = 0f;
    /**
     * Shared by all callers and created lazily, so every request reuses one listener, which
     * postLocation removes.
     */
    private static LocationManager locationManager = null;
    private static LocationListener locationListener = null;
    /**
     * Static, but only set when an instance is constructed; every fallback post uses this value.
     */
    private static Location defaultLocation;

    public static class LocationUpdateEvent {
        public Location location;

        public LocationUpdateEvent(Location location) {
            this.location = location;
        }
    }


    public LocationService() {
        defaultLocation = new Location(LocationManager.NETWORK_PROVIDER);
        defaultLocation.setLongitude(DEAULT_LOC_LONGTITUDE);
        defaultLocation.setLatitude(DEAULT_LOC_LATITUDE);
    }

    public static void getCurrentLocation(Activity context) {

        if (PermissionUtil.shouldCheckSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            PermissionUtil.requestPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, 3);
        } else {
            handleTask(context);
        }

    }

    public static void handleTask(final Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    postLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        case LocationProvider.AVAILABLE:
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                    // Disabling the provider while waiting ends the request with the fallback
                    // location, which also removes the listener.
                    postLocation(defaultLocation);
                }
            };
        }

        Location lastKnownLocation = null;
        try {
            if (lastKnownLocation != null) {

                postLocation(lastKnownLocation);

            } else {
                // GPS is preferred; the network provider is used only when GPS is disabled.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_SPAN,
                            MIN_DISTANCE,
                            locationListener);
                } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_SPAN,
                            MIN_DISTANCE,
                            locationListener);
                } else {

                    postLocation(defaultLocation);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            postLocation(defaultLocation);
        }


    }

    private static void postLocation(Location location) {
        Bundle bundle = new Bundle();

        EventBus.getDefault().post(new LocationUpdateEvent(location));

        try {
            // Unsubscribing after the post makes each request deliver one fix; a later handleTask
            // call registers the listener again.
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
