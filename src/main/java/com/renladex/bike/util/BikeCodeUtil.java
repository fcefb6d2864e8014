package com.renladex.bike.util;

import android.text.TextUtils;

/**
 * Reads the bike code out of a scanned QR text: the value after the last "=" of a link such as
 * "https://host/bike?code=0123456789", else the part after the last "/", else the whole text.
 */
public class BikeCodeUtil {

    /** Returns null when no letters-and-digits code is found. */
    public static String parseBikeCodeFromScanResult(String result) {
        if (TextUtils.isEmpty(result)) return null;
        String code = result.trim();
        code = code.substring(Math.max(code.lastIndexOf('='), code.lastIndexOf('/')) + 1);
        return code.matches("[A-Za-z0-9]+") ? code : null;
    }
}
