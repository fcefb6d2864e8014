package com.renladex.bike.event;

/**
 * One of the WifiManager.WIFI_STATE_* values.
 */
public class WifiStateChangedEvent {
    public int wifiState;
}
