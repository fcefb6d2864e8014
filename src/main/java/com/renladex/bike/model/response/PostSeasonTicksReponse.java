/*
 * The purchase result wraps a Data object that is Parcelable, so it can travel in a Bundle.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

/**
 * Result of buying a season ticket.
 */
public class PostSeasonTicksReponse extends ResponseModel {
    public Data data;

    public static class Data implements Parcelable {
        public int bonusPoints;
        public double period;
        public double amount;
        public DateTime expiry;
        public boolean isFreeForegift;

        public Data() {
        }

        /**
         * Reads in writeToParcel's order: one int, two doubles, the serialized expiry, then one
         * byte for isFreeForegift.
         */
        protected Data(Parcel in) {
            bonusPoints = in.readInt();
            period = in.readDouble();
            amount = in.readDouble();
            // expiry goes through Java serialization because Joda DateTime is Serializable but not
            // Parcelable. A null expiry reads back as null.
            expiry = (DateTime) in.readSerializable();
            isFreeForegift = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bonusPoints);
            dest.writeDouble(period);
            dest.writeDouble(amount);
            dest.writeSerializable(expiry);
            dest.writeByte((byte) (isFreeForegift ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
