/*
 * Binds the navigation bar, map navigation view and compass image of a RouteNaviActivity. It also
 * routes clicks on the compass intro layout to onClickNaviCompassIntroLayout, and unbind undoes
 * both.
 */
package com.renladex.bike.ui.navi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.amap.api.navi.AMapNaviView;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.renladex.bike.R;

public class RouteNaviActivity_ViewBinding<T extends RouteNaviActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View viewNaviCompassIntroLayout;

  @UiThread
  public RouteNaviActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.mAMapNaviView = Utils.findRequiredViewAsType(source, R.id.navi_view, "field 'mAMapNaviView'", AMapNaviView.class);
    target.ivNaviCompass = Utils.findRequiredViewAsType(source, R.id.navi_compass, "field 'ivNaviCompass'", ImageView.class);
    // This view is looked up only for its click and is not stored in the activity.
    view = Utils.findRequiredView(source, R.id.navi_compass_intro_layout, "method 'onClickNaviCompassIntroLayout'");
    viewNaviCompassIntroLayout = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself on the main thread,
    // so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNaviCompassIntroLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navigationBar = null;
    target.mAMapNaviView = null;
    target.ivNaviCompass = null;
    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the activity.
    viewNaviCompassIntroLayout.setOnClickListener(null);
    viewNaviCompassIntroLayout = null;

    this.target = null;
  }
}
