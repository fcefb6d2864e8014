/*
 * Attaches three TextViews of the withdraw screen (the amount, the apply action and the protocol
 * tip) to the activity's fields, and clears them in unbind. A second unbind throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class WithdrawActivity_ViewBinding<T extends WithdrawActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WithdrawActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The field is named mTVwithdrawAmount, with a lower-case w; the activity's field must match
    // this spelling exactly.
    target.mTVwithdrawAmount = Utils.findRequiredViewAsType(source, R.id.tvWithdrawAmount, "field 'mTVwithdrawAmount'", TextView.class);
    target.mTVApplyWithdraw = Utils.findRequiredViewAsType(source, R.id.tvApplyWithdraw, "field 'mTVApplyWithdraw'", TextView.class);
    target.mTVTipProtocol = Utils.findRequiredViewAsType(source, R.id.tvWithdrawTipProtocol, "field 'mTVTipProtocol'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVwithdrawAmount = null;
    target.mTVApplyWithdraw = null;
    target.mTVTipProtocol = null;

    this.target = null;
  }
}
