/*
 * Attaches the credit list screen's XRecyclerView, empty view and service-phone TextView to
 * fields, and clears them in unbind. A second unbind throws because target is nulled last.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renladex.bike.R;

public class MyCreditListActivity_ViewBinding<T extends MyCreditListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreditListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // rvCredit uses the x_recycler_view id, which the message and account screens also use, so the
    // credit layout must declare it too.
    target.rvCredit = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'rvCredit'", XRecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'tvEmpty'", View.class);
    // Throws if tv_service_tel is missing or is not a TextView.
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCredit = null;
    target.tvEmpty = null;
    target.tvServiceTel = null;

    this.target = null;
  }
}
