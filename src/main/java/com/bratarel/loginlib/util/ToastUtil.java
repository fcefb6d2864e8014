package com.bratarel.loginlib.util;

import android.content.Context;
import android.widget.Toast;

import com.bratarel.loginlib.LoginLibrary;

/** Shows one toast at a time; a new text replaces the one on screen. */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(int resId) {
        showToast(LoginLibrary.getInstance().getApplicationContext(), resId);
    }

    public static void showToast(CharSequence text) {
        showToast(LoginLibrary.getInstance().getApplicationContext(), text);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getText(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        if (context == null || text == null || text.length() == 0) return;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /** Cancels the toast on screen and forgets it. */
    public static void reset() {
        if (toast != null) toast.cancel();
        toast = null;
    }
}
