/*
 * Converts density-independent pixels to pixels using the context's display metrics.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        // The cast truncates toward zero: 1.5 dp at density 1.5 gives 2.25 px and returns 2.
        return (int) px;
    }
}
