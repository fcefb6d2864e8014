/*
 * Connects WelcomeActivity's view fields to a layout in the ButterKnife style. The constructor
 * looks up each required view in the source view by id, checks its type and assigns it onto the
 * target's field. unbind nulls those same fields and drops the target, so a second call throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null value marks that the bindings are cleared.
   */
  protected T target;

  /**
   * The description string passed with each lookup names the field, so a missing or wrongly typed
   * view is reported against that field.
   */
  @UiThread public WelcomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mIVDefaultAd = Utils.findRequiredViewAsType(source, R.id.ivDefaultAd, "field 'mIVDefaultAd'", SimpleDraweeView.class);
    target.mFLFlash = Utils.findRequiredViewAsType(source, R.id.flFlash, "field 'mFLFlash'", FrameLayout.class);
    target.mFLAutoFlash = Utils.findRequiredViewAsType(source, R.id.flAutoFlash, "field 'mFLAutoFlash'", FrameLayout.class);
    target.mSDVFlash = Utils.findRequiredViewAsType(source, R.id.sdvFlash, "field 'mSDVFlash'", SimpleDraweeView.class);
    target.mTVSkipFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipFlash, "field 'mTVSkipFlash'", TextView.class);
    target.mCBAutoFlash = Utils.findRequiredViewAsType(source, R.id.cbAutoFlash, "field 'mCBAutoFlash'", ViewGroup.class);
    target.mFLGuide = Utils.findRequiredViewAsType(source, R.id.flGuide, "field 'mFLGuide'", FrameLayout.class);
    target.mVPGuide = Utils.findRequiredViewAsType(source, R.id.vpGuide, "field 'mVPGuide'", ViewPager.class);
    target.mLLIndicator = Utils.findRequiredViewAsType(source, R.id.llIndicator, "field 'mLLIndicator'", LinearLayout.class);
    target.mTVSkipAutoFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipAutoFlash, "field 'mTVSkipAutoFlash'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    T target = this.target;
    // A second unbind fails at once instead of clearing already-null fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIVDefaultAd = null;
    target.mFLFlash = null;
    target.mFLAutoFlash = null;
    target.mSDVFlash = null;
    target.mTVSkipFlash = null;
    target.mCBAutoFlash = null;
    target.mFLGuide = null;
    target.mVPGuide = null;
    target.mLLIndicator = null;
    target.mTVSkipAutoFlash = null;

    // Clearing the target last makes any later unbind call hit the check above.
    this.target = null;
  }
}
