/*
 * Binds a Bluetooth list row's signal icon, bike number text and unlock text to the holder's
 * fields by id, and nulls them in unbind(). The target is cleared last, so unbind() works once and
 * a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.renladex.bike.R;

public class BluetoothAdapter$ViewHolder_ViewBinding<T extends BluetoothAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BluetoothAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the row layout lacks the id or holds a view of another type.
    target.ivSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'ivSignal'", ImageView.class);
    target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'", TextView.class);
    target.unlock = Utils.findRequiredViewAsType(source, R.id.tv_unlock, "field 'unlock'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivSignal = null;
    target.tvBikeNo = null;
    target.unlock = null;

    this.target = null;
  }
}
