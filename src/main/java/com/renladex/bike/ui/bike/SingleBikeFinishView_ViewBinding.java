/*
 * Connects SingleBikeFinishView's nine TextView fields and its free-time icon to views found in a
 * source view; ButterKnife.bind in the view's initView reaches this class. Taps on the icon go
 * through a DebouncingOnClickListener, which drops repeat clicks until it re-enables itself on the
 * main thread, and then call onClickGoFreeTimeActivity on the target. unbind reverses all of it
 * once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SingleBikeFinishView_ViewBinding<T extends SingleBikeFinishView> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View freeIconView;

  @UiThread
  public SingleBikeFinishView_ViewBinding(final T target, View source) {
    this.target = target;

    target.orderNo = Utils.findRequiredViewAsType(source, R.id.tv_orderno, "field 'orderNo'", TextView.class);
    target.bikeUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'bikeUnitPrice'", TextView.class);
    target.bikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'bikeTime'", TextView.class);
    target.bikeSection = Utils.findRequiredViewAsType(source, R.id.tv_bike_section, "field 'bikeSection'", TextView.class);
    target.freeBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_free_time, "field 'freeBikeTime'", TextView.class);
    target.priceBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_count_time, "field 'priceBikeTime'", TextView.class);
    target.realPrice = Utils.findRequiredViewAsType(source, R.id.tv_daily_billing_price, "field 'realPrice'", TextView.class);
    target.tvamount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvamount'", TextView.class);
    target.tvUseSeasonTick = Utils.findRequiredViewAsType(source, R.id.tv_use_season_tick, "field 'tvUseSeasonTick'", TextView.class);
    // The description names the method because the view is needed only for its click handler; a
    // missing id throws with that text.
    freeIconView = Utils.findRequiredView(source, R.id.tv_free_icon, "method 'onClickGoFreeTimeActivity'");
    freeIconView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoFreeTimeActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNo = null;
    target.bikeUnitPrice = null;
    target.bikeTime = null;
    target.bikeSection = null;
    target.freeBikeTime = null;
    target.priceBikeTime = null;
    target.realPrice = null;
    target.tvamount = null;
    target.tvUseSeasonTick = null;

    // Detaching the listener drops its captured reference to the target view.
    freeIconView.setOnClickListener(null);
    freeIconView = null;

    this.target = null;
  }
}
