/*
 * Binds the main activity's layout views into that activity's fields and wires seven clickable
 * views to its handler methods, then undoes all of it in unbind. The constructor looks up each id
 * in the given source view and assigns the result to the matching target field. For each clickable
 * view it also installs a debounced listener that forwards to the target, and keeps that view in a
 * private field of this class so unbind can detach it. The constructor must run before the target
 * reads any bound field, and unbind may run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.weight.NewDrawerStepView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * The activity whose fields are filled in; unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  protected T target;

  /**
   * These private fields hold every view that received a click listener, whether or not the target
   * also has a field for it, so unbind can clear each listener without going through the target.
   */
  private View viewMapRefreshContainer;

  private View viewMapRecommendedStation;

  private View viewRideArea;

  private View viewMyLocation;

  private View viewCustomerService;

  private View viewMoreService;

  private View viewMessage;

  /**
   * Must run on the UI thread. An id missing from source, or bound to a view of another type,
   * makes the lookup throw, and the quoted description names the field or method in that error, so
   * a layout change fails here rather than as a later null.
   */
  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout_drawer, "field 'leftDrawer'", ViewGroup.class);
    target.mTopUseBikeView = Utils.findRequiredViewAsType(source, R.id.home_top, "field 'mTopUseBikeView'", HomeTopPopWindow.class);
    target.viewSwitcherBtnMapTop = Utils.findRequiredViewAsType(source, R.id.view_switcher_btn_map_top, "field 'viewSwitcherBtnMapTop'", ViewSwitcher.class);
    target.btnMapTopHangTag = Utils.findRequiredViewAsType(source, R.id.btn_map_top_hang_tag, "field 'btnMapTopHangTag'", ImageView.class);
    target.btnQrLockHangTag = Utils.findRequiredViewAsType(source, R.id.hang_tag_qr_lock, "field 'btnQrLockHangTag'", ImageView.class);
    target.btnMapTop = Utils.findRequiredViewAsType(source, R.id.btn_map_top, "field 'btnMapTop'", TextView.class);
    target.btnMapMainContainer = Utils.findRequiredViewAsType(source, R.id.main_button_container, "field 'btnMapMainContainer'", ViewGroup.class);
    target.mapArea = Utils.findRequiredViewAsType(source, R.id.map_area, "field 'mapArea'", ViewGroup.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", ViewGroup.class);
    // This view backs both a field and a click handler, so it is found once untyped, then cast for
    // the field, and the same instance is kept for unbind.
    View view = Utils.findRequiredView(source, R.id.map_refresh_container, "field 'mapRefreshContainer' and method 'onClickMapRefresh'");
    target.mapRefreshContainer = Utils.castView(view, R.id.map_refresh_container, "field 'mapRefreshContainer'", ViewGroup.class);
    viewMapRefreshContainer = view;
    // The debouncing listener drops any click, on this or another debounced view, that arrives
    // before the main thread has run the task that re-enables clicks after the last one, so a fast
    // double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapRefresh();
      }
    });
    target.ivMapRefresh = Utils.findRequiredViewAsType(source, R.id.iv_map_refresh, "field 'ivMapRefresh'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation' and method 'onClickMapRecommendedStation'");
    target.ivMapRecommendedBikeStation = Utils.castView(view, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation'", ImageView.class);
    viewMapRecommendedStation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapRecommendedStation();
      }
    });
    target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", NewDrawerStepView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.personalTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_top, "field 'personalTopAdsView'", ViewGroup.class);
    target.personalBottomAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_bottom, "field 'personalBottomAdsView'", ViewGroup.class);
    target.homeMarqueeAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_marquee, "field 'homeMarqueeAdsView'", ViewGroup.class);
    target.homeTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_top, "field 'homeTopAdsView'", ViewGroup.class);
    target.homeTopAdsView2 = Utils.findRequiredViewAsType(source, R.id.ads_home_top2, "field 'homeTopAdsView2'", ViewGroup.class);
    target.homeMiddleAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_middle, "field 'homeMiddleAdsView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_ride_area, "field 'mIVRideArea' and method 'onClickMapRideArea'");
    target.mIVRideArea = Utils.castView(view, R.id.btn_ride_area, "field 'mIVRideArea'", ImageView.class);
    viewRideArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapRideArea();
      }
    });
    // The radio group and its two buttons are bound as plain fields, with no listener attached
    // here.
    target.mRGTopCheck = Utils.findRequiredViewAsType(source, R.id.rgCheck, "field 'mRGTopCheck'", RadioGroup.class);
    target.mRBBike = Utils.findRequiredViewAsType(source, R.id.rbCheckBike, "field 'mRBBike'", RadioButton.class);
    target.mRBStation = Utils.findRequiredViewAsType(source, R.id.rbCheckStation, "field 'mRBStation'", RadioButton.class);
    target.mBtnMustRead = Utils.findRequiredViewAsType(source, R.id.btnMustRead, "field 'mBtnMustRead'", ViewGroup.class);
    target.mTVMustRead = Utils.findRequiredViewAsType(source, R.id.tvMustRead, "field 'mTVMustRead'", TextView.class);
    target.mIVMustReadIcon = Utils.findRequiredViewAsType(source, R.id.ivMustReadIcon, "field 'mIVMustReadIcon'", ImageView.class);
    target.mHomeTopActBike = Utils.findRequiredViewAsType(source, R.id.homeTopActBike, "field 'mHomeTopActBike'", HomeTopActivityBikePopWindow.class);
    target.viewStationsEntry = Utils.findRequiredViewAsType(source, R.id.viewStationsEntry, "field 'viewStationsEntry'", ViewGroup.class);
    target.homeTopBikeInfo = Utils.findRequiredViewAsType(source, R.id.bike_info_home_top, "field 'homeTopBikeInfo'", ViewGroup.class);
    // From here on, views are bound only for their click handlers, so the target gets no field for
    // them and the private field is the only reference kept.
    view = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
    viewMyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMyLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_map_customer_service, "method 'onClickMapCustomerService'");
    viewCustomerService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapCustomerService();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more_service, "method 'onClickMapMoreService'");
    viewMoreService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapMoreService();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_message, "method 'onClickMessage'");
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessage();
      }
    });
  }

  /**
   * Reverses the constructor. The null check makes a second call fail fast, the target's view
   * fields are cleared so the activity no longer holds the views, and each listener is removed so
   * no view keeps the target reachable through its anonymous listener. Overrides must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navigationBar = null;
    target.mDrawerLayout = null;
    target.leftDrawer = null;
    target.mTopUseBikeView = null;
    target.viewSwitcherBtnMapTop = null;
    target.btnMapTopHangTag = null;
    target.btnQrLockHangTag = null;
    target.btnMapTop = null;
    target.btnMapMainContainer = null;
    target.mapArea = null;
    target.mapContainer = null;
    target.mapRefreshContainer = null;
    target.ivMapRefresh = null;
    target.ivMapRecommendedBikeStation = null;
    target.stepView = null;
    target.avatar = null;
    target.personalTopAdsView = null;
    target.personalBottomAdsView = null;
    target.homeMarqueeAdsView = null;
    target.homeTopAdsView = null;
    target.homeTopAdsView2 = null;
    target.homeMiddleAdsView = null;
    target.mIVRideArea = null;
    target.mRGTopCheck = null;
    target.mRBBike = null;
    target.mRBStation = null;
    target.mBtnMustRead = null;
    target.mTVMustRead = null;
    target.mIVMustReadIcon = null;
    target.mHomeTopActBike = null;
    target.viewStationsEntry = null;
    target.homeTopBikeInfo = null;

    // Listeners are detached through the private references, which also covers the four views the
    // target has no field for.
    viewMapRefreshContainer.setOnClickListener(null);
    viewMapRefreshContainer = null;
    viewMapRecommendedStation.setOnClickListener(null);
    viewMapRecommendedStation = null;
    viewRideArea.setOnClickListener(null);
    viewRideArea = null;
    viewMyLocation.setOnClickListener(null);
    viewMyLocation = null;
    viewCustomerService.setOnClickListener(null);
    viewCustomerService = null;
    viewMoreService.setOnClickListener(null);
    viewMoreService = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;

    // Cleared last; once it is null, the check at the top makes any further call throw.
    this.target = null;
  }
}
