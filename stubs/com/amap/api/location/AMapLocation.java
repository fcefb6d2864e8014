// Stand-in for the AMap SDK (com.amap.api.*): a location fix with its city and address; error code 0 means success.
package com.amap.api.location;

import android.location.Location;

/**
 * Keeps only a city, city code, address, error code and error text, all set by hand, while the
 * SDK's fix carries many more fields.
 */
public class AMapLocation extends Location {
    private String city, cityCode, address, errorInfo = "success";
    private int errorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String v) { cityCode = v; }
    public String getAddress() { return address; }
    public void setAddress(String v) { address = v; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int v) { errorCode = v; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String v) { errorInfo = v; }

    @Override public String toString() {
        return super.toString() + " city=" + city + " cityCode=" + cityCode + " address=" + address + " errorCode=" + errorCode;
    }
}
