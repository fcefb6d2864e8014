/*
 * Activity shell for the password change screen. launchFrom starts it, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, and onCreate places
 * ChangePasswordFragment in the content area.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.ui.BaseActivity;

/** Hosts ChangePasswordFragment. */
public class ChangePasswordActivity extends BaseActivity {

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment is kept, so a new one is made only the first time.
        if (savedInstanceState == null) {
            showFullscreenFragment(ChangePasswordFragment.newInstance(), "ChangePasswordFragment");
        }
    }
}
