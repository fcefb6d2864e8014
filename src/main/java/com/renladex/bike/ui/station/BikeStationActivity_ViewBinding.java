/*
 * Binds the bike station screen's map, address, lock and tip views to fields of a
 * BikeStationActivity, and routes clicks on the two map buttons to its handlers. The constructor
 * looks up each view by id under source and fails on the first view that is missing or has the
 * wrong type. unbind nulls the same fields, detaches both listeners and clears target, so calling
 * it twice throws.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cheekiat.slideview.SlideView;

import com.renladex.bike.R;
import com.amap.api.maps.MapView;

public class BikeStationActivity_ViewBinding<T extends BikeStationActivity> implements Unbinder {

  protected T target;

  /**
   * The two map buttons have no fields in the activity; these references exist only so unbind can
   * remove their listeners.
   */
  private View mapMyLocationView;
  private View mapNaviMOdeView;

  @UiThread
  public BikeStationActivity_ViewBinding(T target, View source) {
    this.target = target;

    // mMapView is only assigned here; nothing in this binding calls into the map itself.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'",
        MapView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'",
        TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'",
        TextView.class);
    target.viewSwitcherLock = Utils.findRequiredViewAsType(source, R.id.view_switcher_lock, "field 'viewSwitcherLock'",
        ViewSwitcher.class);
    target.slideView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'slideView'",
        SlideView.class);

    target.mTVNotReachTip = Utils.findRequiredViewAsType(source, R.id.tvNotReachTip, "field 'mTVNotReachTip'", TextView.class);

    target.mIVHowToPark = Utils.findRequiredViewAsType(source, R.id.ivHowToPark, "field 'mIVHowToPark'", ImageView.class);

    target.mTVWifiTips = Utils.findRequiredViewAsType(source, R.id.tvWifiTips, "field 'mTVWifiTips'", TextView.class);

    mapMyLocationView = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
    mapMyLocationView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMyLocation();
      }
    });

    mapNaviMOdeView = Utils.findRequiredView(source, R.id.btn_map_navi_mode, "method 'onClickMapNaviMode'");
    // Both buttons use DebouncingOnClickListener, which suppresses rapid repeat clicks, and each
    // handler takes no argument, so the clicked view is not passed on.
    mapNaviMOdeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapNaviMode();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapView = null;
    target.tvAddress = null;
    target.tvAmount = null;
    target.viewSwitcherLock = null;
    target.slideView = null;
    target.mTVNotReachTip = null;

    target.mIVHowToPark = null;

    target.mTVWifiTips = null;

    // Clearing the listeners releases the anonymous classes that hold target, so the buttons stop
    // referencing the activity once unbind returns.
    mapMyLocationView.setOnClickListener(null);
    mapMyLocationView = null;
    mapNaviMOdeView.setOnClickListener(null);
    mapNaviMOdeView = null;

    this.target = null;
  }
}
