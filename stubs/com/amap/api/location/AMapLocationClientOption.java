// Stand-in for the AMap SDK (com.amap.api.*): location client settings; the stand-in's fix does not depend on them.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public AMapLocationClientOption setMockEnable(boolean v) { return this; }
    public AMapLocationClientOption setLocationMode(AMapLocationMode v) { return this; }
}
