/*
 * Binds the daily-billing finish fragment's order number, title, price and start and end time
 * views into its fields. Any id that is missing or of another type throws an exception naming the
 * field; unbind nulls every field and marks the binding cleared.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class DailyBikeFinishFragment_ViewBinding<T extends DailyBikeFinishFragment> implements Unbinder {
  protected T target;

  @UiThread
  public DailyBikeFinishFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'tvOrderNo'", TextView.class);
    target.tv_bike_finish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tv_bike_finish'", TextView.class);
    // The price view tv_daily_billing_price fills the field tvLianDou.
    target.tvLianDou = Utils.findRequiredViewAsType(source, R.id.tv_daily_billing_price, "field 'tvLianDou'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_finish_time, "field 'tvEndTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOrderNo = null;
    target.tv_bike_finish = null;
    target.tvLianDou = null;
    target.tvStartTime = null;
    target.tvEndTime = null;

    this.target = null;
  }
}
