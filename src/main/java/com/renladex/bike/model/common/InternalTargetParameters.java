/*
 * An empty holder that is both Parcelable and Serializable, so JumpKindData can carry it through
 * parcels and serialization.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parameters of an in-app jump target. No target reads any yet, so none are kept.
 */
public class InternalTargetParameters implements Parcelable, Serializable {

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so createFromParcel must read nothing. A new field has to be written here
     * and read there in the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<InternalTargetParameters> CREATOR = new Creator<InternalTargetParameters>() {
        @Override public InternalTargetParameters createFromParcel(Parcel in) {
            return new InternalTargetParameters();
        }

        @Override public InternalTargetParameters[] newArray(int size) {
            return new InternalTargetParameters[size];
        }
    };
}
