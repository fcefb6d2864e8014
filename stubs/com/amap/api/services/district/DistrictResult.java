// Stand-in for the AMap SDK (com.amap.api.*): the districts a search found.
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {
    private final ArrayList<DistrictItem> district = new ArrayList<>();

    public ArrayList<DistrictItem> getDistrict() { return district; }
}
