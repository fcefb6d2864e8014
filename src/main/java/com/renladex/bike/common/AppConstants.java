/*
 * Holds app-wide fixed values: the member credential kind, map zoom levels, ordered drawable lists
 * for the help, unlock-help and welcome-guide screens, and Bluetooth UUID strings for the lock.
 * The only logic is a check on the device's Android version that tells callers whether to use the
 * job scheduler instead of a service.
 */
package com.renladex.bike.common;

import android.os.Build;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;

public class AppConstants {

    static private final boolean useJobManager = true;
    /**
     * True on Android 8.0 (API 26, O) and later, false below; it reads Build.VERSION.SDK_INT each
     * call.
     */
    static public boolean useJobManagerInsteadOfService() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;}

    public static final MemberCredentialKind MEMBER_CREDENTIAL_KIND = MemberCredentialKind.Mobile;
    public static final float DEFAULT_MAP_ZOOM = 17f;
    public static final float CITY_MAP_ZOOM = 10f;
    public static final float MAP_ZOOM_LEVEL_BIKE_STATIONS = 18f;

    /**
     * Drawables are listed in display order.
     */
    public static final int[] HELP_IMAGE_RESOURCES = {
        R.drawable.dialog_help_unlock_bt_bike,
        R.drawable.dialog_pager_help_page_1,
        R.drawable.dialog_help_how_to_park,
        R.drawable.dialog_help_lock_bt_bike,
        R.drawable.dialog_help_unlock_qr_bike,
        R.drawable.dialog_help_lock_qr_bike,
        R.drawable.dialog_pager_help_page_4,
        R.drawable.dialog_help_know_more,
    };

    public static final int[] HELP_UNLOCK_IMAGE_RESOURCES = {
        R.drawable.dialog_help_unlock_bt_bike,
        R.drawable.dialog_help_unlock_qr_bike,
    };

    public static final int[] WELCOME_GUIDE_IMAGE_RESOURCES = {
        R.drawable.welcome_guide1,
        R.drawable.welcome_guide2,
        R.drawable.welcome_guide3,
        R.drawable.welcome_guide4,
        R.drawable.welcome_guide5,
    };


    /**
     * Each of the three UUID arrays holds two strings in 8-4-4-4-12 form; the second one in each
     * uses the Bluetooth base UUID pattern 0000xxxx-0000-1000-8000-00805f9b34fb.
     */
    public final static String[] LOCK_SERVICEID = new String[]{"6e400001-b5a3-f393-e0a9-e50e24dcca9e","00001834-0000-1000-8000-00805f9b34fb"};
    public final static String[]  LOCK_C_N = new String[]{"6e400003-b5a3-f393-e0a9-e50e24dcca9e","00001835-0000-1000-8000-00805f9b34fb"};
    public final static String[]  LOCK_C_W = new String[]{"6e400002-b5a3-f393-e0a9-e50e24dcca9e","00001836-0000-1000-8000-00805f9b34fb"};
}
