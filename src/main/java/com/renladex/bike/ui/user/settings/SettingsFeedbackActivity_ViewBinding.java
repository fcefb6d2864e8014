/*
 * Binds SettingsFeedbackActivity's btnBottom and ceAddLable fields through ButterKnife and passes
 * debounced clicks on the bottom button to onClickBtnBottom; unbind undoes this once by clearing
 * both fields and the listener.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

public class SettingsFeedbackActivity_ViewBinding<T extends SettingsFeedbackActivity> implements Unbinder {
  protected T target;

  private View view2131624142;

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView then checks that this same
    // view is a TextView and fails with the quoted description if it is not.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    view2131624142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
    target.ceAddLable = Utils.findRequiredViewAsType(source, R.id.ce_addlable, "field 'ceAddLable'", CharacterEditext.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.ceAddLable = null;

    view2131624142.setOnClickListener(null);
    view2131624142 = null;

    this.target = null;
  }
}
