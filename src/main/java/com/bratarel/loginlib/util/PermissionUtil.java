/*
 * Requests one runtime permission at a time, and only while it is denied, using the support
 * library helpers. The answer reaches the activity's result callback under the given request code.
 */
package com.bratarel.loginlib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    // Permissions
    public static final int PERMISSION_REQUEST_CODE_CALL_PHONE = 1;
    /**
     * The activity's result callback tells requests apart by these codes, so each must stay
     * distinct.
     */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 2;
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 3;

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (shouldCheckSelfPermission(activity, permission)) {
            // The rationale check only logs; the request is sent either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                DebugLog.d("shouldShowRequestPermissionRationale: " + permission);
            }
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * True when the permission is denied, which means a request is needed.
     */
    public static boolean shouldCheckSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }
}
