package com.bratarel.loginlib.util;

import android.util.Log;

/** Log helper that tags each line with the calling class and method. */
public class DebugLog {
    private static final String TAG = "LLLoginSDK";

    public static void v(String msg) { Log.v(TAG, where() + msg); }

    public static void d(String msg) { Log.d(TAG, where() + msg); }

    public static void i(String msg) { Log.i(TAG, where() + msg); }

    public static void w(String msg) { Log.w(TAG, where() + msg); }

    public static void e(String msg) { Log.e(TAG, where() + msg); }

    private static String where() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) return "";
        String cls = st[2].getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + st[2].getMethodName() + ": ";
    }
}
