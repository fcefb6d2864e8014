package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renladex.bike.R;

/**
 * The sign-up step bar (register, verify, deposit, ride) on the verification screens.
 */
public class AuthenticationStepView extends NewDrawerStepView {

    public AuthenticationStepView(@NonNull Context context) {
        super(context);
    }

    public AuthenticationStepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drawable of the progress line between finished steps.
     */
    public void setSelectedDrawable(@DrawableRes int drawable) {
        ((ProgressBar) findViewById(R.id.pb_authentication))
                .setProgressDrawable(getResources().getDrawable(drawable));
    }
}
