/*
 * Stores login state in the SharedPreferences supplied by LoginLibrary: the latest session id, the
 * latest account, the last sign-in response as JSON, and timestamps of sent verification codes.
 * Writes use apply, so they reach disk asynchronously while later reads see the new value at once.
 * LoginLibrary's instance must be set up before any of these calls.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.SignInResponse;

public class SDKSharedPreferencesUtil {

    public static final String PREFERENCES_FILE_NAME = "lllogin_sdk_prefs";

    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_LATEST_ACCOUNT = "latest_account";
    /**
     * String.format fills the three slots with the mobile number, the business kind and
     * LoginLibrary's sApplication value, each via toString. That keeps a separate timestamp for
     * each combination.
     */
    private static final String KEY_VERI_CODE_TIMESTAMP_FORMAT = "veri_code_timestamp_%s_%s_%s";
    private static final String KEY_SIGN_IN_RESPONSE_DATA = "sign_in_response_data";

    public static void saveLatestSessionId(Context context, String sessionId) {
        SharedPreferences.Editor editor = getLoginLibrarySharedPreferences().edit();
        editor.putString(KEY_SESSION_ID, sessionId);
        editor.apply();
    }

    public static String getLatestSessionId(Context context) {
        // Returns an empty string, not null, when no session id is stored.
        return getLoginLibrarySharedPreferences().getString(KEY_SESSION_ID, "");
    }

    public static void saveLatestSignInResponseData(SignInResponse.Data data) {
        // Stored as one JSON string, so it is always read back whole.
        String str = JSONParser.toJson(data);
        SharedPreferences.Editor editor = getLoginLibrarySharedPreferences().edit();
        editor.putString(KEY_SIGN_IN_RESPONSE_DATA, str);
        editor.apply();
    }

    public static SignInResponse.Data getLatestSignInResponseData() {
        // A missing entry reads as empty and yields null without parsing. JSON that fails to parse
        // is logged and also yields null.
        String str = getLoginLibrarySharedPreferences().getString(KEY_SIGN_IN_RESPONSE_DATA, "");
        SignInResponse.Data data = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                data = JSONParser.fromJson(str, SignInResponse.Data.class);
            }
        } catch (Throwable throwable) {
            DebugLog.w(Log.getStackTraceString(throwable));
        }
        return data;
    }

    public static void saveLatestAccount(Context context, String mobile) {
        SharedPreferences.Editor editor = getLoginLibrarySharedPreferences().edit();
        editor.putString(KEY_LATEST_ACCOUNT, mobile);
        editor.apply();
    }

    public static String getLatestAccount(Context context) {
        return getLoginLibrarySharedPreferences().getString(KEY_LATEST_ACCOUNT, "");
    }

    public static void saveVeriCodeTimestamp(Context context, String mobile, MemberVeriCodeBusinessKind businessKind, long timestamp) {
        // Must build the key exactly as getVeriCodeTimestamp does, or the later lookup misses.
        String key = String.format(KEY_VERI_CODE_TIMESTAMP_FORMAT, mobile, businessKind, LoginLibrary.getInstance().sApplication);
        SharedPreferences.Editor editor = getLoginLibrarySharedPreferences().edit();
        editor.putLong(key, timestamp);
        editor.apply();
    }

    public static long getVeriCodeTimestamp(Context context, String mobile, MemberVeriCodeBusinessKind businessKind) {
        String key = String.format(KEY_VERI_CODE_TIMESTAMP_FORMAT, mobile, businessKind, LoginLibrary.getInstance().sApplication);
        // Returns 0 when nothing is stored for this number and kind.
        return getLoginLibrarySharedPreferences().getLong(key, 0);
    }

    private static SharedPreferences getLoginLibrarySharedPreferences() {
        return LoginLibrary.getInstance().getLoginLibrarySharedPreferences();
    }
}
