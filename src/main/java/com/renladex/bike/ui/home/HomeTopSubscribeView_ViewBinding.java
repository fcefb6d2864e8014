/*
 * Fills the six view fields of a HomeTopSubscribeView from a source view hierarchy by resource id,
 * and clears them again in unbind; a binding instance holds its target from construction until the
 * first unbind call.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;

public class HomeTopSubscribeView_ViewBinding<T extends HomeTopSubscribeView> implements Unbinder {
  protected T target;

  @UiThread
  public HomeTopSubscribeView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from source or the view is not of the given
    // class, and the quoted field name appears in that failure message.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", HomeTopTimeView.class);
    target.cbSubscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'cbSubscribe'", TextView.class);
    target.tvBikeOrStation = Utils.findRequiredViewAsType(source, R.id.tvBikeOrStation, "field 'tvBikeOrStation'", TextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery, "field 'viewSwitcher'", ViewFlipper.class);
    target.tvKeepTime = Utils.findRequiredViewAsType(source, R.id.tv_keep_time, "field 'tvKeepTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind on the same instance throws rather than doing nothing, because the first
    // call drops the target reference at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeView = null;
    target.cbSubscribe = null;
    target.tvBikeOrStation = null;
    target.batteryView = null;
    target.viewSwitcher = null;
    target.tvKeepTime = null;

    this.target = null;
  }
}
