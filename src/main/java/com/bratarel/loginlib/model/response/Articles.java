/*
 * Article list response, where data.items holds the code, title and body of each article.
 */
package com.bratarel.loginlib.model.response;

import java.util.ArrayList;

public class Articles extends ResponseModel {
    public Data data;

    public static class Data {
        public ArrayList<Article> items;

        public static class Article {
            public String code;
            public String title;
            public String body;
        }
    }
}
