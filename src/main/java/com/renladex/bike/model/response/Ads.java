/*
 * One ad entry returned by the server: identifiers, a jump target, position, sort order and an
 * availability window. It implements Parcelable so it can travel in a Parcel. It defines value
 * equality over all eight fields, with a matching hashCode.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.common.JumpKindData;

import org.joda.time.DateTime;

public class Ads implements Parcelable {
    public String id;
    public String kind;
    public JumpKindData data;
    public String position;
    public String code;
    public int sortIndex;
    public DateTime availableFrom;
    public DateTime availableTo;

    public Ads() {
    }

    /**
     * Compares every field and treats two nulls as equal. Any field added here must also be added
     * to hashCode, so that equal objects keep equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Ads ads = (Ads) o;

        if (sortIndex != ads.sortIndex) return false;
        if (id != null ? !id.equals(ads.id) : ads.id != null) return false;
        if (kind != null ? !kind.equals(ads.kind) : ads.kind != null) return false;
        if (data != null ? !data.equals(ads.data) : ads.data != null) return false;
        if (position != null ? !position.equals(ads.position) : ads.position != null) return false;
        if (availableFrom != null ? !availableFrom.equals(ads.availableFrom) : ads.availableFrom != null)
            return false;
        if (availableTo != null ? !availableTo.equals(ads.availableTo) : ads.availableTo != null)
            return false;
        return code != null ? code.equals(ads.code) : ads.code == null;

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination; a null field contributes 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + sortIndex;
        result = 31 * result + (availableFrom != null ? availableFrom.hashCode() : 0);
        result = 31 * result + (availableTo != null ? availableTo.hashCode() : 0);
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other assigns every later field wrongly.
     */
    protected Ads(Parcel in) {
        id = in.readString();
        kind = in.readString();
        // Uses JumpKindData's class loader so the nested Parcelable class can be found when it is
        // read back.
        data = in.readParcelable(JumpKindData.class.getClassLoader());
        position = in.readString();
        code = in.readString();
        sortIndex = in.readInt();
        // Joda DateTime is Serializable, so both bounds go through Java serialization; a null that
        // was written comes back as null.
        availableFrom = (DateTime) in.readSerializable();
        availableTo = (DateTime) in.readSerializable();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(kind);
        dest.writeParcelable(data, flags);
        dest.writeString(position);
        dest.writeString(code);
        dest.writeInt(sortIndex);
        dest.writeSerializable(availableFrom);
        dest.writeSerializable(availableTo);
    }

    /**
     * Required by Parcelable: the platform looks up this static field to rebuild Ads objects and
     * arrays.
     */
    public static final Parcelable.Creator<Ads> CREATOR = new Parcelable.Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel in) {
            return new Ads(in);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };
}
