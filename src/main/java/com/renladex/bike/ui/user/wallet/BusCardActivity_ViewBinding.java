/*
 * Connects BusCardActivity to its layout: the constructor looks up each required view, stores it
 * in the activity's fields, and wires the two click handlers through debouncing listeners. The
 * clickable views are also kept here, so unbind can remove their listeners and clear every field
 * again.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.bratarel.loginlib.ui.widget.ClearEditText;

public class BusCardActivity_ViewBinding<T extends BusCardActivity> implements Unbinder {
  protected T target;

  private View btnEnableView;

  private View viewQuestionView;

  @UiThread
  public BusCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.wallet_bus_card_des2 = Utils.findRequiredViewAsType(source, R.id.wallet_bus_card_des2, "field 'wallet_bus_card_des2'", TextView.class);
    target.tv_input_psd = Utils.findRequiredViewAsType(source, R.id.tv_input_psd, "field 'tv_input_psd'", ClearEditText.class);
    target.layout_input_psd = Utils.findRequiredView(source, R.id.layout_input_psd, "field 'layout_input_psd'");
    View view;
    // The enable button is both a field and a click target, so one lookup serves both, and the
    // error text names the field and the method.
    view = Utils.findRequiredView(source, R.id.btn_enable, "field 'btn_enable' and method 'btn_enable'");
    target.btn_enable = view;
    btnEnableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_enable(p0);
      }
    });
    // The question view is only a click target and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.view_question, "method 'view_question'");
    viewQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.view_question(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wallet_bus_card_des2 = null;
    target.tv_input_psd = null;
    target.layout_input_psd = null;
    target.btn_enable = null;

    btnEnableView.setOnClickListener(null);
    btnEnableView = null;
    viewQuestionView.setOnClickListener(null);
    viewQuestionView = null;

    this.target = null;
  }
}
