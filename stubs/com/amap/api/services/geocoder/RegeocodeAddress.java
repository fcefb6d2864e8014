// Stand-in for the AMap SDK (com.amap.api.*): the address found for a point ("" when nothing is near).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() { return formatAddress; }
}
