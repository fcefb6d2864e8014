/*
 * Reply model: data holds ad groups, and each group names an ad position and carries its list of
 * ads.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class AdGroupsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<AdGroup> items;

        public static class AdGroup {
            public String adPosition;
            public ArrayList<Ads> ads;
        }
    }
}
