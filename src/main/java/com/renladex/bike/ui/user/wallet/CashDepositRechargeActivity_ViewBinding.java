/*
 * Attaches the deposit screen's views to the activity's fields. These are two DepositView panels,
 * the free-deposit-time and amount texts, and an ad image inside a ScaleRelativeLayout. Unbind
 * clears all six and then target, so it can succeed only once. Every lookup throws, naming its
 * field, if the id is missing or the widget class differs.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.DepositView;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;

public class CashDepositRechargeActivity_ViewBinding<T extends CashDepositRechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashDepositRechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both DepositView ids must be present even if only one panel is shown, since each lookup is
    // required.
    target.mustCashDepositView = Utils.findRequiredViewAsType(source, R.id.must_cash_depositview, "field 'mustCashDepositView'", DepositView.class);
    target.noCashDepositView = Utils.findRequiredViewAsType(source, R.id.no_cash_depositview, "field 'noCashDepositView'", DepositView.class);
    target.tvFreeDepositTime = Utils.findRequiredViewAsType(source, R.id.tv_freeDepositTime, "field 'tvFreeDepositTime'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.sdvAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'sdvAd'", SimpleDraweeView.class);
    // The field srlAd is bound to id rlAd and must be a ScaleRelativeLayout, not a plain
    // RelativeLayout.
    target.srlAd = Utils.findRequiredViewAsType(source, R.id.rlAd, "field 'srlAd'", ScaleRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mustCashDepositView = null;
    target.noCashDepositView = null;
    target.tvFreeDepositTime = null;
    target.tvAmount = null;
    target.sdvAd = null;
    target.srlAd = null;

    this.target = null;
  }
}
