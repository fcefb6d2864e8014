/*
 * Binds the container view of a HomeAroundBike from its layout and releases it on unbind.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class HomeAroundBike_ViewBinding<T extends HomeAroundBike> implements Unbinder {
  protected T target;

  @UiThread
  public HomeAroundBike_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if llContainer is missing or is not a LinearLayout.
    target.mLLContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLLContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLLContainer = null;

    this.target = null;
  }
}
