/*
 * Connects the activity's annotated view fields to its layout for ButterKnife. The constructor
 * finds each view by id under source and assigns it to the target, failing when a view is missing
 * or of the wrong type. unbind sets the same fields back to null and can run only once, since the
 * cleared target makes a second call throw.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class LiandouRechargeActivity_ViewBinding<T extends LiandouRechargeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LiandouRechargeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field 'tvLiandouAmount'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.rechargeInstruction = Utils.findRequiredViewAsType(source, R.id.recharge_instruction, "field 'rechargeInstruction'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently
    // succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewSwitcher = null;
    target.tvLiandouAmount = null;
    target.gridView = null;
    target.payview = null;
    target.btnBottom = null;
    target.rechargeInstruction = null;

    this.target = null;
  }
}
