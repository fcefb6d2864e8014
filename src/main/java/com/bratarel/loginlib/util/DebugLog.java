/*
 * Thin wrappers over android.util.Log at five levels under one tag; String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.bratarel.loginlib.util;

import android.util.Log;

/** Static logger under one tag. */
public class DebugLog {
    private static final String TAG = "LLLoginSDK";

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
