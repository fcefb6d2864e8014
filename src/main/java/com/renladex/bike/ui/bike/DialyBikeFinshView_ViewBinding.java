/*
 * Binds six text views of the daily-billing finish view into the target's fields: order number,
 * package time type, title, price and start and end times. Any id absent from source, or of
 * another type, throws an exception naming the field. unbind clears each field and then target, so
 * a repeated unbind fails at the null check.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class DialyBikeFinshView_ViewBinding<T extends DialyBikeFinshView> implements Unbinder {
  /**
   * Null after unbind.
   */
  protected T target;

  @UiThread
  public DialyBikeFinshView_ViewBinding(T target, View source) {
    this.target = target;

    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
    // tv_finish and tv_daily_billing_price feed the fields tvBikeFinishTitle and realPrice.
    target.tvBikeFinishTitle = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvBikeFinishTitle'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_daily_billing_price, "field 'realPrice'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvEndTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNo = null;
    target.tvPackageTimeType = null;
    target.tvBikeFinishTitle = null;
    target.realPrice = null;
    target.tvStartTime = null;
    target.tvEndTime = null;

    this.target = null;
  }
}
