/*
 * Connects SingleBikeFinishFragment's eight view fields to views inside a source view and later
 * disconnects them. The constructor looks each view up by id and assigns it straight into the
 * fragment's package-private field; unbind nulls every one of those fields and then the stored
 * target. The two calls must come in that order, and unbind may run only once, since the cleared
 * target is what marks the binding as finished.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SingleBikeFinishFragment_ViewBinding<T extends SingleBikeFinishFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SingleBikeFinishFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the quoted
    // text names the field in that error.
    target.tvPriceNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'tvPriceNo'", TextView.class);
    target.tvBikeFinish = Utils.findRequiredViewAsType(source, R.id.tv_finish, "field 'tvBikeFinish'", TextView.class);
    target.bikePirce = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'bikePirce'", TextView.class);
    target.bikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'bikeTime'", TextView.class);
    target.bikeTimeSection = Utils.findRequiredViewAsType(source, R.id.tv_bike_section, "field 'bikeTimeSection'", TextView.class);
    target.bikeFreeTime = Utils.findRequiredViewAsType(source, R.id.tv_free_time, "field 'bikeFreeTime'", TextView.class);
    target.countBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_count_time, "field 'countBikeTime'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_daily_billing_price, "field 'realPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPriceNo = null;
    target.tvBikeFinish = null;
    target.bikePirce = null;
    target.bikeTime = null;
    target.bikeTimeSection = null;
    target.bikeFreeTime = null;
    target.countBikeTime = null;
    target.realPrice = null;

    this.target = null;
  }
}
