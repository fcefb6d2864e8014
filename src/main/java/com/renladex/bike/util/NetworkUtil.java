/*
 * Reports whether the Wi-Fi radio is switched on, not whether a network is connected. Returns
 * false when there is no Wi-Fi service.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }
}
