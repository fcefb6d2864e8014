/*
 * Decides whether a scanned Bluetooth device matches a target lock code or falls inside an RSSI
 * window; the setters return this so calls can be chained.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.text.TextUtils;

import com.renladex.bike.model.LLBluetoothDevice;

public class LLBluetoothDeviceFilter {

    private Context context;
    /**
     * Left at 0 by default; when both bounds are 0 the RSSI test is skipped.
     */
    private int maxRssi;
    private int minRssi;
    private String pointLockCode;

    public LLBluetoothDeviceFilter(Context context) {
        this.context = context;
    }

    public LLBluetoothDeviceFilter maxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
        return this;
    }

    public LLBluetoothDeviceFilter minRssi(int minRssi) {
        this.minRssi = minRssi;
        return this;
    }

    public LLBluetoothDeviceFilter pointLockCode(String pointLockCode) {
        this.pointLockCode = pointLockCode;
        return this;
    }

    public String getPointLockCode() {
        return pointLockCode;
    }

    public boolean filter(LLBluetoothDevice d) {
        // The first three characters of the device name are dropped before extracting the code, so
        // a name shorter than three characters makes substring throw.
        String lockCode = LLBluetoothDevice.getLockCode(d.device.getName().substring(3)).trim();
        // Matches on an equal lock code, or on RSSI strictly between the bounds. With min -80 and
        // max -40, an RSSI of -60 passes and -80 fails.
        return (!TextUtils.isEmpty(pointLockCode) && lockCode.equals(pointLockCode))
                || ((maxRssi != 0 || minRssi != 0) && d.rssi < maxRssi && d.rssi > minRssi);
    }
}
