/*
 * Holds a parsed reply whose data.items lists bike stations, on top of the shared ResponseModel
 * fields.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.BikeStation;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class BikeStationsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<BikeStation> items;
    }
}
