package com.renladex.bike.ui.home;

import android.view.View;

/**
 * Click listener whose click can be taken over by an interceptor: onRealClick runs only when no
 * interceptor is set or the interceptor returns false.
 */
public abstract class InterceptOnClickListener implements View.OnClickListener {

    private Interceptor mInterceptor;

    public void setInterceptor(Interceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public void onClick(View v) {
        if (mInterceptor != null && mInterceptor.intercept(v)) {
            return;
        }
        onRealClick(v);
    }

    public abstract void onRealClick(View v);

    public interface Interceptor {
        /**
         * Returns true when the click was handled here and must not reach onRealClick.
         */
        boolean intercept(View v);
    }
}
