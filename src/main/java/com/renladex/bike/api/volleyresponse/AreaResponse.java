package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * Service cities: one item per (city, franchisee) pair.
 */
public class AreaResponse extends ResponseModel {
    public AreaData data;

    public static class AreaData {
        public List<AreaItem> items;

        public static class AreaItem {
            public String name;
            /** city code */
            public String code;
            public long franchiseeId;
        }
    }
}
