/*
 * Fills the drawback screen's view fields from the inflated layout and clears them again on
 * unbind. The constructor looks up each id under source and casts it to the field's type.
 * findRequiredViewAsType throws an exception naming the field when the id is absent or the view
 * has another type, so a layout change shows up at bind time.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class ApplyDrawbackActivity_ViewBinding<T extends ApplyDrawbackActivity> implements Unbinder {
  /**
   * Kept so unbind can reach the same screen; it is null once unbound.
   */
  protected T target;

  @UiThread
  public ApplyDrawbackActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mPPLPhoto = Utils.findRequiredViewAsType(source, R.id.pplPhoto, "field 'mPPLPhoto'", PickPictureLayout.class);
    target.mETRemark = Utils.findRequiredViewAsType(source, R.id.etRemark, "field 'mETRemark'", CharacterEditext.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'mTVCommit'", TextView.class);
    target.mTVPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhoneNumber'", TextView.class);
    target.mTVOrderNO = Utils.findRequiredViewAsType(source, R.id.tvOrderNO, "field 'mTVOrderNO'", TextView.class);
    target.mTVBikeNO = Utils.findRequiredViewAsType(source, R.id.tvBikeNO, "field 'mTVBikeNO'", TextView.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is nulled at the end, so a second unbind throws instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPPLPhoto = null;
    target.mETRemark = null;
    target.mTVCommit = null;
    target.mTVPhoneNumber = null;
    target.mTVOrderNO = null;
    target.mTVBikeNO = null;
    target.mLLCallService = null;

    this.target = null;
  }
}
