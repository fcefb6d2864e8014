/*
 * Connects the activity's @BindView fields to views in an inflated layout and disconnects them
 * again. The constructor finds each ID under source, casts the view to the field's type and
 * assigns it on target. unbind sets the same fields to null and drops target, so each binding can
 * be cleared only once.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ArtificialAuthActivity_ViewBinding<T extends ArtificialAuthActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws, naming the field, when a view is missing or has another type. A
   * layout without R.id.checkBox, for example, stops binding at that line instead of leaving a
   * null field. Marked to run on the UI thread.
   */
  @UiThread
  public ArtificialAuthActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mETName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'mETName'", EditText.class);
    target.mETId = Utils.findRequiredViewAsType(source, R.id.etId, "field 'mETId'", EditText.class);
    target.mRLPhoto = Utils.findRequiredViewAsType(source, R.id.rlPhoto, "field 'mRLPhoto'", RelativeLayout.class);
    target.mSDVPhoto = Utils.findRequiredViewAsType(source, R.id.sdvPassport, "field 'mSDVPhoto'", SimpleDraweeView.class);
    target.mIVTakePhoto = Utils.findRequiredViewAsType(source, R.id.ivTakePhoto, "field 'mIVTakePhoto'", ImageView.class);
    target.mTVTakePhoto = Utils.findRequiredViewAsType(source, R.id.tvTakePhoto, "field 'mTVTakePhoto'", TextView.class);
    target.mRLPhotoSide = Utils.findRequiredViewAsType(source, R.id.rlPhotoSide, "field 'mRLPhotoSide'", RelativeLayout.class);
    target.mSDVPhotoSide = Utils.findRequiredViewAsType(source, R.id.sdvPassportSide, "field 'mSDVPhotoSide'", SimpleDraweeView.class);
    target.mIVTakePhotoSide = Utils.findRequiredViewAsType(source, R.id.ivTakePhotoSide, "field 'mIVTakePhotoSide'", ImageView.class);
    target.mTVTakePhotoSide = Utils.findRequiredViewAsType(source, R.id.tvTakePhotoSide, "field 'mTVTakePhotoSide'", TextView.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btnCommit, "field 'mTVCommit'", TextView.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
    target.mTVPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhone'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.licenseView = Utils.findRequiredViewAsType(source, R.id.licenseView, "field 'licenseView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, any code in the activity that touches these fields sees null, so it must not run
    // after unbinding.
    target.mETName = null;
    target.mETId = null;
    target.mRLPhoto = null;
    target.mSDVPhoto = null;
    target.mIVTakePhoto = null;
    target.mTVTakePhoto = null;
    target.mRLPhotoSide = null;
    target.mSDVPhotoSide = null;
    target.mIVTakePhotoSide = null;
    target.mTVTakePhotoSide = null;
    target.mTVCommit = null;
    target.mLLCallService = null;
    target.mTVPhone = null;
    target.checkBox = null;
    target.licenseView = null;

    this.target = null;
  }
}
