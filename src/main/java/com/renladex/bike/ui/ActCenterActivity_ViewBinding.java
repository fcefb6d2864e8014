/*
 * Connects ActCenterActivity's annotated view fields and phone click handler to the inflated
 * views, and undoes that in unbind. The constructor looks each view up by id in source and fails
 * if one is missing or of the wrong type. unbind clears the fields and the click listener and may
 * run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ActCenterActivity_ViewBinding<T extends ActCenterActivity> implements Unbinder {
  protected T target;

  private View phoneView;

  @UiThread
  public ActCenterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mLVActCenter = Utils.findRequiredViewAsType(source, R.id.ptrActCenter, "field 'mLVActCenter'", PullToRefreshListView.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
    target.mRLLoading = Utils.findRequiredViewAsType(source, R.id.rlLoading, "field 'mRLLoading'", RelativeLayout.class);
    target.mIVLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'mIVLoading'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    phoneView = view;
    // DebouncingOnClickListener drops rapid repeat taps before calling onClickPhone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLVActCenter = null;
    target.mTVErrorTip = null;
    target.mRLLoading = null;
    target.mIVLoading = null;

    phoneView.setOnClickListener(null);
    phoneView = null;

    this.target = null;
  }
}
