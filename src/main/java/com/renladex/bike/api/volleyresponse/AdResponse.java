/*
 * Holds a parsed ads reply: the shared ResponseModel fields plus the list of ads under data.items.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class AdResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<Ads> items;
    }
}
