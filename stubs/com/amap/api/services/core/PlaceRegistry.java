// Stand-in for the AMap SDK (com.amap.api.*); this class is the stand-in's own. There are no search
// servers: geocoding (GeocodeSearch), input tips (Inputtips) and district search (DistrictSearch) answer
// from the places and districts a test registers here.
package com.amap.api.services.core;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlaceRegistry {
    private static final List<Tip> PLACES = new ArrayList<>();
    private static final Map<String, String[]> DISTRICTS = new HashMap<>();

    /** city is used as the place's district (the city filter of searches). */
    public static synchronized void addPlace(String poiId, String name, String address, String city, double latitude, double longitude) {
        PLACES.add(new Tip(poiId, name, address, city, new LatLonPoint(latitude, longitude)));
    }

    /** boundary: polygons, each "lon,lat;lon,lat;...". */
    public static synchronized void addDistrict(String name, String... boundary) {
        DISTRICTS.put(name, boundary);
    }

    public static synchronized void clear() {
        PLACES.clear();
        DISTRICTS.clear();
    }

    public static synchronized List<Tip> places() {
        return new ArrayList<>(PLACES);
    }

    public static synchronized String[] district(String name) {
        return DISTRICTS.get(name);
    }
}
