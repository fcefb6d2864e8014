package com.bratarel.loginlib.crash;

import android.content.Context;
import android.util.Log;

/** Logs an uncaught exception, then hands it to the handler that was installed before. */
public class SDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public SDKUncaughtExceptionHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("LLLoginSDK", "Uncaught exception in " + t.getName(), e);
        if (previous != null) previous.uncaughtException(t, e);
    }
}
