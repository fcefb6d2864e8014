/*
 * Connects a BluetoothDeviceDialog to its layout. It finds rv_device and tv_finding, stores them
 * in the target, and fails if either is missing or has another type. It wires the close view to
 * target.close() through ButterKnife's debouncing click listener, which filters rapid repeat
 * clicks. unbind clears the fields and the close view's listener, and a second call throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BluetoothDeviceDialog_ViewBinding<T extends BluetoothDeviceDialog> implements Unbinder {
  protected T target;

  /**
   * Holds the close view so unbind can remove its click listener.
   */
  private View view2131230902;

  @UiThread
  public BluetoothDeviceDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    target.tvFinding = Utils.findRequiredViewAsType(source, R.id.tv_finding, "field 'tvFinding'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    view2131230902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvDevice = null;
    target.tvFinding = null;

    view2131230902.setOnClickListener(null);
    view2131230902 = null;

    this.target = null;
  }
}
