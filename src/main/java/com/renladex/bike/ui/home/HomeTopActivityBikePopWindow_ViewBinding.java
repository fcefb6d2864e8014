/*
 * ButterKnife uses this binding helper for the pop window. Its constructor looks up each view by
 * id in the given source and stores it in the matching field of the target, and unbind later
 * clears them all. The fields are written directly, so they must stay non-private and in this
 * package.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class HomeTopActivityBikePopWindow_ViewBinding<T extends HomeTopActivityBikePopWindow> implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public HomeTopActivityBikePopWindow_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field, such as field 'mRLRoot', if the id is
    // absent or the view is not of the stated class, so a layout change fails at bind time.
    target.mRLRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRLRoot'", RelativeLayout.class);
    target.mTVFindBike = Utils.findRequiredViewAsType(source, R.id.tvFindBike, "field 'mTVFindBike'", TextView.class);
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
    target.mTCLActTags = Utils.findRequiredViewAsType(source, R.id.tclActivityTags, "field 'mTCLActTags'", TagContainerLayout.class);
    target.mSDVRedPackage = Utils.findRequiredViewAsType(source, R.id.sdvRedPackage, "field 'mSDVRedPackage'", SimpleDraweeView.class);
    target.mTVDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'mTVDistance'", TextView.class);
    target.mTVTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'mTVTime'", TextView.class);
    target.mTVBattery = Utils.findRequiredViewAsType(source, R.id.tvBattery, "field 'mTVBattery'", TextView.class);
    target.mTVActTip = Utils.findRequiredViewAsType(source, R.id.tvActivityTip, "field 'mTVActTip'", TextView.class);
    target.mTVAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'mTVAddress'", TextView.class);
    target.mTVCheckDetail = Utils.findRequiredViewAsType(source, R.id.tvBtnCheckDetail, "field 'mTVCheckDetail'", TextView.class);
    target.mIVClose = Utils.findRequiredViewAsType(source, R.id.ivRewardClose, "field 'mIVClose'", ImageView.class);
    target.mRLContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'mRLContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the null check and every clear act on the same reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the references stops the target from holding on to the views after unbinding.
    target.mRLRoot = null;
    target.mTVFindBike = null;
    target.mTVBikeCode = null;
    target.mTCLActTags = null;
    target.mSDVRedPackage = null;
    target.mTVDistance = null;
    target.mTVTime = null;
    target.mTVBattery = null;
    target.mTVActTip = null;
    target.mTVAddress = null;
    target.mTVCheckDetail = null;
    target.mIVClose = null;
    target.mRLContent = null;

    this.target = null;
  }
}
