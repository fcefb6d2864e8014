/*
 * Holds a parsed reply listing named areas under data.items, each outlined by a list of points.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class ForbiddenAreasResponse extends ResponseModel {
    public ForbiddenAreasData data;

    public static class ForbiddenAreasData {
        public List<ForbiddenAreaItem> items;

        public static class ForbiddenAreaItem {
            public String name;
            public List<Point> points;
        }

        /**
         * One corner of an area's outline, with latitude and longitude as separate fields.
         */
        public static class Point {
            public double latitude;
            public double longitude;
        }
    }
}
