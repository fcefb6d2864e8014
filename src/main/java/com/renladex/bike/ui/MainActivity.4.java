package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.event.ViewBikeStationEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.route.RouteSearch;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen holding the map with two top tabs, bikes and stations. It reacts to sign-in, order
 * and push events from EventBus and SDKEventBus, and forwards lifecycle calls to the map view and
 * its controller.
 */
public class MainActivity extends BaseActivity {
  private static MainActivity instance;

  @Deprecated
  private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

  private boolean isUserSign;
  private boolean isRegisterSign;

  @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
  @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;

  private AMap mMap;
  private MapView mMapView;
  private MapViewController mMapViewController;
  private float mCurrentZoomLevel;
  private RouteSearch mRouteSearch;

  private int  showMyLocationDelay     = 0;
  private boolean followingMode         = false;
  private boolean        actionByUser             = false;
  private boolean refreshRideArea = false;
  private boolean shouldMoveCameraAfterSearch = false;
  private boolean shouldMoveCameraAfterSelectBike = false;

  private AMapSensorEventHelper mSensorHelper;
  private Marker                mMyLocationMarker;

  private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      checkNetWorkConnect();
    }
  };
  private AdsViewController homeTopAdsViewController;
  private AMapEventListener mAMapEventListener = new AMapEventListener();
  private boolean mNearbyBikeVisible = true;
  private boolean mHasSuccessfulPosition = false;
  private boolean mHasCityShow = false;
  private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
  private List<Marker> mBikeStationMarkers = new ArrayList<>();
  private Handler mBikeStationHandler = new Handler();
  private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();
  private ArrayList<Ads> mHomeTopAds;
  private ArrayList<Ads> mHomeMarqueeAds;
  private boolean homeTopAdsClosed;

  private AdsViewController homeTopAdsViewController2;
  private AdsViewController homeMiddleAdsViewController;
  private boolean mShouldMoveCameraWhenChangeCity = true;
  private AdsViewController personalTopAdsViewController;
  private AdsViewController personalBottomAdsViewController;
  private boolean mShouldShowBikeInfoRightNow = true;
  private RentalBillingRules rentaBillingRules;

  @BindView(R.id.rgCheck) RadioGroup mRGTopCheck;
  @BindView(R.id.rbCheckBike) RadioButton mRBBike;
  @BindView(R.id.rbCheckStation) RadioButton mRBStation;
  @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
  private LatLng mPreBikePosition;
  private Bike stationBike;

  private enum BtnMustReadType {MustRead, StationDescription}

  enum EnmTopCheckType {ENM_BIKE, ENM_STATION}

  /**
   * 切换到车
   */
  private void onCheckBike() {
    mTopCheckType = EnmTopCheckType.ENM_BIKE;
    //地图上所有站点隐藏 附近车辆显示
    FranchiseeManager.getInstance().setOnGoingFranchiseeId(-1);
    clearRideArea();
    mRBBike.getPaint().setFakeBoldText(true);
    mRBStation.getPaint().setFakeBoldText(false);

    if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
      showHomeMarqueeAds();
    }

    setHomeTopBikeInfo(false, null);
    if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
      showHomeTopAds();
    }

    setMustReadBtn(BtnMustReadType.MustRead);
    hideStationInfoMarker();
    enableNearbyStationsVisible(false);
    enableNearbyBikeVisible(true, null);
    setStationsEntryVisible(false);

    // The camera position or its target can be null before the map settles, so no fetch happens
    // then.
    if (mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
      // Bikes are fetched again only when the camera is 500 m or more from the last fetch point.
      // That point moves only on a fetch: a 300 m pan keeps the old bikes, a 600 m pan fetches and
      // becomes the new anchor.
      if (mPreBikePosition != null && AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreBikePosition) < 500) {
        // 500米以内不刷新车
      } else {
        requestBikesAroundMapCenter();
        mPreBikePosition = mMap.getCameraPosition().target;
      }
    }
  }

  /**
   * True while a ViewBikeStationFragment with its tag is attached.
   */
  private boolean isIndexCorvered() {
    return getSupportFragmentManager().findFragmentByTag(ViewBikeStationFragment.TAG) != null;
  }

  private void onCheckStation(boolean showEntry, Bike bike) {
    stationBike = bike;
    // 切换到站点
    mTopCheckType = EnmTopCheckType.ENM_STATION;
    mRBBike.getPaint().setFakeBoldText(false);
    mRBStation.getPaint().setFakeBoldText(true);

    hideHomeTopAds();

    setMustReadBtn(BtnMustReadType.StationDescription);
    if (showEntry) {
      setStationsEntryVisible(true);
    } else {
      // With no bike the request uses franchisee id 0 and the current camera target.
      long franchiseeId = 0;

      if (bike != null) {
        franchiseeId = bike.franchiseeId;
      }
      setStationsEntryVisible(false);
      setHomeTopBikeInfo(true, bike);
      setLoadingIconStatus(true);
      LatLng bikeLatLng = null;
      if (bike != null) {
        bikeLatLng = new LatLng(bike.latitude, bike.longitude);
        // The camera jumps to the bike at zoom 17 before stations are requested around that point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bikeLatLng, 17));
      }
      if (bikeLatLng == null) {
        bikeLatLng = mMap.getCameraPosition().target;
      }
      // The loading icon is cleared for every result. EMPTY and ERROR each show their own toast,
      // and SUCCESS shows none.
      requestGetBikeStations(true, bikeLatLng, franchiseeId, state -> {
        setLoadingIconStatus(false);
        if (state == IRequestStationsListener.StationsState.EMPTY) {
          ToastUtil.showToast(R.string.no_station_drag_to_more);
        } else if (state == IRequestStationsListener.StationsState.ERROR) {
          ToastUtil.showToast(R.string.toast_no_nearby_station);
        }
      });
      refreshRideArea(false, franchiseeId);
    }
  }

  /**
   * Does nothing for an empty or null marker list.
   */
  private void enableNearbyStationsVisible(boolean visible) {
    if (!ListUtil.isEmpty(mBikeStationMarkers)) {
      for (Marker previous : mBikeStationMarkers) {
        previous.setVisible(visible);
      }
    }
  }

  /**
   * Hides only the layer of the tab not selected.
   */
  private void processTabContentUI() {
    if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
      enableNearbyBikeVisible(false, null);
    } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
      enableNearbyStationsVisible(false);
    }
  }

  private void startScanActivity() {
    // The billing rule kind is checked only with no current order and no single bike selected, and
    // a current billing rule must exist then. Only kind 1 may start from a QR scan; other kinds
    // get a mismatch dialog.
    if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
      if (1 == BikeManager.getInstance().getCurRentalBillingRules().bikeKind) {
        BikeConfirmActivity.launchFormForResult(this, null, BikeManager.getInstance().getCurRentalBillingRules().code, true, BikeConfirmActivity.REQUESTCODE_SCAN);
      } else {
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false).setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr).setOkButton(R.string.P0_4_D2_3, null).build();
        CommonDialog.show(getContext(), params);
      }
    } else {
      Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
      intent.putExtra("bike_code_purpose", 1);
      startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
  }

  public void startBluetoothActivity() {
    // Mirror of the scan check: only kind 2 may start the Bluetooth flow.
    if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
      if (2 == BikeManager.getInstance().getCurRentalBillingRules().bikeKind) {
        BikeConfirmActivity.launchFormForResult(this, null, BikeManager.getInstance().getCurRentalBillingRules().code, true, BikeConfirmActivity.REQUESTCODE_BLUETOOTH);
      } else {
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false).setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth).setOkButton(R.string.P0_4_D2_3, null).build();
        CommonDialog.show(getContext(), params);
      }
    } else {
      startActivity(new Intent(this, BluetoothShakeActivity.class));
    }
  }

  @OnClick(R.id.iv_sidebar_message)
  public void onClickMessage() {
    if (LoginLibrary.getInstance().isUserSignedIn()) {
      mDrawerLayout.closeDrawer(leftDrawer);
      startActivity(new Intent(this, MessageActivity.class));
    } else {
      LoginLibrary.getInstance().goSignIn();
    }
  }

  private void setUpMap() {
    // Runs once, because mMap is non-null after the first call. The sensor helper is also created
    // only here.
    if (mMap == null) {
      mMap = mMapView.getMap();
      final UiSettings uiSettings = mMap.getUiSettings();
      uiSettings.setZoomControlsEnabled(false);
      uiSettings.setRotateGesturesEnabled(false);
      uiSettings.setTiltGesturesEnabled(false);
      uiSettings.setMyLocationButtonEnabled(false);
      uiSettings.setGestureScaleByMapCenter(true);

      mSensorHelper = new AMapSensorEventHelper(this);
      mSensorHelper.registerSensorListener();

      mMap.setOnCameraChangeListener(mAMapEventListener);
      mMap.setOnMapClickListener(mAMapEventListener);
      mMap.setOnMarkerClickListener(mAMapEventListener);
      mMap.setOnMarkerDragListener(mAMapEventListener);
      mMap.setInfoWindowAdapter(mAMapEventListener);
      mMap.setOnInfoWindowClickListener(mAMapEventListener);
      mMap.getProjection().getVisibleRegion();
      mMap.setAMapGestureListener(mAMapEventListener);

      mRouteSearch = new RouteSearch(getContext());
      mRouteSearch.setRouteSearchListener(mAMapEventListener);

      LocationInfo info = MainApplication.getApplication().getLastCityInfo();
      if (info != null && !TextUtils.isEmpty(info.getCity())) {
        DebugLog.i("-------------------------- animate to city position");
        // Only when a last city is known: the delay becomes 2000 instead of 0 and the camera
        // animates to city zoom 10. mCurrentZoomLevel is set by hand to match that zoom.
        showMyLocationDelay = 2000;
        mHasCityShow = true;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.getLatitude(), info.getLongitude()), 10));
        mCurrentZoomLevel = 10;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    mMapViewController.onResume();
    mapOnResumeIfNessacery();
    // mSensorHelper stays null until setUpMap has run.
    if (mSensorHelper != null) {
      mSensorHelper.registerSensorListener();
      mSensorHelper.setCurrentMarker(mMyLocationMarker);
    }
    // Paired with unregisterReceiver in onPause. Unregistering a receiver that is not registered
    // throws IllegalArgumentException, so both calls must stay in these two callbacks.
    registerNetWorkChanagedListener();
  }


  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(netWorkChanagedReceiver);
    if (mSensorHelper != null) {
      mSensorHelper.unRegisterSensorListener();
      mSensorHelper.setCurrentMarker(null);
    }
    mMapViewController.onPause();
    mMapView.onPause();
    // Drops the last refresh location and every pending callback on the station handler, so no
    // queued station refresh runs while paused.
    refreshBikeStationsRunnable.lastRefreshLocation = null;
    mBikeStationHandler.removeCallbacksAndMessages(null);
  }


  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mMapViewController.onSaveInstanceState(outState);
    mMapView.onSaveInstanceState(outState);
  }


  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mMapViewController.onLowMemory();
    mMapView.onLowMemory();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    DebugLog.d("onDestroy...");
    // Clears the static instance and both event bus registrations, so no event reaches a destroyed
    // activity.
    instance = null;
    SDKEventBus.getDefault().unregister(this);
    EventBus.getDefault().unregister(this);
    mHasSuccessfulPosition = false;

    mMapViewController.onDestroy();
    mMapView.onDestroy();
    mTopUseBikeView.onDestroy();

    BikeManager.getInstance().onDestory();
    AppSettings.getInstance().destroy();

    destroyAdsControllers(
        homeTopAdsViewController,
        homeTopAdsViewController2,
        homeMiddleAdsViewController,
        personalTopAdsViewController,
        personalBottomAdsViewController
    );
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * 刷新
   */
  public void onEvent(BillRulesChanagedEvent e) {
    refresh();
  }

  public void onEvent(SignedInEvent event) {
    // Bike and UI refresh happen only for a signed-in result. Push membership and the analytics
    // profile are updated either way.
    isUserSign = event.signInResponseData.isUserSignedIn();
    isRegisterSign = event.isRegisterSign;
    if (isUserSign) {
      BikeManager.getInstance().refresh(null, null);
      clearWalkRouteOverlay();

      refresh();
    }
    MainApplication.getApplication().setJPushMember(event);
    MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
  }

  public void onEvent(SignedOutEvent event) {
    MainApplication.getApplication().clearSession();
    MobclickAgent.onProfileSignOff();
    resetUI();
    BikeManager.getInstance().refresh(null, null);
    mTopUseBikeView.reset();
    if (BikeManager.getInstance().getCurBike() == null) {
      hideRewardingBike(true);
    }
    refreshOrderAndBikeDisplay(null, null);
    refreshQrLockHangTag(null, null);
    refreshBikeStations(null, null);
    refreshUserInfoDisplay(null);
    AMapLocationService.stopUploadTrack(MainApplication.getApplication());
    dismisLoading();
    // A passive sign-out brings the existing MainActivity forward. FLAG_ACTIVITY_CLEAR_TOP
    // finishes every activity above it.
    if (event.bPassive) {
      // 被动注销时回到主界面并清除其上的界面
      Intent intent = new Intent(getContext(), MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
    followingMode = false;
    actionByUser = false;

    // 账户状态改变时候、会退到车的，保证登录之前 UI 显示
    hideOutOfAreaInfoWindow();
    // After 100 ms the bike tab is clicked unless already checked. performClick runs the tab's
    // listener, so the UI goes back to the signed-out bike view.
    mRGTopCheck.postDelayed(new Runnable() {
      @Override public void run() {
        if (!mRBBike.isChecked()) {
          mRBBike.performClick();
        }
      }
    }, 100);
  }

  private void hideOutOfAreaInfoWindow() {
    if (mMyLocationMarker != null && mMyLocationMarker.isInfoWindowShown()) {
      mMyLocationMarker.hideInfoWindow();
    }
  }

  public void onEvent(ViewBikeStationEvent event) {
    Bike bike = event.bike;
    // A null bike opens the station entry. Otherwise that bike's franchisee becomes the ongoing
    // one.
    boolean showEntry = bike == null;
    if (!showEntry) {
      long franchiseeId = bike.franchiseeId;
      FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
    }
    enableNearbyBikeVisible(false, null);

    // Set to false so the next user info update calls hideRewardingBike with false. That update
    // sets the flag back to true.
    shouldMoveCameraAfterSelectBike = false;
    onCheckStation(showEntry, bike);
  }

  public void onEvent(UserInfoUpdatedEvent event) {
    refreshUserInfoDisplay(event.userInfo);
    setUnlockButtonVisibilityByState();
    shouldGoAuthticationActivity(event.userInfo);

    // An ongoing order id above 0 means an order to load. Otherwise the no-order path runs.
    if (event.userInfo != null && event.userInfo.ongoingOrderId > 0) {
      requestOrderAndBike(String.valueOf(event.userInfo.ongoingOrderId));
    }
    else {
      if (BikeManager.getInstance().getCurBike() == null) {
        long fid = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
        // Needs rentaBillingRules loaded before this event. With no current bike, the rule for the
        // ongoing franchisee and kind 2 becomes the current rule.
        BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, fid, 2, true));
      }

      mNearbyBikeVisible = true;
      // A null user info counts as ongoing order id 0.
      if (BikeManager.getInstance().hasCurOrderComplete(event.userInfo == null ? 0 : event.userInfo.ongoingOrderId)) {
        refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
      } else {
        BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
      }

      AMapLocationService.stopUploadTrack(MainApplication.getApplication());
      refreshBikeStations(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }
    mTopUseBikeView.reset();
    if (BikeManager.getInstance().getCurBike() == null) {
      // Passes true only when all three camera flags are true. Lines below reset two of them to
      // true, so a false lasts for one update.
      hideRewardingBike(
          shouldMoveCameraAfterSearch
              && mShouldMoveCameraWhenChangeCity
              && shouldMoveCameraAfterSelectBike
      );
    }
    shouldMoveCameraAfterSearch = true;
    shouldMoveCameraAfterSelectBike = true;
    followingMode = isBikeRiding();

    // 未在骑行时隐藏我的位置上的信息窗口
    if(!isBikeRiding()) {
      hideOutOfAreaInfoWindow();
    }
  }

  public void onEvent(OrderStateEvent event) {
    Order.Item order = event.order;
    Bike bike = event.bike;
    // A completed order clears the ongoing franchisee. After 500 ms the finish screen opens,
    // unless the top view already shows its finish dialog.
    if (event.order.status == OrderStatus.Completed) {
      mTopUseBikeView.reset();
      FranchiseeManager.getInstance().setOnGoingFranchiseeId(-1);
      if (BikeManager.getInstance().getCurBike() == null) {
        hideRewardingBike(true);
      }

      mTopUseBikeView.postDelayed(() -> {
        if (!mTopUseBikeView.bikeFinishDialogIsShowing()) {
          BikeFinishActivity.launchForm(this, event.order.id + "", event.order.rewardingRidingId);
        }
      }, 500);
      followingMode = false;
    }
    else {
      // For any other status the bike's franchisee and kind select the billing rule and the tab.
      long fid = bike.franchiseeId;
      FranchiseeManager.getInstance().setOnGoingFranchiseeId(fid);
      BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, fid, bike == null ? 2 : bike.kind, false));
      selectTab(bike == null ? 2 : bike.kind, false, fid);
      if (mShouldShowBikeInfoRightNow) {
        mTopUseBikeView.startBike();
      }
      followingMode = isBikeRiding();
      actionByUser = false;
    }

    // The info window on my location stays open only for a Confirmed order.
    if (event.order.status != OrderStatus.Confirmed) {
      hideOutOfAreaInfoWindow();
    }

    refreshOrderAndBikeDisplay(order, bike);
    setUnlockButtonVisibilityByState(order, bike);
    refreshHomeMiddleAds(order);
    refreshQrLockHangTag(order, bike);
    refreshBikeStations(order, bike);
  }

  public void onEvent(OrderPushEvent event) {
    OrderPush.Data data = event.getOrderPushData();
    DebugLog.v("OrderStateEvent received:\n" + "order id: " + data.id + ", status = " + data.status);

    if (BikeManager.getInstance().getCurOrder() != null) {
      // An unparsable push id becomes -1, so it matches no current order. Pushes for other orders
      // are ignored.
      if (BikeManager.getInstance().getCurOrder().id == NumericUtil.parseIntFromString(data.id, -1)) {
        // Confirmed keeps follow mode only while riding; any other status stops it.
        if (data.status == OrderStatus.Confirmed) {
          followingMode = isBikeRiding();
          actionByUser = false;
        } else {
          followingMode = false;
        }
        requestOrderAndBike(data.id);
      }
    }
  }

  /**
   * Result of a station request: ERROR, EMPTY or SUCCESS.
   */
  private interface IRequestStationsListener {
    enum StationsState {ERROR, EMPTY, SUCCESS}

    void onFinish(StationsState state);
  }
}
