/*
 * Wires a SettingsActivity to its layout through ButterKnife. The constructor puts the logout
 * TextView into the activity's btnLogout field and gives each of six row views a debounced click
 * listener that passes the clicked view to one onClick method on the target. The row views are
 * kept in fields so that unbind can detach their listeners, null the activity's field and drop the
 * target. The constructor runs on the UI thread against an inflated layout, and unbind may run
 * only once.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  /**
   * One of the six row views, kept only so that unbind can remove its click listener; the
   * constructor sets each of them once.
   */
  private View view2131624095;

  private View view2131624097;

  private View view2131624099;

  private View view2131624101;

  private View view2131624103;

  private View view2131624105;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredView fails with an error built from the quoted description when source
    // lacks the id, so every id bound here must exist in the inflated layout.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", TextView.class);
    view = Utils.findRequiredView(source, R.id.personal_info, "method 'onClickPersonalInfo'");
    view2131624095 = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // handled, so a quick double tap opens the target screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPersonalInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClickFeedback'");
    view2131624097 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.appeal, "method 'onClickAppeal'");
    view2131624099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAppeal(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.report_limited_road, "method 'onClickReportLimitedRoad'");
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReportLimitedRoad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'onClickClearCache'");
    view2131624103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onClickAbout'");
    view2131624105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // On a second call the target is already null and this throws, because the first call cleared
    // everything below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLogout = null;

    // Removing each listener drops the reference the anonymous listener holds to the activity, so
    // a view that outlives the activity no longer keeps it reachable.
    view2131624095.setOnClickListener(null);
    view2131624095 = null;
    view2131624097.setOnClickListener(null);
    view2131624097 = null;
    view2131624099.setOnClickListener(null);
    view2131624099 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
    view2131624103.setOnClickListener(null);
    view2131624103 = null;
    view2131624105.setOnClickListener(null);
    view2131624105 = null;

    this.target = null;
  }
}
