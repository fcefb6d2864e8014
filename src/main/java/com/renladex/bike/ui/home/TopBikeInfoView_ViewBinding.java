/*
 * Binds the left-time text, bell icon and price text of a TopBikeInfoView, and clears them again
 * on unbind.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class TopBikeInfoView_ViewBinding<T extends TopBikeInfoView> implements Unbinder {
  protected T target;

  @UiThread
  public TopBikeInfoView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or its view has another type, and the message names
    // the field.
    target.mTVLeftTime = Utils.findRequiredViewAsType(source, R.id.tvLeftTime, "field 'mTVLeftTime'", TextView.class);
    target.mIVBell = Utils.findRequiredViewAsType(source, R.id.ivBell, "field 'mIVBell'", ImageView.class);
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'mTVPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVLeftTime = null;
    target.mIVBell = null;
    target.mTVPrice = null;

    // Clearing target marks the binding as used up.
    this.target = null;
  }
}
