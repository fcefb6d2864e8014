/*
 * A bike as the app sees it: identity, Bluetooth MAC address, lock data, position, battery,
 * appearance and franchisee. It implements Parcelable, with extra-key constants for passing either
 * the whole object or just its id or code. Equality and the lock and reward helpers read its
 * fields directly.
 */
package com.renladex.bike.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.renladex.bike.model.enums.LockStatus;

public class Bike implements Parcelable {

    /**
     * Extra keys: the first is for a whole parceled Bike, the others for passing only the id or
     * the code.
     */
    public final static String INTENT_KEY_PARCELABLE_BIKE = "parcelable_bike";
    public final static String INTENT_KEY_BIKE_ID = "bike_id";
    public final static String INTENT_KEY_BIKE_CODE = "bike_code";

    public String id;

    /**
     * 5位单车编号接口的code
     */
    public String code;

    /**
     * 手机蓝牙开锁 mac address
     */
    public String macAddress;

    //单车header
    public String photoId;

    //单车header
    public String photoUrl;

    //单车comment
    public String comments;

    //是否已收藏
    public boolean likedByMe;

    //单车经纬度
    public double latitude;
    public double longitude;

    //电量
    public int battery;

    public String lockCode;

    //是否成功上锁
    public boolean isLocked;

    public LockStatus lockStatus;

    //单车颜色
    public String icon;

    //单车探测半径
    public int kind;

    //修改为锁定状态的是否是新版本 机械锁或维修
    public boolean isNewLockStatus;

    //单车是否故障
    public boolean isFaulty;

    //单车电池锁状态 0-在车端可用、1-后台可用、2-不可用
    public int powerBattery;

    //单车最近骑行的买赠标识 不为空则表示买赠的车
    public long rewardingRidingId;

    public String name;
    public String color;
    public String colorIcon;

    public long franchiseeId;

    public Bike() {
        super();
    }

    /**
     * Reads fields in the same order writeToParcel writes them. In both methods lockCode comes
     * right after macAddress, not in declaration order. Any new field must be added at the same
     * position in both methods.
     */
    protected Bike(Parcel in) {
        id = in.readString();
        code = in.readString();
        macAddress = in.readString();
        lockCode = in.readString();
        photoId = in.readString();
        photoUrl = in.readString();
        comments = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        likedByMe = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        battery = in.readInt();
        isLocked = in.readByte() != 0;
        // LockStatus goes through Java serialization, and a null status is read back as null.
        lockStatus = (LockStatus) in.readSerializable();
        icon = in.readString();
        kind = in.readInt();
        isNewLockStatus = in.readByte() != 0;
        isFaulty = in.readByte() != 0;
        powerBattery = in.readInt();
        rewardingRidingId = in.readLong();
        name = in.readString();
        color = in.readString();
        colorIcon = in.readString();
        franchiseeId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(macAddress);
        parcel.writeString(lockCode);
        parcel.writeString(photoId);
        parcel.writeString(photoUrl);
        parcel.writeString(comments);
        parcel.writeByte((byte) (likedByMe ? 1 : 0));
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(battery);
        parcel.writeByte((byte) (isLocked ? 1 : 0));
        parcel.writeSerializable(lockStatus);
        parcel.writeString(icon);
        parcel.writeInt(kind);
        parcel.writeByte((byte) (isNewLockStatus ? 1 : 0));
        parcel.writeByte((byte) (isFaulty ? 1 : 0));
        parcel.writeInt(powerBattery);
        parcel.writeLong(rewardingRidingId);
        parcel.writeString(name);
        parcel.writeString(color);
        parcel.writeString(colorIcon);
        parcel.writeLong(franchiseeId);
    }

    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    /**
     * Equal only to another Bike with the same id and the same isLocked field; for any other
     * argument it falls back to identity. The other bike's id must be non-null, because equals is
     * called on it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Bike) {
            Bike bike = (Bike) o;
            return (bike.isLocked == this.isLocked && bike.id.equals(this.id));
        }
        return super.equals(o);
    }

    /**
     * Derived from lockStatus alone, and Locking counts as locked. It does not read the isLocked
     * field, which is the one equals compares.
     */
    public boolean isLocked() {
        return lockStatus == LockStatus.Locked || lockStatus == LockStatus.Locking;
    }

    /**
     * A positive rewardingRidingId marks a reward bike; 0, the default, means none.
     */
    public boolean isRewardingBike() {
        return rewardingRidingId > 0;
    }

}
