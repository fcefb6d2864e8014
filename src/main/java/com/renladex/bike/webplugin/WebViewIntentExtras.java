/*
 * Carries a web page screen's settings as a Parcelable so they can travel in an Intent.
 * writeToParcel writes url, header, footerBar and title in that order, and CREATOR reads them back
 * in the same order through newInstance. The two booleans travel as ints: 1 for true, 0 for false.
 */
package com.renladex.bike.webplugin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web page screen shows: the URL, whether the navigation header and the footer bar are
 * shown, and the title (null: the page's own title).
 */
public class WebViewIntentExtras implements Parcelable {
    public String url;
    public boolean header;
    public boolean footerBar;
    public String title;

    public static WebViewIntentExtras newInstance(String url) {
        // The defaults show the header, hide the footer bar and leave the title null.
        return newInstance(url, true, false, null);
    }

    public static WebViewIntentExtras newInstance(String url, boolean header, boolean footerBar, String title) {
        WebViewIntentExtras extras = new WebViewIntentExtras();
        extras.url = url;
        extras.header = header;
        extras.footerBar = footerBar;
        extras.title = title;
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(header ? 1 : 0);
        dest.writeInt(footerBar ? 1 : 0);
        dest.writeString(title);
    }

    public static final Creator<WebViewIntentExtras> CREATOR = new Creator<WebViewIntentExtras>() {
        @Override
        public WebViewIntentExtras createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order. For
            // example, header false and footerBar true are written as 0 then 1, and read back as
            // false, true.
            return newInstance(in.readString(), in.readInt() == 1, in.readInt() == 1, in.readString());
        }

        @Override
        public WebViewIntentExtras[] newArray(int size) {
            return new WebViewIntentExtras[size];
        }
    };
}
