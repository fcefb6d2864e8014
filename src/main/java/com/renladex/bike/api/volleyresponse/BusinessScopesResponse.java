package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * Ride areas of a city: each scope is a polygon of [latitude, longitude] points.
 */
public class BusinessScopesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public List<ScopeItem> items;

        public static class ScopeItem {
            public double[][] points;
        }
    }
}
