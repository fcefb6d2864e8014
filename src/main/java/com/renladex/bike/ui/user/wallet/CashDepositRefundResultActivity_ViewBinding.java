/*
 * Binds the result screen's three text views by id and connects the bottom button to
 * onClickConfirm through a debouncing listener. unbind nulls the fields, removes the click
 * listener and drops the target.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class CashDepositRefundResultActivity_ViewBinding<T extends CashDepositRefundResultActivity>
    implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener it set.
   */
  private View btnBottomView;

  @UiThread
  public CashDepositRefundResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvMoneyFlag = Utils.findRequiredViewAsType(source, R.id.tv_money_flag, "field 'tvMoneyFlag'", TextView.class);
    target.tvArrears = Utils.findRequiredViewAsType(source, R.id.tvArrears, "field 'tvArrears'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_bottom, "method 'onClickConfirm'");
    btnBottomView = view;
    // The debouncing listener ignores repeated taps that arrive before the first click is handled,
    // so onClickConfirm runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm(p0);
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAmount = null;
    target.tvMoneyFlag = null;
    target.tvArrears = null;

    // Clearing the listener drops the anonymous class's reference to target.
    btnBottomView.setOnClickListener(null);
    btnBottomView = null;

    this.target = null;
  }
}
