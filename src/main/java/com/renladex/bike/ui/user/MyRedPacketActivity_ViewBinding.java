/*
 * Binds the seven views of MyRedPacketActivity into its fields and nulls them in unbind; no click
 * listeners are set here, so unbind only clears references. unbind works once, since it clears
 * target and a second call throws.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyRedPacketActivity_ViewBinding<T extends MyRedPacketActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyRedPacketActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another type, naming the field from the
    // quoted text.
    target.mTVBalance = Utils.findRequiredViewAsType(source, R.id.tvBalance, "field 'mTVBalance'", TextView.class);
    target.mTVBalanceTip = Utils.findRequiredViewAsType(source, R.id.tvBalanceTip, "field 'mTVBalanceTip'", TextView.class);
    target.mTVWithdraw = Utils.findRequiredViewAsType(source, R.id.tvWithdraw, "field 'mTVWithdraw'", TextView.class);
    target.mTVIncomeToday = Utils.findRequiredViewAsType(source, R.id.tvIncomeToday, "field 'mTVIncomeToday'", TextView.class);
    target.mTVIncomeHistory = Utils.findRequiredViewAsType(source, R.id.tvIncomeHistory, "field 'mTVIncomeHistory'", TextView.class);
    target.mTVRedPacketProtocol = Utils.findRequiredViewAsType(source, R.id.tvRedPacketProtocol, "field 'mTVRedPacketProtocol'", TextView.class);
    target.mRLRedPacketGuide = Utils.findRequiredViewAsType(source, R.id.rlRedPacketGuide, "field 'mRLRedPacketGuide'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVBalance = null;
    target.mTVBalanceTip = null;
    target.mTVWithdraw = null;
    target.mTVIncomeToday = null;
    target.mTVIncomeHistory = null;
    target.mTVRedPacketProtocol = null;
    target.mRLRedPacketGuide = null;

    // Clearing target last marks the binding as released.
    this.target = null;
  }
}
