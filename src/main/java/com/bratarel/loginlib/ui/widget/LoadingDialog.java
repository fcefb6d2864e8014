/*
 * A dialog whose only content is a ProgressBar, in the library's dialog style.
 */
package com.bratarel.loginlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.renladex.bike.R;

/** A non-cancelable spinner shown while a request runs. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.LLLoginSDK_dialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        // The transparent window background leaves only the spinner visible; getWindow may return
        // null, hence the check.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
