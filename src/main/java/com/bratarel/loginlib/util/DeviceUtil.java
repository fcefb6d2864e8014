/*
 * Reads values through the application context held by LoginLibrary: the Android ID from secure
 * settings, and the string form of entries in the application's manifest meta-data.
 */
package com.bratarel.loginlib.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bratarel.loginlib.LoginLibrary;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * LoginLibrary must already hold its application context, or this call cannot reach the
     * content resolver.
     */
    public static String getUniqueId() {
        Context con = LoginLibrary.getInstance().getApplicationContext();
        return Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getStringFromMetaData(@NonNull String name) {
        // Casts the library's context to Application, so that context must be the Application
        // object itself.
        return getStringFromMetaData((Application) LoginLibrary.getInstance().getApplicationContext(), name);
    }

    public static String getStringFromMetaData(Application application, @NonNull String name) {
        String value = null;
        try {
            PackageManager pm = application.getPackageManager();
            Bundle metaData = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf on the Object result turns a missing bundle or key into the text
            // "null" and a non-string value into its text form, so null comes back only when the
            // package lookup fails.
            value = String.valueOf(metaData == null ? null : metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }

        return value;
    }

}
