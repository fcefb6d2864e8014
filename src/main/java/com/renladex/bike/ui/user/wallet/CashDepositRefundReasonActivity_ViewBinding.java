/*
 * Binds views from the layout to the refund-reason activity's fields. The constructor looks up
 * three views by id in source and assigns them to the target's fields; findRequiredViewAsType
 * fails if a view is missing or has the wrong type. unbind nulls those fields and drops the
 * target.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.linearlistview.LinearListView;

public class CashDepositRefundReasonActivity_ViewBinding<T extends CashDepositRefundReasonActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRefundReasonActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvNotRefund = Utils.findRequiredViewAsType(source, R.id.tvNotRefund, "field 'tvNotRefund'", TextView.class);
    target.tvRefund = Utils.findRequiredViewAsType(source, R.id.tvRefund, "field 'tvRefund'", TextView.class);
    target.lvReasons = Utils.findRequiredViewAsType(source, R.id.lvReasons, "field 'lvReasons'", LinearListView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNotRefund = null;
    target.tvRefund = null;
    target.lvReasons = null;

    this.target = null;
  }
}
