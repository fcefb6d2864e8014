/*
 * Shows a fixed-layout dialog with a commit button and a close icon, configured by a Params object
 * from the nested Builder. onCreate looks up both views, wires their clicks and then applies
 * Params once. Params must therefore reach the dialog through newInstance, show or setParams
 * before it is first shown. Either tap dismisses the dialog first and then calls its own listener
 * if one was set; with no Params, both taps simply dismiss it.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;

public class UnlockFailedWhenTempParkingDialog extends Dialog {

    private TextView tvCommit;//确定按钮
    private View ivClose;//X

    private Params params;

    public static UnlockFailedWhenTempParkingDialog newInstance(Context context, Params params) {
        UnlockFailedWhenTempParkingDialog dialog = new UnlockFailedWhenTempParkingDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    public static UnlockFailedWhenTempParkingDialog show(Context context, Params params) {
        UnlockFailedWhenTempParkingDialog dialog = newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public UnlockFailedWhenTempParkingDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public UnlockFailedWhenTempParkingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlock_failed_when_temp_parking);

        tvCommit = (TextView) this.findViewById(R.id.tvCommit);
        ivClose = this.findViewById(R.id.ivClose);

        // Because dismiss runs before the listener, the listener never has to close the dialog
        // itself.
        tvCommit.setOnClickListener((v) -> {
            dismiss();
            if (params != null) {
                if (params.onCommitClickListener != null) {
                    params.onCommitClickListener.onClick(v);
                }
            }
        });

        // Close has a separate listener, so callers can react to closing differently from
        // confirming.
        ivClose.setOnClickListener((v) -> {
            dismiss();
            if (params != null) {
                if (params.onCloseClickListener != null) {
                    params.onCloseClickListener.onClick(v);
                }
            }
        });

        // Without Params, the dialog keeps Dialog's default cancelable setting and the layout's
        // own button text.
        if (params != null) {
            setCancelable(params.cancelable);
            tvCommit.setText(params.commitText);
        }
    }

    /**
     * Views read Params only in onCreate, so calling this later does not update a dialog that is
     * already created.
     */
    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params {
        private boolean cancelable;
        private CharSequence commitText;

        private View.OnClickListener onCommitClickListener;
        private View.OnClickListener onCloseClickListener;

        /**
         * Setters write into one Params instance that build returns as is, so further setter calls
         * still change it.
         */
        public static class Builder {
            private Context mContext;
            private Params mParams;

            public Builder(Context context) {
                this.mContext = context;
                this.mParams = new Params();
            }

            public Builder setCancelable(boolean cancelable) {
                mParams.cancelable = cancelable;
                return this;
            }

            /**
             * The text is resolved immediately through the builder's Context; the listener set
             * here replaces any set by the other overload.
             */
            public Builder setCommitButton(@StringRes int textId, View.OnClickListener listener) {
                mParams.commitText = mContext.getText(textId);
                mParams.onCommitClickListener = listener;
                return this;
            }

            public Builder setCommitButton(CharSequence text, View.OnClickListener listener) {
                mParams.commitText = text;
                mParams.onCommitClickListener = listener;
                return this;
            }

            public Builder setCloseListener(View.OnClickListener listener) {
                mParams.onCloseClickListener = listener;
                return this;
            }

            public Params build() {
                return this.mParams;
            }
        }
    }

}
