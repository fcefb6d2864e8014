/*
 * Binds five views of the points screen into the activity's fields and attaches debounced click
 * listeners for its three navigation handlers, then clears both in unbind. The constructor must
 * finish before the activity uses those fields; unbind may run only once and throws on a second
 * call.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyPointActivity_ViewBinding<T extends MyPointActivity> implements Unbinder {
  protected T target;

  /**
   * Click-only views: the activity has no fields for them, so these references are what unbind
   * uses to remove the listeners.
   */
  private View viewBuySeasonTicks;

  private View viewRechargeBusCard;

  private View viewGoMall;

  @UiThread
  public MyPointActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or its view is not of the given class,
    // and the quoted string names the field in that error.
    target.tvPoints_amount = Utils.findRequiredViewAsType(source, R.id.points_amount, "field 'tvPoints_amount'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.etPoints = Utils.findRequiredViewAsType(source, R.id.et_points, "field 'etPoints'", EditText.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.btnEnable = Utils.findRequiredViewAsType(source, R.id.btn_enable, "field 'btnEnable'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_buy_seasonticks, "method 'onClickBuySeasonTicks'");
    viewBuySeasonTicks = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuySeasonTicks();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jihuo, "method 'onClickRechargeBusCard'");
    viewRechargeBusCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRechargeBusCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gomall, "method 'onClickGoMall'");
    viewGoMall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoMall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvPoints_amount = null;
    target.tvDes = null;
    target.etPoints = null;
    target.tvError = null;
    target.btnEnable = null;

    viewBuySeasonTicks.setOnClickListener(null);
    viewBuySeasonTicks = null;
    viewRechargeBusCard.setOnClickListener(null);
    viewRechargeBusCard = null;
    viewGoMall.setOnClickListener(null);
    viewGoMall = null;

    this.target = null;
  }
}
