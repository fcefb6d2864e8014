/*
 * Attaches the account-details screen's type RadioGroup, its XRecyclerView and its empty view to
 * fields, and clears them in unbind. Target is nulled last, so a repeated unbind throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renladex.bike.R;

public class AccountDetailsActivity_ViewBinding<T extends AccountDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AccountDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if rg_account_details_type is missing or is not a RadioGroup.
    target.accountDetailsType = Utils.findRequiredViewAsType(source, R.id.rg_account_details_type, "field 'accountDetailsType'", RadioGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
    // The empty element is typed only as View, so any widget may stand in that position in the
    // layout.
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'tvEmpty'", View.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountDetailsType = null;
    target.recyclerView = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
