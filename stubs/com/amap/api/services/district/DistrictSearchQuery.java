// Stand-in for the AMap SDK (com.amap.api.*): the district name to look for, and whether to return its boundary.
package com.amap.api.services.district;

public class DistrictSearchQuery {
    String keywords;
    boolean showBoundary;

    public void setKeywords(String keywords) { this.keywords = keywords; }
    public void setShowBoundary(boolean showBoundary) { this.showBoundary = showBoundary; }
}
