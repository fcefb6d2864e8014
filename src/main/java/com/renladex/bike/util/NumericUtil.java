/*
 * Wraps the JDK parsers so that any bad input, including null, returns the caller's default.
 * Formats doubles through BigDecimal with half-up rounding, which always writes a dot as the
 * decimal separator whatever the locale.
 */
package com.renladex.bike.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Lenient parsing, and number formatting with a dot for decimals.
 */
public class NumericUtil {

    public static long parseLongFromString(String s, long defaultValue) {
        try {
            // Trims first, so " 42 " parses to 42. A null input throws NullPointerException on
            // trim, which the catch turns into the default.
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int parseIntFromString(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static double parseDoubleFromString(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** At most two decimals, trailing zeros dropped: 12.50 gives "12.5", 3.0 gives "3". */
    public static String doubleRemovedTrailZero(double value) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 becomes
        // "2.675" and rounds to 2.68 rather than drifting below.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // Zero is written directly as "0", so no zero that keeps a scale, such as "0.00", can
        // appear.
        return rounded.signum() == 0 ? "0" : rounded.toPlainString();
    }

    /** The same for a number given as text; text that is no number counts as 0. */
    public static String doubleRemovedTrailZero(String value) {
        return doubleRemovedTrailZero(parseDoubleFromString(value, 0));
    }

    public static String doubleWithNoTrailZero(double value) {
        return scaled(value, 0);
    }

    public static String doubleWithOneTrailZero(double value) {
        return scaled(value, 1);
    }

    public static String doubleWithTwoTrailZero(double value) {
        return scaled(value, 2);
    }

    /**
     * Keeps trailing zeros. For example, 3 with two decimals gives "3.00", 1.25 with one gives
     * "1.3", and 2.5 with none gives "3".
     */
    private static String scaled(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
