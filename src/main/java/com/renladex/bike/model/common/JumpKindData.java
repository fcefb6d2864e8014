/*
 * Describes a tap action that can pass between Android components as a Parcelable or be
 * serialized. getProcessedUrl decorates url through the application object. equals and hashCode
 * compare every field except parameters, so two items that differ only in parameters count as
 * equal.
 */
package com.renladex.bike.model.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;

import java.io.Serializable;

/**
 * What an ad or message does when tapped: a Link opens url in a web page, an Internal jump opens
 * target. It also carries the ad's image and how often it may be shown (0 means no limit).
 */
public class JumpKindData implements Parcelable, Serializable {
    public boolean authorizedOnly;
    public boolean header;
    public String title;
    public String url;
    public String target;
    public InternalTargetParameters parameters;
    public String imageUrl;
    public int showQuantity;
    public int dailyShowQuantity;

    /**
     * Leaves every field at its default: false, null or 0.
     */
    public JumpKindData() {
    }

    /**
     * The url as received, without the extras that getProcessedUrl appends.
     */
    public String getRawUrl() {
        return url;
    }

    /**
     * The link with the session and the app's parameters appended.
     */
    public String getProcessedUrl() {
        // A null or empty url is returned as it is and is never passed to appendExtraParams.
        return TextUtils.isEmpty(url) ? url : MainApplication.getApplication().appendExtraParams(url);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JumpKindData that = (JumpKindData) o;
        return authorizedOnly == that.authorizedOnly && header == that.header
                && showQuantity == that.showQuantity && dailyShowQuantity == that.dailyShowQuantity
                && ObjectsCompat.equals(title, that.title) && ObjectsCompat.equals(url, that.url)
                && ObjectsCompat.equals(target, that.target) && ObjectsCompat.equals(imageUrl, that.imageUrl);
    }

    /**
     * Hashes the same fields that equals compares, so equal objects always have equal hashes.
     */
    @Override public int hashCode() {
        return ObjectsCompat.hash(authorizedOnly, header, title, url, target, imageUrl, showQuantity, dailyShowQuantity);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each boolean comes back
     * from one byte, and any non-zero byte means true.
     */
    protected JumpKindData(Parcel in) {
        authorizedOnly = in.readByte() != 0;
        header = in.readByte() != 0;
        title = in.readString();
        url = in.readString();
        target = in.readString();
        // Uses InternalTargetParameters' class loader so the nested object can be resolved. A null
        // written by writeParcelable reads back as null.
        parameters = in.readParcelable(InternalTargetParameters.class.getClassLoader());
        imageUrl = in.readString();
        showQuantity = in.readInt();
        dailyShowQuantity = in.readInt();
    }

    /**
     * This order is the parcel format. Changing it without changing the Parcel constructor shifts,
     * and so corrupts, every later field.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (authorizedOnly ? 1 : 0));
        dest.writeByte((byte) (header ? 1 : 0));
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(target);
        dest.writeParcelable(parameters, flags);
        dest.writeString(imageUrl);
        dest.writeInt(showQuantity);
        dest.writeInt(dailyShowQuantity);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<JumpKindData> CREATOR = new Creator<JumpKindData>() {
        @Override public JumpKindData createFromParcel(Parcel in) {
            return new JumpKindData(in);
        }

        @Override public JumpKindData[] newArray(int size) {
            return new JumpKindData[size];
        }
    };
}
