package com.renladex.bike.ui.version;

import android.text.TextUtils;

/**
 * Version name comparison for the update check.
 */
public class CheckVersion {

    /**
     * True when both names hold the same numbers part by part, so "2.25" equals "2.25.0" and
     * "v2.25.0"; empty names never match.
     */
    public static boolean versionCodeEquals(String code, String versionName) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(versionName)) {
            return false;
        }
        String[] a = code.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = versionName.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            if (part(a, i) != part(b, i)) {
                return false;
            }
        }
        return true;
    }

    private static long part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
    }
}
