// Stand-in for the AMap SDK (com.amap.api.*). No guidance runs: the navigator reports its start-up to each
// listener added, records the walk route it is asked for (test hooks getRouteStart/getRouteEnd) and reports
// it calculated, and records the started navigation type (getNaviType, -1 when stopped), all on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi sInstance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private NaviLatLng routeStart, routeEnd;
    private int naviType = -1;

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) sInstance = new AMapNavi();
        return sInstance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) listener.onInitNaviSuccess();
        });
    }

    public void setEmulatorNaviSpeed(int speed) {}

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        routeStart = from;
        routeEnd = to;
        main.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.onCalculateRouteSuccess();
        });
        return true;
    }

    public boolean startNavi(final int type) {
        if (routeEnd == null) return false;
        naviType = type;
        main.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.onStartNavi(type);
        });
        return true;
    }

    public void stopNavi() {
        naviType = -1;
    }

    public void destroy() {
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (sInstance == this) sInstance = null;
        }
    }

    public NaviLatLng getRouteStart() { return routeStart; }
    public NaviLatLng getRouteEnd() { return routeEnd; }
    public int getNaviType() { return naviType; }
}
