/*
 * Binds the appeal screen's text input, character-count view and bottom button, and sends
 * debounced button clicks to onClickBtnBottom. The button view is kept in this binding so unbind
 * can remove its listener. Unbind then nulls the fields and the target, so a second call throws.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class SettingsAppealActivity_ViewBinding<T extends SettingsAppealActivity> implements Unbinder {
  protected T target;

  private View viewBtnBottom;

  @UiThread
  public SettingsAppealActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    // findRequiredView then castView checks presence and type separately; either failure names
    // btnBottom and onClickBtnBottom.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    viewBtnBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
    // Looked up after the listener is set; a missing tv_character still throws, leaving the click
    // listener already attached.
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLabel = null;
    target.btnBottom = null;
    // The listener is cleared here because it captures target, and the view could otherwise keep
    // the activity reachable.
    viewBtnBottom.setOnClickListener(null);
    viewBtnBottom = null;
    target.tvCharacter = null;

    this.target = null;
  }
}
