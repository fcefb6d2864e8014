/*
 * An immutable value object holding a position and a city. It is built from full data, from a
 * position plus a city name, or from a city alone.
 */
package com.renladex.bike.map;

/**
 * A position with its city name and city code; either part may be missing (0 / null).
 */
public class LocationInfo {

    private double latitude;
    private double longitude;
    private String city;
    private String cityCode;

    public LocationInfo(double latitude, double longitude, String city) {
        // With this form cityCode is null.
        this(latitude, longitude, city, null);
    }

    public LocationInfo(double latitude, double longitude, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public LocationInfo(String city, String cityCode) {
        // This is a city-only value, so latitude and longitude both become 0.
        this(0, 0, city, cityCode);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
