// Stand-in for the AMap SDK (com.amap.api.*). There is no positioning device: the fix is the one a test
// gives with setTestLocation(AMapLocation), or else the system property "amap.location" =
// "lat,lon[,accuracy[,city[,cityCode[,address]]]]". A started client gets it on the main looper when it
// starts and each time the test gives a new one. Without either, starting reports error code 12.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<AMapLocationClient> STARTED = new ArrayList<>();
    private static AMapLocation sGiven, sLastKnown;

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }
    public void setLocationOption(AMapLocationClientOption option) {}

    public void startLocation() {
        synchronized (STARTED) {
            if (!STARTED.contains(this)) STARTED.add(this);
        }
        deliver(this, given());
    }

    public void stopLocation() {
        synchronized (STARTED) {
            STARTED.remove(this);
        }
    }

    /** The last successful fix any client received, or null. */
    public AMapLocation getLastKnownLocation() {
        return sLastKnown;
    }

    /** Test hook: the device's position from now on (null: none); started clients receive it. */
    public static void setTestLocation(AMapLocation location) {
        sGiven = location;
        if (location == null) sLastKnown = null;
        List<AMapLocationClient> started;
        synchronized (STARTED) {
            started = new ArrayList<>(STARTED);
        }
        for (AMapLocationClient c : started) deliver(c, location);
    }

    private static AMapLocation given() {
        if (sGiven != null) return sGiven;
        AMapLocation l = new AMapLocation("stand-in");
        String p = System.getProperty("amap.location");
        if (p == null || p.trim().isEmpty()) {
            l.setErrorCode(12);
            l.setErrorInfo("no position given");
            return l;
        }
        String[] f = p.split(",", -1);
        l.setLatitude(Double.parseDouble(f[0].trim()));
        l.setLongitude(Double.parseDouble(f[1].trim()));
        if (f.length > 2 && !f[2].trim().isEmpty()) l.setAccuracy(Float.parseFloat(f[2].trim()));
        if (f.length > 3) l.setCity(f[3].trim());
        if (f.length > 4) l.setCityCode(f[4].trim());
        if (f.length > 5) l.setAddress(f[5].trim());
        return l;
    }

    private static void deliver(final AMapLocationClient c, final AMapLocation l) {
        if (l == null) return;
        MAIN.post(() -> {
            synchronized (STARTED) {
                if (!STARTED.contains(c)) return;
            }
            if (l.getErrorCode() == 0) sLastKnown = l;
            if (c.listener != null) c.listener.onLocationChanged(l);
        });
    }
}
