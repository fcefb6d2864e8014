/*
 * Fills RewardingDialogFragment's annotated view fields from the inflated layout and clears them
 * again. The constructor runs when ButterKnife.bind is called on the fragment and its view, and it
 * looks up every field at once. unbind nulls each field and then drops the target, so a second
 * unbind throws.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RewardingDialogFragment_ViewBinding<T extends RewardingDialogFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is missing from the layout or the view has the wrong type; the
   * quoted field name is used in that error message.
   */
  @UiThread
  public RewardingDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mIVClose = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'mIVClose'", ImageView.class);
    target.mSDVReward = Utils.findRequiredViewAsType(source, R.id.sdvReward, "field 'mSDVReward'", SimpleDraweeView.class);
    target.mVSContentTip = Utils.findRequiredViewAsType(source, R.id.vsContentTip, "field 'mVSContentTip'", ViewSwitcher.class);
    target.mVSRewardBtn = Utils.findRequiredViewAsType(source, R.id.vsRewardBtn, "field 'mVSRewardBtn'", ViewSwitcher.class);
    target.mIVRewardingTip = Utils.findRequiredViewAsType(source, R.id.ivRewardingTip, "field 'mIVRewardingTip'", ImageView.class);
    target.mIVRewardedLeft = Utils.findRequiredViewAsType(source, R.id.ivRewardedLeft, "field 'mIVRewardedLeft'", ImageView.class);
    target.mTVRewardedMiddle = Utils.findRequiredViewAsType(source, R.id.tvRewardedMiddle, "field 'mTVRewardedMiddle'", TextView.class);
    target.mIVRewardedRight = Utils.findRequiredViewAsType(source, R.id.ivRewardedRight, "field 'mIVRewardedRight'", ImageView.class);
    target.mIVRewardingBtn = Utils.findRequiredViewAsType(source, R.id.ivRewardingBtn, "field 'mIVRewardingBtn'", ImageView.class);
    target.mTVRewardedBtn = Utils.findRequiredViewAsType(source, R.id.tvRewardedBtn, "field 'mTVRewardedBtn'", TextView.class);
  }

  /**
   * Sets every bound field back to null so the fragment stops referring to the old views.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIVClose = null;
    target.mSDVReward = null;
    target.mVSContentTip = null;
    target.mVSRewardBtn = null;
    target.mIVRewardingTip = null;
    target.mIVRewardedLeft = null;
    target.mTVRewardedMiddle = null;
    target.mIVRewardedRight = null;
    target.mIVRewardingBtn = null;
    target.mTVRewardedBtn = null;

    // Clearing the target is what makes the null check above reject a second call.
    this.target = null;
  }
}
