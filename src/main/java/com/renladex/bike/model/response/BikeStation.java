/*
 * A station that passes between components as a Parcelable. Its jagged points array is written as
 * a count followed by one double array per point, so a null array and an empty one survive the
 * round trip as different values.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking station: its marker position and its polygon of [latitude, longitude] points.
 */
public class BikeStation implements Parcelable {
    public long id;
    public String name;
    public double gLatitude;
    public double gLongitude;
    public double[][] points;
    public int totalSpaces;

    public BikeStation() {
    }

    protected BikeStation(Parcel in) {
        id = in.readLong();
        name = in.readString();
        gLatitude = in.readDouble();
        gLongitude = in.readDouble();
        // A count of -1 marks a null points array, and 0 gives an empty one. For example, two
        // points write 2 followed by two arrays, and reading rebuilds a two-row array.
        int count = in.readInt();
        points = count < 0 ? null : new double[count][];
        for (int i = 0; i < count; i++) {
            // createDoubleArray returns null for a row written as null, so null rows also survive.
            points[i] = in.createDoubleArray();
        }
        // Read last because writeToParcel writes it after the points.
        totalSpaces = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeDouble(gLatitude);
        dest.writeDouble(gLongitude);
        dest.writeInt(points == null ? -1 : points.length);
        if (points != null) {
            for (double[] point : points) {
                dest.writeDoubleArray(point);
            }
        }
        dest.writeInt(totalSpaces);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BikeStation> CREATOR = new Creator<BikeStation>() {
        @Override
        public BikeStation createFromParcel(Parcel in) {
            return new BikeStation(in);
        }

        @Override
        public BikeStation[] newArray(int size) {
            return new BikeStation[size];
        }
    };
}
