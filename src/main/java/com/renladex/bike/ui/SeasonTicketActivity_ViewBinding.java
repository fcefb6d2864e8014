/*
 * Binds the season-ticket screen's time, expiry and balance labels, the ticket grid and the
 * confirm button, whose taps call onClickConfirm() on the activity. The confirm view is kept in
 * viewBtnConfirm so unbind() can remove its click listener before clearing the fields and the
 * target. unbind() can run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class SeasonTicketActivity_ViewBinding<T extends SeasonTicketActivity> implements Unbinder {
  protected T target;

  private View viewBtnConfirm;

  @UiThread
  public SeasonTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvSeasonTicketExpiry = Utils.findRequiredViewAsType(source, R.id.tv_seasonTicketexpiry, "field 'tvSeasonTicketExpiry'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'gridView'", ExpandableHeightGridView.class);
    // btn_confirm serves as both field and click source, so it is found once and then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    viewBtnConfirm = view;
    // Debounced: a second tap before the main thread posts again is dropped, so a quick double tap
    // confirms only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTime = null;
    target.tvSeasonTicketExpiry = null;
    target.tvBalance = null;
    target.gridView = null;
    target.btnConfirm = null;
    // Without removing this listener, the button would still call onClickConfirm() on the released
    // activity.
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;

    this.target = null;
  }
}
