/*
 * Connects InviteActivity to its layout: the constructor finds the tip TextView and three
 * clickable views in the source view and attaches debouncing listeners that call the activity's
 * click methods. The clickable views are kept in fields so that unbind can detach their listeners
 * and then drop every reference. unbind works once; a second call throws IllegalStateException.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  private View view2131231877;

  private View view2131231876;

  private View view2131231333;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error message thrown when the required view is not
    // found.
    target.mTVInvitationTip = Utils.findRequiredViewAsType(source, R.id.tvInvitationTip, "field 'mTVInvitationTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickWechat'");
    view2131231877 = view;
    // DebouncingOnClickListener ignores a click that arrives while another click is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "method 'onClickWechatMoments'");
    view2131231876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWechatMoments();
      }
    });
    view = Utils.findRequiredView(source, R.id.qrCode, "method 'onClickQRCode'");
    view2131231333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQRCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so this check rejects a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVInvitationTip = null;

    // Listeners are removed so that clicks no longer reach the activity after unbinding.
    view2131231877.setOnClickListener(null);
    view2131231877 = null;
    view2131231876.setOnClickListener(null);
    view2131231876 = null;
    view2131231333.setOnClickListener(null);
    view2131231333 = null;

    this.target = null;
  }
}
