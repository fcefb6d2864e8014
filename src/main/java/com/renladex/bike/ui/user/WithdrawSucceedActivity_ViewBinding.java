/*
 * Fills and clears the three TextView fields of a WithdrawSucceedActivity by view id. The
 * constructor looks each one up in the source view. unbind sets the fields back to null and drops
 * the target, so a second unbind throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class WithdrawSucceedActivity_ViewBinding<T extends WithdrawSucceedActivity> implements Unbinder {
    protected T target;

    @UiThread
    public WithdrawSucceedActivity_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is absent or the view is not a TextView, and the
        // quoted field name appears in that error.
        target.mTVAmount = Utils.findRequiredViewAsType(source, R.id.tvAmount, "field 'mTVAmount'", TextView.class);
        target.mTVPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'mTVPaymentMethod'", TextView.class);
        target.mTVFinish = Utils.findRequiredViewAsType(source, R.id.tvFinish, "field 'mTVFinish'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mTVAmount = null;
        target.mTVPaymentMethod = null;
        target.mTVFinish = null;
        this.target = null;
    }
}
