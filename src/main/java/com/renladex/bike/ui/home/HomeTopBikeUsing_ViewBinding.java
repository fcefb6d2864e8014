/*
 * Fills eight view fields of a HomeTopBikeUsing from its layout and clears them on unbind. The
 * constructor must run first, and unbind can run only once.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;

public class HomeTopBikeUsing_ViewBinding<T extends HomeTopBikeUsing> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws when its id is missing or its view has another type, and the message names
   * the field, so a layout change fails here rather than later with a null view.
   */
  @UiThread
  public HomeTopBikeUsing_ViewBinding(T target, View source) {
    this.target = target;

    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryview, "field 'batteryView'", BatteryView.class);
    // The single-order and daily-order panels are custom view classes, so the layout must declare
    // those classes under these ids.
    target.homeTopSingleUsingBike = Utils.findRequiredViewAsType(source, R.id.singleusing, "field 'homeTopSingleUsingBike'", HomeTopSingleUsing.class);
    target.homeTopDailyUsing = Utils.findRequiredViewAsType(source, R.id.dailyusing, "field 'homeTopDailyUsing'", HomeTopDailyUsing.class);
    target.lable1 = Utils.findRequiredViewAsType(source, R.id.lable1, "field 'lable1'", LabelEditTextView.class);
    target.lable2 = Utils.findRequiredViewAsType(source, R.id.lable2, "field 'lable2'", LabelEditTextView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'viewSwitcher'", FrameLayout.class);
    target.tvBikeStatus = Utils.findRequiredViewAsType(source, R.id.tv_bike_status, "field 'tvBikeStatus'", TextView.class);
    target.tvAppeal = Utils.findRequiredViewAsType(source, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.batteryView = null;
    target.homeTopSingleUsingBike = null;
    target.homeTopDailyUsing = null;
    target.lable1 = null;
    target.lable2 = null;
    target.viewSwitcher = null;
    target.tvBikeStatus = null;
    target.tvAppeal = null;

    // Dropping the target stops the binding from holding the view.
    this.target = null;
  }
}
