/*
 * ButterKnife binding for LiandouRechargeSuccessActivity: the constructor looks up each of the
 * five bound views in the source view and assigns them to the activity's fields, and unbind sets
 * them back to null. Each binding instance can be cleared once; a second unbind throws.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class LiandouRechargeSuccessActivity_ViewBinding<T extends LiandouRechargeSuccessActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LiandouRechargeSuccessActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the view is absent or of another type, and the field
        // description goes into that error message.
        target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
        target.mTVPay = Utils.findRequiredViewAsType(source, R.id.tvPay, "field 'mTVPay'", TextView.class);
        target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.btnFinish, "field 'mBtnFinish'", Button.class);
        target.tvSuccess = Utils.findRequiredViewAsType(source, R.id.tvSuccess, "field 'tvSuccess'", TextView.class);
        target.tvSuccessWithDepositFree = Utils.findRequiredViewAsType(source, R.id.tvSuccessWithDepositFree, "field 'tvSuccessWithDepositFree'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of unbind, so a second call reaches this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTVLiandou = null;
        target.mTVPay = null;
        target.mBtnFinish = null;
        target.tvSuccess = null;
        target.tvSuccessWithDepositFree = null;

        this.target = null;
    }
}
