/*
 * Holds a parsed version-check reply. The nested Version implements Parcelable, so it can be
 * written into a Parcel and read back out.
 */
package com.renladex.bike.api.volleyresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.bratarel.loginlib.model.response.ResponseModel;

public class VersionResponse extends ResponseModel {
    public Version data;

    public static class Version implements Parcelable {
        /** version name, e.g. "2.26.0" */
        public String code;
        /** APK download URL */
        public String url;
        public String description;
        public boolean isMandatory;

        public Version() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mixes up the fields.
         */
        protected Version(Parcel in) {
            code = in.readString();
            url = in.readString();
            description = in.readString();
            isMandatory = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(url);
            dest.writeString(description);
            // The flag is stored as a single byte, 1 for true and 0 for false, and is read back by
            // comparing it with 0.
            dest.writeByte((byte) (isMandatory ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this creator to rebuild Version objects and arrays from a Parcel.
         */
        public static final Creator<Version> CREATOR = new Creator<Version>() {
            @Override
            public Version createFromParcel(Parcel in) {
                return new Version(in);
            }

            @Override
            public Version[] newArray(int size) {
                return new Version[size];
            }
        };
    }
}
