/*
 * Binds the 13 view fields of PortagePayActivity: the PayView, the amount and original-amount
 * labels, the recharge tips, the phone number and the bottom button. It also binds three research
 * check boxes with their title, join image and container, plus a warm-tips text. All lookups
 * happen once, in the constructor. unbind() nulls every field in the same order, then drops the
 * target so it can run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

public class PortagePayActivity_ViewBinding<T extends PortagePayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PortagePayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails fast: a missing id, or a view that is not a PayView, throws here with 'payview' named
    // in the message.
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvRechargeTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvRechargeTips'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
    // btnBottom is looked up as a TextView, so the layout may place a Button or any other TextView
    // subclass under btn_bottom.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.mCBResearch1 = Utils.findRequiredViewAsType(source, R.id.cbResearch1, "field 'mCBResearch1'", CheckBox.class);
    target.mCBResearch2 = Utils.findRequiredViewAsType(source, R.id.cbResearch2, "field 'mCBResearch2'", CheckBox.class);
    target.mCBResearch3 = Utils.findRequiredViewAsType(source, R.id.cbResearch3, "field 'mCBResearch3'", CheckBox.class);
    target.mTVResearchTitle = Utils.findRequiredViewAsType(source, R.id.tvResearchTitle, "field 'mTVResearchTitle'", TextView.class);
    target.mIVJoinResearch = Utils.findRequiredViewAsType(source, R.id.ivJoinResearch, "field 'mIVJoinResearch'", ImageView.class);
    target.mTVWarmTips = Utils.findRequiredViewAsType(source, R.id.tvWarmTips, "field 'mTVWarmTips'", TextView.class);
    target.mLLResearch = Utils.findRequiredViewAsType(source, R.id.llResearch, "field 'mLLResearch'", LinearLayout.class);
    target.mTVOriginAmount = Utils.findRequiredViewAsType(source, R.id.tv_origin_amount, "field 'mTVOriginAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind() twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the activity's views be released; the activity must not use any of
    // them after unbind().
    target.payview = null;
    target.tvAmount = null;
    target.tvRechargeTips = null;
    target.tvPhoneNumber = null;
    target.btnBottom = null;
    target.mCBResearch1 = null;
    target.mCBResearch2 = null;
    target.mCBResearch3 = null;
    target.mTVResearchTitle = null;
    target.mIVJoinResearch = null;
    target.mTVWarmTips = null;
    target.mLLResearch = null;
    target.mTVOriginAmount = null;

    this.target = null;
  }
}
