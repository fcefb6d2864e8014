package com.bratarel.loginlib.util;

import com.google.gson.Gson;

/** JSON (de)serialisation of request and response models by field name. */
public class JSONParser {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
