/*
 * Attaches the message screen's empty view and XRecyclerView to fields and clears them in unbind.
 * Because target is nulled last, a repeated unbind throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renladex.bike.R;

public class MessageActivity_ViewBinding<T extends MessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Both ids, empty and x_recycler_view, must exist in the layout or construction throws naming
    // the field.
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'tvEmpty'", View.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvEmpty = null;
    target.recyclerView = null;

    this.target = null;
  }
}
