/*
 * Binds nine views of the bike confirmation screen into the activity's fields and clears them
 * again. The constructor finds each view in source by id and casts it. It fails at once when a
 * view is missing or has another type. unbind sets every field to null so the views can be
 * collected, and it may run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class BikeConfirmActivity_ViewBinding<T extends BikeConfirmActivity> implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  protected T target;

  @UiThread
  public BikeConfirmActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names its field, so a failure says which view is missing. Ids and field names
    // differ: for example, tv_unloked_time binds tvUnlockTime.
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tv_unloked_time, "field 'tvUnlockTime'", TextView.class);
    target.tvDailyRentIntro = Utils.findRequiredViewAsType(source, R.id.tv_rent_explain, "field 'tvDailyRentIntro'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.laindou_balance, "field 'tvBalance'", TextView.class);
    target.hasReadRules = Utils.findRequiredViewAsType(source, R.id.cb_has_read_rule, "field 'hasReadRules'", CheckBox.class);
    target.tvWalletBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance, "field 'tvWalletBalance'", TextView.class);
    target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared on the activity itself, so it must not touch these views after unbind.
    target.tvPrice = null;
    target.btn_confirm = null;
    target.tvUnlockTime = null;
    target.tvDailyRentIntro = null;
    target.tvBalance = null;
    target.hasReadRules = null;
    target.tvWalletBalance = null;
    target.tvPackageTimeType = null;
    target.tvBikeCode = null;

    // Cleared last, so a later unbind fails at the null check above.
    this.target = null;
  }
}
