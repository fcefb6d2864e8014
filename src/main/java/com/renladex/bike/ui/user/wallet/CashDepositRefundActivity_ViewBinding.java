/*
 * Binds CashDepositRefundActivity's five views to its fields by id and clears them again. The
 * constructor looks up each id in the given source view and casts it to TextView, using the quoted
 * field name when a required view is missing or has the wrong type. unbind nulls every field and
 * then the target, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class CashDepositRefundActivity_ViewBinding<T extends CashDepositRefundActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRefundActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvCustomFormat = Utils.findRequiredViewAsType(source, R.id.tvCustomFormat, "field 'tvCustomFormat'", TextView.class);
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.tvDepositFree = Utils.findRequiredViewAsType(source, R.id.tvDepositFree, "field 'tvDepositFree'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvCustomFormat = null;
    target.tvExtraInfo = null;
    target.btnBottom = null;
    target.tvDepositFree = null;

    this.target = null;
  }
}
