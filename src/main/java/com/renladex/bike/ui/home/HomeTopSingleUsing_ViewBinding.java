/*
 * Binds HomeTopSingleUsing's annotated fields to views in the inflated layout and wires the appeal
 * click. The constructor looks up each view by id in source and assigns it to the target, failing
 * when a required view is absent. unbind later clears the same fields and the click listener.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopSingleUsing_ViewBinding<T extends HomeTopSingleUsing> implements Unbinder {

  protected T target;

  private View tvAppealView;

  @UiThread
  public HomeTopSingleUsing_ViewBinding(final T target, View source) {
    this.target = target;

    target.drivemessageView =
        Utils.findRequiredViewAsType(source, R.id.bike_info, "field 'drivemessageView'",
            TopViewDriveMessageView.class);
    // tv_appeal is fetched once and used both as a field and for the click handler; the debounced
    // listener calls tvAppealClick.
    View view = Utils.findRequiredView(source, R.id.tv_appeal, "field 'tvAppeal' and method 'tvAppealClick'");
    target.tvAppeal = Utils.castView(view, R.id.tv_appeal, "field 'tvAppeal'", TextView.class);
    tvAppealView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvAppealClick();
      }
    });
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tvTip'", TextView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'",
        RelativeLayout.class);
    target.mTVCheckCountDown = Utils.findRequiredViewAsType(source, R.id.tvCheckCountDown,
        "field 'mTVCheckCountDown'", TextView.class);
    target.mTVLockRightNow = Utils.findRequiredViewAsType(source, R.id.tvLockRightNow,
        "field 'mTVLockRightNow'", TextView.class);
    target.mRLNoLimit = Utils.findRequiredViewAsType(source, R.id.rlNoLimit, "field 'mRLNoLimit'",
        RelativeLayout.class);
    target.mRLLimit =
        Utils.findRequiredViewAsType(source, R.id.rlLimit, "field 'mRLLimit'", RelativeLayout.class);
    // The two spacer views are bound as plain View, so no cast is made.
    target.mSPSmall = Utils.findRequiredView(source, R.id.spSmall, "field 'mSPSmall'");
    target.mSPBig = Utils.findRequiredView(source, R.id.spBig, "field 'mSPBig'");
    target.mPBCountDown =
        Utils.findRequiredViewAsType(source, R.id.pbCountDown, "field 'mPBCountDown'", ProgressBar.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drivemessageView = null;
    target.tvAppeal = null;
    target.tvTip = null;
    target.mVSContent = null;
    target.mTVCheckCountDown = null;
    target.mTVLockRightNow = null;
    target.mRLNoLimit = null;
    target.mRLLimit = null;
    target.mSPSmall = null;
    target.mSPBig = null;
    target.mPBCountDown = null;

    tvAppealView.setOnClickListener(null);
    tvAppealView = null;

    this.target = null;
  }
}
