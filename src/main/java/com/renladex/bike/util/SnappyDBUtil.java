/*
 * Persists and reads single objects or object arrays in named SnappyDB key-value stores opened
 * with the application context. Each public call opens the named database, performs one put, get,
 * exists check or delete, and closes it again, so no handle is shared between calls. On a
 * SnappydbException the error is logged, closeDB releases whatever handle was opened, and the
 * caller gets false or null instead of an exception. The user-info helpers use the same string as
 * both key and database name.
 */
package com.renladex.bike.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.model.response.UserInfo;
import com.bratarel.loginlib.util.DebugLog;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class SnappyDBUtil {
    public static final String DATABASE_NAME_LOCATION = "LOCATION";
    public static final String DATABASE_NAME_API_CACHE = "Api_Cache";
    public static final String DATABASE_NAME_ADS = "Ads";
    public static final String DATABASE_NAME_CACHE_ADS = "Cache_Ads";
    public static final String DATABASE_NAME_BIKE_ICON = "Bike_Icon";
    public static final String DATABASE_NAME_USER_INFO = "User_Info";

    public static final String KEY_NAME_FAILURE_CATEGORY = "failure_category";
    public static final String KEY_NAME_TIP_OFF = "tip_off";

    /**
     * Returns true only when open, put and close all succeed, so a failure while closing after a
     * successful put still reports false.
     */
    public static boolean saveObject(String key, Object object, String databaseName) {
        boolean doneFlag = false;
        DB snappyDB = null;

        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.put(key, object);
            snappyDB.close();
            doneFlag = true;
        } catch (SnappydbException exception) {
            DebugLog.d(Log.getStackTraceString(exception));
            closeDB(snappyDB);
        }

        return doneFlag;
    }


    /**
     * Stores the whole array under one key so getObjectArray can read it back.
     */
    public static boolean saveObjectArray(String key, Object[] objects, String databaseName) {
        boolean doneFlag = false;
        DB snappyDB = null;

        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.put(key, objects);
            snappyDB.close();
            doneFlag = true;
        } catch (SnappydbException exception) {
            DebugLog.d(Log.getStackTraceString(exception));
            closeDB(snappyDB);
        }

        return doneFlag;
    }

    @Nullable
    public static <T> T getObject(String key, Class<T> className, String databaseName) {
        T t = null;
        DB snappyDB = null;

        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            // A missing key is answered with null without raising an exception, and the handle
            // must still be closed before the early return.
            if(!snappyDB.exists(key)) {
                snappyDB.close();
                return null;
            }
            t = snappyDB.getObject(key, className);
            snappyDB.close();
        } catch (SnappydbException exception) {
            DebugLog.d(Log.getStackTraceString(exception));
            closeDB(snappyDB);
        }

        return t;
    }

    @Nullable
    public static <T> T[] getObjectArray(String key, Class<T> className, String databaseName) {
        T[] array = null;
        DB snappyDB = null;

        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            // Unlike getObject there is no exists check here, and any SnappydbException on read
            // leaves the result null.
            array = snappyDB.getObjectArray(key, className);
            snappyDB.close();

        } catch (SnappydbException exception) {
            DebugLog.d(Log.getStackTraceString(exception));
            closeDB(snappyDB);
        }

        return array;
    }

    /**
     * Failures are only logged, so callers get no signal whether the key was removed.
     */
    public static void delObject(String key, String databaseName) {
        DB snappyDB = null;

        try {
            snappyDB = DBFactory.open(MainApplication.getApplication(), databaseName);
            snappyDB.del(key);
            snappyDB.close();
        } catch (SnappydbException exception) {
            DebugLog.d(Log.getStackTraceString(exception));
            closeDB(snappyDB);
        }
    }

    /**
     * Skips a null handle, which is what remains when open itself threw, and a handle that is no
     * longer open; an error while closing is logged at warning level and swallowed.
     */
    private static void closeDB(DB snappyDB) {
        try {
            if (snappyDB != null && snappyDB.isOpen()) {
                snappyDB.close();
            }
        } catch (SnappydbException exception) {
            DebugLog.w(Log.getStackTraceString(exception));
        }
    }


    /**
     * Returns null when no user info has been saved yet.
     */
    public static UserInfo getUserInfoFromCache() {
        return getObject(DATABASE_NAME_USER_INFO,UserInfo.class,DATABASE_NAME_USER_INFO);
    }
    public static boolean saveUserInfoToCache(UserInfo userInfo){
        return saveObject(DATABASE_NAME_USER_INFO,userInfo,DATABASE_NAME_USER_INFO);
    }
    public static void clearCachedUserInfo(){
        delObject(DATABASE_NAME_USER_INFO,DATABASE_NAME_USER_INFO);
    }
}
