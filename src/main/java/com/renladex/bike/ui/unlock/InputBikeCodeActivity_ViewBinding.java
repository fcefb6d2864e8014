/*
 * Binds an InputBikeCodeActivity's PIN entry view and bottom button, and routes button clicks to
 * the activity's onClickBtnBottom. The button view is also kept in viewBtnBottom, so unbind can
 * remove the listener as well as null the fields.
 */
package com.renladex.bike.ui.unlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import me.philio.pinentry.PinEntryView;

public class InputBikeCodeActivity_ViewBinding<T extends InputBikeCodeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener; null again after unbind.
   */
  private View viewBtnBottom;

  @UiThread
  public InputBikeCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.pinEntryView = Utils.findRequiredViewAsType(source, R.id.pin_entry_view, "field 'pinEntryView'", PinEntryView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    viewBtnBottom = view;
    // The debouncing listener drops clicks that follow too closely on an accepted one, so a quick
    // double tap reaches onClickBtnBottom once.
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

    target.pinEntryView = null;
    target.btnBottom = null;
    // Removing the listener stops a late click from calling back into the released activity.
    viewBtnBottom.setOnClickListener(null);
    viewBtnBottom = null;

    this.target = null;
  }
}
