/*
 * Connects an AroundBikesDialogFragment to its inflated layout. The constructor looks up
 * llContainer and rlRoot in the source view and stores them in the target's fields, and fails if
 * either view is missing or has another type. unbind clears both fields and the target, and a
 * second unbind throws IllegalStateException.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class AroundBikesDialogFragment_ViewBinding<T extends AroundBikesDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AroundBikesDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mLLContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLLContainer'", LinearLayout.class);
    target.mRLRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRLRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLLContainer = null;
    target.mRLRoot = null;

    this.target = null;
  }
}
