/*
 * Static getters and setters for values kept in the private `appSettings` preferences file; every
 * call looks the file up again from the given context. One-time flags are written with `commit()`,
 * which writes synchronously and reports success. Cities, coordinates, the activity switch and the
 * order id are written with `apply()`, which returns at once and saves in the background. Missing
 * strings read as the empty string, and doubles are stored as their raw 64-bit pattern in a long.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String SHARED_PREFS_FILE_NAME_APP_SETTINGS = "appSettings";


    public static final String SHARED_PREFS_FILE_NAME_AD_SHOWN_COUNT = "ad_shown_count";
    public static final String SHARED_PREFS_KEY_AD_ID_PREFIX = "id_";
    public static final String SHARED_PREFS_KEY_AD_TODAY_PREFIX = "today_";
    public static final String SHARED_PREFS_KEY_AD_TODAY_SHOWED_COUNT_PREFIX = "todayShowCount_";
    /**
     * Despite its name, this key is only used by the Bluetooth-unlock pair. It reads as true until
     * `setHasUsedBluetton` stores false.
     */
    public static final String SHARED_PREFS_KEY_AD_IS_FIRSTSTART = "firstStart";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LONGITUDE = "shared_prefs_key_last_city_longitude";
    private static final String SHARED_PREFS_KEY_LAST_CITY_LATITUDE = "shared_prefs_key_last_city_latitude";
    private static final String SHARED_PREFS_KEY_LAST_CITY_NAME = "shared_prefs_key_last_city_name";
    private static final String SHARED_PREFS_KEY_LAST_CITY_CODE = "shared_prefs_key_last_city_code";


    /**
     * True means the first Bluetooth unlock has not yet been recorded, because the default for a
     * missing key is true.
     */
    public static boolean hasFirstUseBluetoothUnlock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_AD_IS_FIRSTSTART, true);
    }
    /**
     * Flips the first-use flag to false permanently; this class offers no way to reset it.
     * `commit()` blocks until the write finishes and returns whether it succeeded.
     */
    public static boolean setHasUsedBluetton(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_AD_IS_FIRSTSTART, false).commit();
    }

    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO = "do_not_show_again_lock_bt_intro";
    /**
     * Defaults to false, so the intro counts as still showable until
     * `putDoNotShowAgainLockBtIntro` has run once.
     */
    @Deprecated
    public static boolean getDoNotShowAgainLockBtIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, false);
    }
    @Deprecated
    public static boolean putDoNotShowAgainLockBtIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_BT_INTRO, true).commit();
    }

    @Deprecated
    public static final String SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO = "do_not_show_again_lock_qr_intro";
    @Deprecated
    public static boolean getDoNotShowAgainLockQrIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, false);
    }
    @Deprecated
    public static boolean putDoNotShowAgainLockQrIntro(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_DO_NOT_SHOW_AGAIN_LOCK_QR_INTRO, true).commit();
    }

    /**
     * `apply()` updates the in-memory value at once, so a later `getLastCityName` in the same
     * process sees it even before the disk write completes.
     */
    public static void saveLastCityName(Context context, String cityName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_LAST_CITY_NAME, cityName).apply();
    }


    public static void saveLastCityCode(Context context, String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_LAST_CITY_CODE, cityCode).apply();
    }


    /**
     * `SharedPreferences` has no double type, so the value is stored as `doubleToLongBits`, which
     * round-trips exactly. For example, 116.4 is saved as its 64-bit pattern and reads back
     * through `longBitsToDouble` as exactly 116.4.
     */
    public static void saveLastCityLongitude(Context context, double longitude) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, Double.doubleToLongBits(longitude)).apply();
    }

    /**
     * Key for a boolean switch that reads as false until `saveActivitySwitch` stores a value.
     */
    private static final String SHARED_PREFS_KEY_ACTIVITY_SWITCH = "shared_prefs_key_activity_swith";
    public static void saveActivitySwitch(Context context, boolean actSwitch) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(SHARED_PREFS_KEY_ACTIVITY_SWITCH, actSwitch).apply();
    }


    /**
     * Stored the same bit-exact way as the longitude, under a separate key.
     */
    public static void saveLastCityLatitude(Context context, double latitude) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, Double.doubleToLongBits(latitude)).apply();
    }
    /**
     * Defaults to false when no value has been saved.
     */
    public static boolean getActivitySwitch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_ACTIVITY_SWITCH, false);
    }




    /**
     * Returns the empty string when no city has been saved, never null from the default path.
     */
    public static String getLastCityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_LAST_CITY_NAME, "");
    }

    /**
     * Same empty-string default as the city name; the two are saved independently, so one may be
     * set without the other.
     */
    public static String getLastCityCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_LAST_CITY_CODE, "");
    }

    /**
     * With no saved value, the default long 0 decodes to 0.0, so a missing longitude cannot be
     * told apart from a saved 0.0.
     */
    public static double getLastCityLongitude(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        long temp = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LONGITUDE, 0);
        return Double.longBitsToDouble(temp);
    }

    /**
     * Same decoding as the longitude: an unsaved latitude reads as 0.0.
     */
    public static double getLastCityLatitude(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        long temp = prefs.getLong(SHARED_PREFS_KEY_LAST_CITY_LATITUDE, 0);
        return Double.longBitsToDouble(temp);
    }


    private static final String SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER = "shared_prefs_key_riding_speed_zero_order";

    /**
     * Stores an order id as given. An empty string is indistinguishable from nothing saved, since
     * the getter defaults to the empty string.
     */
    public static void saveRideSpeedZeroOrder(Context context, String orderId) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, orderId).apply();
    }

    /**
     * Returns the empty string when no order id has been stored.
     */
    public static String getRideSpeedZeroOrder(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_RIDING_SPEED_ZERO_ORDER, "");
    }

    private static final String SHARED_PREFS_KEY_SHOWED_RIDING_AREA = "shared_prefs_key_showed_riding_area";

    /**
     * Reads as false until `setHasShowedRidingArea` has run.
     */
    public static boolean hasShowedRidingArea(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, false);
    }

    /**
     * One-way flag stored synchronously; there is no reset in this class.
     */
    public static boolean setHasShowedRidingArea(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_SHOWED_RIDING_AREA, true).commit();
    }

    private static final String SHARED_PREFS_KEY_SHOWED_WELCOME_GUIDE = "shared_prefs_key_showed_welcome_guide";


    /**
     * False until `setHasShowedWelcomeGuide` has committed true.
     */
    public static boolean hasShowedWelcomeGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_SHOWED_WELCOME_GUIDE, false);
    }

    /**
     * Synchronous one-way write; the return value reports whether the commit succeeded.
     */
    public static boolean setHasShowedWelcomeGuide(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_SHOWED_WELCOME_GUIDE, true).commit();
    }

    private static final String SHARED_PREFS_KEY_WELCOME_CITY_NAME = "shared_prefs_key_welcome_city_name";

    /**
     * The welcome city uses its own key, separate from the last city and the service city, so the
     * three name/code pairs can differ.
     */
    public static void saveWelcomeCityName(Context context, String cityName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_WELCOME_CITY_NAME, cityName).apply();
    }

    /**
     * Empty string when no welcome city name has been saved.
     */
    public static String getWelcomeCityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_WELCOME_CITY_NAME, "");
    }

    private static final String SHARED_PREFS_KEY_WELCOME_CITY_CODE = "shared_prefs_key_welcome_city_code";

    /**
     * Saved independently of the welcome city name, with the same background write.
     */
    public static void saveWelcomeCityCode(Context context, String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_WELCOME_CITY_CODE, cityCode).apply();
    }

    /**
     * Empty string when no welcome city code has been saved.
     */
    public static String getWelcomeCityCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_WELCOME_CITY_CODE, "");
    }

    private static final String SHARED_PREFS_KEY_SERVICE_CITY_NAME = "shared_prefs_key_service_city_name";

    /**
     * Service city name, with its own key and an empty-string default when read.
     */
    public static void saveServiceCityName(Context context, String cityName) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_SERVICE_CITY_NAME, cityName).apply();
    }

    /**
     * Returns the empty string when unset.
     */
    public static String getServiceCityName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_SERVICE_CITY_NAME, "");
    }

    private static final String SHARED_PREFS_KEY_SERVICE_CITY_CODE = "shared_prefs_key_service_city_code";

    /**
     * Service city code, saved apart from the name, so each may be set alone.
     */
    public static void saveServiceCityCode(Context context, String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREFS_KEY_SERVICE_CITY_CODE, cityCode).apply();
    }

    /**
     * Returns the empty string when unset.
     */
    public static String getServiceCityCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREFS_KEY_SERVICE_CITY_CODE, "");
    }

    private static final String SHARED_PREFS_KEY_SHOWED_DEPOSIT_FREE = "shared_prefs_key_showed_deposit_free";

    /**
     * False until `setHasShowedDepositFree` has committed true.
     */
    public static boolean hasShowedDepositFree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.getBoolean(SHARED_PREFS_KEY_SHOWED_DEPOSIT_FREE, false);
    }

    /**
     * One-way flag written synchronously; the result reports whether the commit succeeded.
     */
    public static boolean setHasShowedDepositFree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE_NAME_APP_SETTINGS, Context.MODE_PRIVATE);
        return prefs.edit().putBoolean(SHARED_PREFS_KEY_SHOWED_DEPOSIT_FREE, true).commit();
    }

}
