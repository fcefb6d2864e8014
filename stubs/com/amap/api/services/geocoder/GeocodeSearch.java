// Stand-in for the AMap SDK (com.amap.api.*): answers from the places a test registers (PlaceRegistry).
// Name lookup: places whose name contains the name, in the query's city if one is given. Point lookup: the
// address (or name) of the nearest place within the radius, else an empty address.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceRegistry;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public GeocodeSearch(Context context) {
    }

    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        List<GeocodeAddress> found = new ArrayList<>();
        for (Tip t : PlaceRegistry.places()) {
            boolean inCity = query.city == null || query.city.isEmpty() || query.city.equals(t.getDistrict());
            if (inCity && t.getName() != null && query.locationName != null && t.getName().contains(query.locationName)) {
                found.add(new GeocodeAddress(t.getPoint()));
            }
        }
        return found;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        LatLng p = new LatLng(query.point.getLatitude(), query.point.getLongitude());
        Tip nearest = null;
        float best = query.radius;
        for (Tip t : PlaceRegistry.places()) {
            float d = AMapUtils.calculateLineDistance(p, new LatLng(t.getPoint().getLatitude(), t.getPoint().getLongitude()));
            if (d <= best) {
                best = d;
                nearest = t;
            }
        }
        if (nearest == null) return new RegeocodeAddress("");
        String address = nearest.getAddress();
        return new RegeocodeAddress(address == null || address.isEmpty() ? nearest.getName() : address);
    }
}
