/*
 * Forwards the fragment's dismiss to one optional listener after the base DialogFragment has
 * handled it. Setting a listener replaces the previous one, and null turns forwarding off.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

/**
 * DialogFragment that tells a listener when it is dismissed.
 */
public class OnDismissDialogFragment extends DialogFragment {

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
