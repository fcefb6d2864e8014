/*
 * Binds the nickname input and the bottom button, and routes clicks on that button through a
 * debouncing listener to the activity's onClickBtnBottom. The button view is also kept in this
 * binding. That lets unbind remove the listener as well as null the fields, and a second unbind
 * throws.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.bratarel.loginlib.ui.widget.ClearEditText;
import com.renladex.bike.R;

public class ChangeNicknameActivity_ViewBinding<T extends ChangeNicknameActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can detach the click listener after the target's own field is cleared.
   */
  private View viewBtnBottom;

  @UiThread
  public ChangeNicknameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cetChangenickname = Utils.findRequiredViewAsType(source, R.id.cet_changenickname, "field 'cetChangenickname'", ClearEditText.class);
    // The description names both the field and the method, so a missing btn_bottom fails with a
    // message naming both.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'tvConfirm' and method 'onClickBtnBottom'");
    target.tvConfirm = Utils.castView(view, R.id.btn_bottom, "field 'tvConfirm'", TextView.class);
    viewBtnBottom = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks until it re-enables itself, so
    // a rapid double tap calls onClickBtnBottom once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cetChangenickname = null;
    target.tvConfirm = null;
    // Removing the listener drops the anonymous class's reference to target, so the button no
    // longer holds the activity.
    viewBtnBottom.setOnClickListener(null);
    viewBtnBottom = null;

    this.target = null;
  }
}
