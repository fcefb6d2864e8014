package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renladex.bike.util.NetworkUtil;

/**
 * Help image asking the user to turn Wi-Fi on before a Bluetooth lock is retried. Its button only
 * works while Wi-Fi is on; it is re-checked each time the user comes back to the screen.
 */
public class HelpLockBtAfterOpenWifiDialogFragment extends HelpDialogFragment {

    public static HelpLockBtAfterOpenWifiDialogFragment showDialog(FragmentManager fragmentManager, @DrawableRes int imageRes,
                                                                  String buttonText, View.OnClickListener onButtonClickListener) {
        HelpLockBtAfterOpenWifiDialogFragment f = new HelpLockBtAfterOpenWifiDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, buttonText);
        f.setArguments(args);
        f.setOnButtonClickListener(onButtonClickListener);
        f.show(fragmentManager, null);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        enableButton(NetworkUtil.isWifiEnabled(getContext()));
    }
}
