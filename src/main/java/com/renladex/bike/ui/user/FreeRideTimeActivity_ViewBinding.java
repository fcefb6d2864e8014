/*
 * Wires FreeRideTimeActivity's three text views and the bottom button's click handler from a
 * source view. It keeps the target and the button so that unbind can detach the listener and null
 * every bound field. unbind may be called once only.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FreeRideTimeActivity_ViewBinding<T extends FreeRideTimeActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the bottom button so unbind can remove its listener.
   */
  private View view2131230825;

  @UiThread
  public FreeRideTimeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvFreeTime = Utils.findRequiredViewAsType(source, R.id.tv_free_time, "field 'tvFreeTime'", TextView.class);
    target.tvFreeTimeToday = Utils.findRequiredViewAsType(source, R.id.tv_free_time_today, "field 'tvFreeTimeToday'", TextView.class);
    target.tvFreeRideExplain = Utils.findRequiredViewAsType(source, R.id.free_ride_explain, "field 'tvFreeRideExplain'", TextView.class);
    view2131230825 = Utils.findRequiredView(source, R.id.btn_bottom, "method 'onClickBtnBottom'");
    // The debouncing listener drops repeated clicks that arrive in quick succession before calling
    // onClickBtnBottom.
    view2131230825.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBtnBottom(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFreeTime = null;
    target.tvFreeTimeToday = null;
    target.tvFreeRideExplain = null;

    // Removing the listener releases the target that the anonymous listener holds.
    view2131230825.setOnClickListener(null);
    view2131230825 = null;

    this.target = null;
  }
}
