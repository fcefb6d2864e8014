/*
 * Static helpers that cast a found view to the caller's type and change the visibility of several
 * views, or of a group's children, in one call.
 */
package com.bratarel.loginlib.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        // The cast is unchecked, so a mismatched T fails with ClassCastException where the caller
        // assigns the result.
        return (T) parent.findViewById(id);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            // Null entries are skipped.
            if (v != null) v.setVisibility(visibility);
        }
    }

    public static void hideAllChildrenViews(ViewGroup group) {
        // Only direct children change; their own children keep their visibility.
        for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).setVisibility(View.GONE);
    }

    public static void showAllChildrenViews(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).setVisibility(View.VISIBLE);
    }
}
