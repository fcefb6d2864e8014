/*
 * Connects ShareDialog's two share buttons to its click methods and removes those listeners again
 * on unbind. Each click goes through a DebouncingOnClickListener, which drops rapid repeat clicks
 * before they reach the dialog. The views are kept in fields so unbind can detach the listeners,
 * and a second unbind throws.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ShareDialog_ViewBinding<T extends ShareDialog> implements Unbinder {
  protected T target;

  /**
   * The view is held so unbind can remove its click listener.
   */
  private View view2131231876;

  private View view2131231877;

  @UiThread
  public ShareDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the quoted method name is used in that error
    // message.
    view = Utils.findRequiredView(source, R.id.wechat, "method 'onClickweChatSession'");
    view2131231876 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickweChatSession(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickweChatTimeLine'");
    view2131231877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickweChatTimeLine(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listeners stops the views from calling into a dialog whose bindings have been
    // cleared.
    view2131231876.setOnClickListener(null);
    view2131231876 = null;
    view2131231877.setOnClickListener(null);
    view2131231877 = null;

    this.target = null;
  }
}
