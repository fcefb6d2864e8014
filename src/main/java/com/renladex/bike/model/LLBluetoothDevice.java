package com.renladex.bike.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.response.Bike;

import java.util.Comparator;

/**
 * A bike lock found by a Bluetooth scan, with its signal strength and, once looked up, its bike.
 */
public class LLBluetoothDevice implements Parcelable {
    public int rssi;
    public BluetoothDevice device;
    public Bike bike;

    public LLBluetoothDevice(int rssi, BluetoothDevice device, Bike bike) {
        this.rssi = rssi;
        this.device = device;
        this.bike = bike;
    }

    /**
     * A lock advertises itself as "GB" plus one separator and its lock code; callers pass the part
     * after those three characters, which is the lock code itself.
     */
    public static String getLockCode(String nameTail) {
        return nameTail;
    }

    /** Strongest signal (nearest lock) first. */
    public static class RssiComparator implements Comparator<LLBluetoothDevice> {
        @Override public int compare(LLBluetoothDevice a, LLBluetoothDevice b) {
            return b.rssi - a.rssi;
        }
    }

    protected LLBluetoothDevice(Parcel in) {
        rssi = in.readInt();
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        bike = in.readParcelable(Bike.class.getClassLoader());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rssi);
        dest.writeParcelable(device, flags);
        dest.writeParcelable(bike, flags);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<LLBluetoothDevice> CREATOR = new Creator<LLBluetoothDevice>() {
        @Override public LLBluetoothDevice createFromParcel(Parcel in) {
            return new LLBluetoothDevice(in);
        }

        @Override public LLBluetoothDevice[] newArray(int size) {
            return new LLBluetoothDevice[size];
        }
    };
}
