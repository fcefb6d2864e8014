/*
 * Bundles a map point, an address and an optional name. Factory methods build it from raw values
 * or from a search Tip. It implements Parcelable, so it can be written to and read from a Parcel.
 */
package com.renladex.bike.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.help.Tip;

/**
 * A map point with its address and an optional display name.
 */
public class LatLngAddress implements Parcelable {

    private LatLng latLng;
    private String address;
    private String name;

    public static LatLngAddress newInstance(LatLng latLng, String address) {
        // With this form the name stays null.
        return newInstance(latLng, address, null);
    }

    public static LatLngAddress newInstance(LatLng latLng, String address, String name) {
        LatLngAddress lla = new LatLngAddress();
        lla.latLng = latLng;
        lla.address = address;
        lla.name = name;
        return lla;
    }

    public static LatLngAddress newInstance(Tip tip) {
        // Converts the Tip's point to a map LatLng and takes the Tip's address and name as they
        // are.
        return newInstance(new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude()), tip.getAddress(), tip.getName());
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order point, address, name, and CREATOR reads them back in
        // that same order.
        dest.writeParcelable(latLng, flags);
        dest.writeString(address);
        dest.writeString(name);
    }

    public static final Creator<LatLngAddress> CREATOR = new Creator<LatLngAddress>() {
        @Override
        public LatLngAddress createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the three reads happen in
            // writeToParcel's order; reordering the parameters would swap address and name.
            return newInstance(in.readParcelable(LatLng.class.getClassLoader()), in.readString(), in.readString());
        }

        @Override
        public LatLngAddress[] newArray(int size) {
            return new LatLngAddress[size];
        }
    };
}
