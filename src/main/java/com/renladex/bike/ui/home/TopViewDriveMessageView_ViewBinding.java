/*
 * Binds the unit price, distance and time texts and the vertical separator of a
 * TopViewDriveMessageView, and nulls them on unbind.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class TopViewDriveMessageView_ViewBinding<T extends TopViewDriveMessageView> implements Unbinder {
  protected T target;

  @UiThread
  public TopViewDriveMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tv_unit_price, "field 'tvUnitPrice'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    // The separator is looked up as a plain View, so any view type under verticalSpLine is
    // accepted.
    target.mVSPLine = Utils.findRequiredViewAsType(source, R.id.verticalSpLine, "field 'mVSPLine'", View.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUnitPrice = null;
    target.tvDistance = null;
    target.mVSPLine = null;
    target.tvTime = null;

    // After this the binding keeps no reference to the view.
    this.target = null;
  }
}
