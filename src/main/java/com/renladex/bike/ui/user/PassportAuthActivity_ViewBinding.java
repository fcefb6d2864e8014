/*
 * Attaches the passport form's nine views to the activity's fields: name and id inputs, the phone
 * and call-service views, the commit button, the photo preview and its take-photo controls. Unbind
 * nulls every one of them and then target, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renladex.bike.R;

public class PassportAuthActivity_ViewBinding<T extends PassportAuthActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PassportAuthActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if its id is absent or the view has another
    // type, so these ids and widget classes must stay in the layout.
    target.mETName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'mETName'", EditText.class);
    target.mETId = Utils.findRequiredViewAsType(source, R.id.etId, "field 'mETId'", EditText.class);
    target.mTVPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhone'", TextView.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btnCommit, "field 'mTVCommit'", TextView.class);
    // The photo preview must be a Fresco SimpleDraweeView, not a plain ImageView, or the cast
    // check fails.
    target.mSDVPhoto = Utils.findRequiredViewAsType(source, R.id.sdvPassport, "field 'mSDVPhoto'", SimpleDraweeView.class);
    target.mIVTakePhoto = Utils.findRequiredViewAsType(source, R.id.ivTakePhoto, "field 'mIVTakePhoto'", ImageView.class);
    target.mTVTakePhoto = Utils.findRequiredViewAsType(source, R.id.tvTakePhoto, "field 'mTVTakePhoto'", TextView.class);
    target.mRLPhoto = Utils.findRequiredViewAsType(source, R.id.rlPhoto, "field 'mRLPhoto'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is nulled at the very end, so this check is what rejects a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mETName = null;
    target.mETId = null;
    target.mTVPhone = null;
    target.mLLCallService = null;
    target.mTVCommit = null;
    target.mSDVPhoto = null;
    target.mIVTakePhoto = null;
    target.mTVTakePhoto = null;
    target.mRLPhoto = null;

    this.target = null;
  }
}
