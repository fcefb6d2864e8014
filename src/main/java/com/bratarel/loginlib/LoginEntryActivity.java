/*
 * Entry activity of the sign-in library. The launchFrom overloads all end in the Bundle variant,
 * which copies the extras into the intent, and onCreate reads them back to choose the sign-in or
 * the registration fragment, passing on an optional prefilled mobile number.
 */
package com.bratarel.loginlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.LoginFragment;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;

/** Hosts the sign-in screen, or the registration screen when started with register=true. */
public class LoginEntryActivity extends BaseActivity {
    private static final String EXTRA_REGISTER = "register";

    public static void launchFrom(Context context) {
        launchFrom(context, new Bundle());
    }

    public static void launchFrom(Context context, boolean register) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_REGISTER, register);
        launchFrom(context, bundle);
    }

    /** bundle may hold "mobile" to prefill the number. */
    public static void launchFrom(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LoginEntryActivity.class);
        intent.putExtras(bundle);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment that was shown, so a new one
        // is created only on the first start.
        if (savedInstanceState != null) return;
        // When no "mobile" extra was given this is null, and null is what the fragment receives.
        String mobile = getIntent().getStringExtra("mobile");
        if (getIntent().getBooleanExtra(EXTRA_REGISTER, false)) {
            showFullscreenFragment(RegisterFirstStepFragment.newInstance(mobile, true), "RegisterFirstStepFragment");
        } else {
            showFullscreenFragment(LoginFragment.newInstance(mobile), "LoginFragment");
        }
    }
}
