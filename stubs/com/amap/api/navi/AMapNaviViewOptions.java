// Stand-in for the AMap SDK (com.amap.api.*): how the navigation view draws; the stand-in draws nothing.
package com.amap.api.navi;

import android.graphics.Bitmap;

public class AMapNaviViewOptions {
    public void setStartPointBitmap(Bitmap bitmap) {}
    public void setEndPointBitmap(Bitmap bitmap) {}
    public void setCarBitmap(Bitmap bitmap) {}
    public void setFourCornersBitmap(Bitmap bitmap) {}
    public void setCompassEnabled(boolean enabled) {}
    public void setTrafficLayerEnabled(boolean enabled) {}
    public void setTrafficLine(boolean enabled) {}
    public void setReCalculateRouteForTrafficJam(boolean enabled) {}
}
