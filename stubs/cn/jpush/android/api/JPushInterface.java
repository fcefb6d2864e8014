// Stand-in for the JPush SDK (cn.jpush.android.api). There is no push service here: the
// registration id is whatever a test puts in registrationId, and the alias and the stopped flag are
// recorded for a test to read. The broadcasts JPush would send come from the test.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static volatile String registrationId;
    public static volatile String alias;
    public static volatile boolean stopped;

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** Records the alias and answers success, as the service does once the alias is stored. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) callback.gotResult(0, alias, null);
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }
}
