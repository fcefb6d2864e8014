package com.renladex.bike.map;

import com.amap.api.location.AMapLocation;

/**
 * Posted on EventBus for every location fix (successful or not).
 */
public class AMapLocationChangedEvent {
    public AMapLocation aMapLocation;
}
