// Stand-in for the AMap SDK (com.amap.api.*): receives location fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
