/*
 * Shows a dialog explaining the deposit-free rule, with the amount from AppSettings inserted into
 * a formatted message. The close icon and the acknowledge text both just dismiss it. show builds
 * and displays the dialog in one call.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

public class DepositFreeDialog extends Dialog{

    private TextView tvMessage;

    private TextView tvIKnow;

    private ImageView ivClose;

    private static DepositFreeDialog newInstance(Context context){
        DepositFreeDialog dialog = new DepositFreeDialog(context);
        return dialog;
    }

    public static DepositFreeDialog show(Context context){
        DepositFreeDialog dialog = newInstance(context);
        dialog.show();
        return dialog;
    }

    public DepositFreeDialog(Context context) {
        // Defaults to the LLLoginSDK_dialog theme.
        this(context, R.style.LLLoginSDK_dialog);
    }

    public DepositFreeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit_free);
        // Views are looked up only after setContentView, since findViewById has no layout to
        // search before it.
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvIKnow = (TextView) findViewById(R.id.tvIKnow);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ivClose.setOnClickListener(v -> dismiss());
        tvIKnow.setOnClickListener(v -> dismiss());
        // The amount is read when the dialog is created, so a settings change after that is not
        // reflected until a new dialog is built.
        String value = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().depositAmount4NeedNotForegift);
        tvMessage.setText(getContext().getString(R.string.balance_recharge_deposit_free_how, value));
    }

}
