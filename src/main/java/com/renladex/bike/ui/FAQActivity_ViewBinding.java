/*
 * Binds FAQActivity's list, view switcher and error-tip text to the views with those ids in the
 * source view, and clears them again in unbind(). The constructor binds once, and unbind() works
 * only once: it nulls the stored target, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class FAQActivity_ViewBinding<T extends FAQActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FAQActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id or holds a view of another type, so
    // the layout must contain all three views.
    target.mLVContent = Utils.findRequiredViewAsType(source, R.id.lvContent, "field 'mLVContent'", ListView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLVContent = null;
    target.mVSContent = null;
    target.mTVErrorTip = null;

    this.target = null;
  }
}
