package com.bratarel.loginlib.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class NetworkResponseUtil {
    /** The body as text, in the charset of its Content-Type (UTF-8 by default). */
    public static String getDataString(NetworkResponse response) {
        if (response == null || response.data == null) return null;
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
