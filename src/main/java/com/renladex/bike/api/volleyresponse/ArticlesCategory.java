/*
 * Holds a parsed reply listing article categories, each with an id and a name, under data.items.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class ArticlesCategory extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<Category> items;

        public static class Category {
            public long id;
            public String name;
        }
    }
}
