/*
 * Static text helpers that accept null. Checks return false for null and isEmpty returns true,
 * transformations return null unchanged, and URL encoding returns an empty string.
 */
package com.bratarel.loginlib.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dX])$");

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean checkEmailUserName(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** 6 to 20 characters without whitespace. */
    public static boolean isValidPassword(String s) {
        // Whitespace anywhere, as in "abc def", fails even at a valid length.
        return s != null && s.length() >= 6 && s.length() <= 20 && !s.matches(".*\\s.*");
    }

    /** "13812345678" -> "138****5678". */
    public static String getSafeMobileNumber(String mobile) {
        // Any length other than 11 is returned unmasked.
        if (mobile == null || mobile.length() != 11) return mobile;
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Drops the given suffix, if the text ends with it. */
    public static String removeLastString(String s, String last) {
        if (s == null || TextUtils.isEmpty(last) || !s.endsWith(last)) return s;
        return s.substring(0, s.length() - last.length());
    }

    /** The last n characters (the whole text when shorter). */
    public static String getLastSubString(String s, int n) {
        if (s == null || s.length() <= n) return s;
        return s.substring(s.length() - n);
    }

    public static String utf8Encode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Resident ID number: 15 digits, or 18 characters with a valid check character. */
    public static boolean isValiIdCardNo(String s) {
        // A lowercase x as the last character fails here, because the pattern allows only X.
        if (s == null || !ID_CARD.matcher(s).matches()) return false;
        // A 15-digit number has no check character, so the pattern match is the whole test.
        if (s.length() == 15) return true;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        // The weighted sum of the first 17 digits, mod 11, picks the expected check character from
        // this string, and that character must equal the 18th one.
        return "10X98765432".charAt(sum % 11) == s.charAt(17);
    }
}
