/*
 * Shows the splash layout, a ViewSwitcher whose first child is the welcome image, then after 500
 * ms opens the main screen and closes itself.
 */
package com.renladex.bike.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.R;

public class SplashActivity extends AppBaseActivity {

    private ViewSwitcher mViewSwitcher;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating with no parent makes the switcher itself the content view, and the lint
        // warning for that is suppressed above.
        mViewSwitcher = (ViewSwitcher) LayoutInflater.from(getContext()).inflate(R.layout.activity_splash, null);
        setContentView(mViewSwitcher);
        final ImageView ivWelcome = (ImageView) mViewSwitcher.getChildAt(0);
        int timeoutForIvWelcome = 500;
        // Calling finish after the launch takes the splash off the back stack, so Back does not
        // return to it.
        ivWelcome.postDelayed(new Runnable() {
            public void run() {
                MainActivity.launchFrom(getContext());
                finish();
            }
        }, timeoutForIvWelcome);
    }


}
