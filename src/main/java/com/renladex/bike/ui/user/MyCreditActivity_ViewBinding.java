/*
 * Binds MyCreditActivity's views and click handlers from a root view, and releases them again in
 * unbind. The constructor fills three target fields with required views. It then attaches
 * debounced click listeners to three more views, each forwarding to one target method, and keeps
 * those views in fields so unbind can detach the listeners. unbind works only once: it clears
 * target at the end, and a later call throws.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyCreditActivity_ViewBinding<T extends MyCreditActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind's null check relies on this.
   */
  protected T target;

  /**
   * Holds the view found for R.id.tv_credit_rule so unbind can remove its click listener; the
   * other two view fields do the same for their ids.
   */
  private View view2131231727;

  private View view2131231827;

  private View view2131231724;

  @UiThread
  public MyCreditActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type, and the
    // quoted text names the field in that error.
    target.myCreditPoint = Utils.findRequiredViewAsType(source, R.id.tv_credit_point, "field 'myCreditPoint'", TextView.class);
    target.itemCredit = Utils.findRequiredViewAsType(source, R.id.item_credit, "field 'itemCredit'", ItemCredit.class);
    target.tvCreditTip = Utils.findRequiredViewAsType(source, R.id.tv_credit_tip, "field 'tvCreditTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_credit_rule, "method 'onCreditRileClick'");
    view2131231727 = view;
    // DebouncingOnClickListener lets only one click through when several arrive in quick
    // succession, so the target method is not run twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditRileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_detail, "method 'onClickViewMore'");
    view2131231827 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_credit_negative, "method 'onCreditNegativeClick'");
    view2131231724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditNegativeClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this line with target already null and fails here instead of
    // touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myCreditPoint = null;
    target.itemCredit = null;
    target.tvCreditTip = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // anonymous listeners that point back to target.
    view2131231727.setOnClickListener(null);
    view2131231727 = null;
    view2131231827.setOnClickListener(null);
    view2131231827 = null;
    view2131231724.setOnClickListener(null);
    view2131231724 = null;

    this.target = null;
  }
}
