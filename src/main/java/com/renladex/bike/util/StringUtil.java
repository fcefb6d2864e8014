/*
 * Thin helpers over TextUtils, resource string formatting and query-string building.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String formatString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /**
     * A query string, e.g. {a=1, b=x y} gives "a=1&b=x%20y". Values are URL-encoded.
     */
    public static String mapToString(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The separator goes before every entry except the first. Keys are appended unencoded,
            // a null value becomes the text "null", and entries follow the map's own iteration
            // order.
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }
}
