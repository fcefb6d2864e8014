/*
 * Holds a parsed reply whose data.items lists bikes, on top of the shared ResponseModel fields.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Bike;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class GetBikesResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<Bike> items;
    }
}
