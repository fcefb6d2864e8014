package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

/**
 * The dialog shown when a request could not reach the server: one button leaves, the other
 * retries.
 */
public class NetWorkErrorDialog {

    public static CommonDialog showNetWorkErrorDialog(Context context, View.OnClickListener onLeave, View.OnClickListener onRetry) {
        CommonDialog.Params params = CommonDialog.paramsBuilder(context)
                .setCancelable(false)
                .setTitle(R.string.network_error_dialog_title)
                .setMessage(R.string.network_error_dialog_message)
                .setCancelButton(R.string.network_error_dialog_leave, onLeave)
                .setOkButton(R.string.network_error_dialog_retry, onRetry)
                .build();
        return CommonDialog.show(context, params);
    }

    /**
     * Shows the dialog only for a network failure (ClientThrowable) and returns it; returns null
     * for any other error so the caller handles it.
     */
    public static CommonDialog shouldShowNetWorkErrorDialog(Throwable throwable, Context context, View.OnClickListener onLeave, View.OnClickListener onRetry) {
        return throwable instanceof ClientThrowable ? showNetWorkErrorDialog(context, onLeave, onRetry) : null;
    }
}
