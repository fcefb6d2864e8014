/*
 * Android log wrapper under one fixed tag that writes only after setDebuggable(true); the flag is
 * static, so one call switches logging for the whole process.
 */
package com.bratarel.lib.hybrid.util;

import android.util.Log;

/** Log helper of the web bridge; silent unless made debuggable. */
public class Logger {
    private static final String TAG = "LLYHybrid";
    private static boolean debuggable;

    public static void setDebuggable(boolean enabled) {
        debuggable = enabled;
    }

    public static void d(String msg) {
        if (debuggable) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (debuggable) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (debuggable) Log.w(TAG, msg);
    }
}
