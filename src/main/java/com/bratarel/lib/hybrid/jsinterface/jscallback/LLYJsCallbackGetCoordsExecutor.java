/*
 * Sends a location to the JavaScript callback as a single object argument, which Gson serializes
 * from the public longitude and latitude fields.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackGetCoordsExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(LocationCallbackParam locationCallbackParam) {
        super.executeCallback(locationCallbackParam);
    }

    public static class LocationCallbackParam {
        public double longitude;
        public double latitude;

        /**
         * For example, newInstance(121.5, 31.2) reaches JavaScript as
         * {"longitude":121.5,"latitude":31.2}.
         */
        public static LocationCallbackParam newInstance(double longitude, double latitude) {
            LocationCallbackParam l = new LocationCallbackParam();
            l.longitude = longitude;
            l.latitude = latitude;
            return l;
        }
    }

}
