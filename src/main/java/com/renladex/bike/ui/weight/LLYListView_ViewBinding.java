/*
 * Binds three views of an LLYListView, found by id, onto its fields when constructed, and sets
 * those fields back to null on unbind. findRequiredViewAsType throws, naming the quoted field,
 * when an id is missing or the view has another type.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renladex.bike.R;

public class LLYListView_ViewBinding<T extends LLYListView> implements Unbinder {
  protected T target;

  @UiThread
  public LLYListView_ViewBinding(T target, View source) {
    this.target = target;

    target.mPTRContent = Utils.findRequiredViewAsType(source, R.id.ptrContent, "field 'mPTRContent'", PullToRefreshListView.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPTRContent = null;
    target.mTVErrorTip = null;
    target.mVSContent = null;

    this.target = null;
  }
}
