/*
 * Finds a HowToParkActivity's tab strip and pager by id under a root view, stores them in the
 * activity, and nulls both fields on unbind. A missing id or a wrong view type throws during
 * construction, and unbinding twice throws because the target is cleared after the first unbind.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class HowToParkActivity_ViewBinding<T extends HowToParkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HowToParkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTLTitles = Utils.findRequiredViewAsType(source, R.id.tlTitles, "field 'mTLTitles'", TabLayout.class);
    target.mVPContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'mVPContent'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTLTitles = null;
    target.mVPContent = null;

    this.target = null;
  }
}
