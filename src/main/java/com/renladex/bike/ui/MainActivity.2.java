package com.renladex.bike.ui;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BuildConfig;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.weight.NewDrawerStepView;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.help.Tip;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import productflavor.MapViewControllerImpl;

import rx.Observable;

public class MainActivity extends BaseActivity {

    /**
     * Request codes are compared against requestCode in onActivityResult; each comes from its own
     * getFreshInt() call when the class loads.
     */
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_BIKE_CHOOSE = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_GET_BIKE_INFO = GlobalStuff.getFreshInt();

    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;
    @BindView(R.id.avatar) SimpleDraweeView avatar;//头像

    @BindView(R.id.navigationBar) NavigationBar navigationBar;
    @BindView(R.id.map_container) ViewGroup mapContainer;//放一个地图view
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;

    private static boolean shouldRefreshMap = false;
    private boolean refreshRideArea = false;


    private AMap mMap;
    private MapView mMapView;
    private MapViewController mMapViewController;

    @Nullable public LatLngAddress mMyLocationPoint;//我当前的位置
    @Nullable public LatLngAddress mWalkStartPoint;//步行路线的起点
    @Nullable public LatLngAddress mWalkEndPoint;//步行路线的终点
    private boolean shouldMoveCameraAfterSearch = false;
    private boolean shouldMoveCameraAfterSelectBike = false;
    /**
     * Set in onCreate, so it holds the most recently created MainActivity.
     */
    private static MainActivity instance;

    private LockButtonControllerImpl mLockButtonController;

    private boolean mInLockSucceedCountDowning = false;//锁车成功后倒计时状态中
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mNearbyBikeVisible = true;//切换手动检查和桩时临时隐藏附近车辆

    private List<Marker> mBikeMarkers = new ArrayList<>();//可借车辆
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mIsNearbyBikeDataDirty;

    private ViewGroup userStatusContainer;
    private TextView totalKm, burnedKcal;
    @BindView(R.id.stepview) NewDrawerStepView stepView;

    private TextView mTVAddress;
    private boolean homeMiddleAdsClosed;
    private ArrayList<Ads> mHomeMiddleAds;

    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = items -> requestPostFeedback(items);

    /**
     * Selects whether the top view works with bikes or with stations.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapLocationService.startLocation(getContext());
        instance = this;
        SDKEventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        // The layout must be set before ButterKnife.bind, and the bound views must exist before
        // initNavigationBar and initDrawerView use them.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initNavigationBar();
        initDrawerView();

        mTopUseBikeView.setActivity(this);
        mTopUseBikeView.setOnDismissListener(() -> {
            mWalkEndPoint = null;
            // Captured before clearPreviousClickedBike() below, which would otherwise lose whether
            // a bike had been clicked.
            boolean shouldRefreshBike = mAMapEventListener.previousClickedBike != null;

            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                // -1 marks no ongoing franchisee; the refreshRideArea call below reads it back, so
                // in bike mode it always receives -1.
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(-1);
            }

            mAMapEventListener.clearPreviousClickedBike();
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            setUnlockButtonVisibilityByState();
            hideHomeMiddleAds();
            clearRideArea();
            refreshRideArea(false, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
            // && binds tighter than ||, so this reads (visible and dirty) or a bike was clicked; a
            // clicked bike always forces a reload of nearby bikes.
            if (mNearbyBikeVisible && mIsNearbyBikeDataDirty || shouldRefreshBike) {
                requestBikesAroundMapCenter();
                mMapViewController.requestBikesAroundMapCenter();
            }
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                clearNearbyBikeStationMarkers();
            }
            configWalkStartMarker(false);
            enableAroundBikeVisible(false, false);
        });
        mTopUseBikeView.setOnTroubleClickListener(l -> goReportFailureActivity());
        mTopUseBikeView.setOnReportFailureListener(mReportFailureListener);
        // A lock countdown hides the middle ads. After it ends they return only if ads exist, the
        // user has not closed them and a ride is ongoing.
        mTopUseBikeView.setOnShowCountDownListener(isCountDown -> {//锁车后是否在倒计时中
            mInLockSucceedCountDowning = isCountDown;
            if (isCountDown) {
                hideHomeMiddleAds();
            } else {
                if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && isBikeRiding()) {
                    showHomeMiddleAds();
                }
            }
            setUnlockButtonVisibilityByState();
        });
        mTopUseBikeView.setOnClickBikeOrStationListener(clickBikeOrStationListener);

        mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override public void onRealClick(View v) {
                String sign = BuildConfig.FLAVOR;
                // Builds of the cn_emulator flavor skip the Bluetooth check. enable() only starts
                // switching the adapter on, so it may still be off when the next activity opens.
                if (!("cn_emulator".equals(sign))) {
                    //模拟器不检查蓝牙
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                }
                MainActivity.this.startBluetoothActivity();
            }
        });
        mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
            @Override public void onRealClick(View v) {
                MainActivity.this.startScanActivity();
            }
        });
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        mMapViewController = new MapViewControllerImpl(getContext(), mapContainer);
        // The controller gets the lifecycle call before the map view; setUpMap needs mMapView
        // created first.
        mMapViewController.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        setUpMap();
        adjustMapArea();
        initTopCheck();
        initAroundBike();
        initMustRead();
        initStationsEntry();
        initHomeTopRewardBike();
    }

    @Override protected void onStart() {
        super.onStart();
        initMyLocation();
        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
        if (shouldRefreshMap) {
            // Reset before use so the refresh runs once per raised flag; the flag is static and so
            // shared by every MainActivity instance.
            shouldRefreshMap = false;
            // Posted rather than run at once so the camera change happens after onStart returns;
            // the 0.01 zoom step is only a nudge to make the map redraw.
            new Handler().post(() -> {
                mMap.moveCamera(CameraUpdateFactory.zoomBy(0.01f));//手动触发高德调整
            });
            // Nearby bikes or stations are reloaded only while there is no current order.
            if (BikeManager.getInstance().getCurOrder() == null) {
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    requestBikesAroundMapCenter();
                } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                    // Stations need a known location, and are not reloaded while the stations
                    // entry is showing.
                    if (mMyLocationPoint != null && !isStationsEntryShowing()) {
                        requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                                state -> setLoadingIconStatus(false));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
            shouldMoveCameraAfterSearch = false;
            // The walk route starts from the current location, not from the searched place; the
            // searched place only moves the camera, at zoom 17.
            mWalkStartPoint = mMyLocationPoint;
            // On RESULT_OK, data is expected to carry a Tip under "extra_city"; there is no null
            // check here.
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            LatLng newStartLatLng = lla.getLatLng();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newStartLatLng, 17f));
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
                hideRewardingBike(false);
            }

        } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            // mWalkStartPoint was just copied from mMyLocationPoint, so this checks that the
            // current location is known.
            if (mWalkStartPoint != null) {
                LatLng newStartLatLng = lla.getLatLng();
                mMap.moveCamera(CameraUpdateFactory.changeLatLng(newStartLatLng));
            }
        } else if (requestCode == REQUEST_CODE_CITY_CHOOSE && resultCode == RESULT_OK) {
            changeCity(true, true, false, -1);
        } else if (requestCode == REQUEST_CODE_BIKE_CHOOSE && resultCode == RESULT_OK) {
            // nothing to do for a chosen bike
        } else if (requestCode == REQUEST_CODE_GET_BIKE_INFO && resultCode == RESULT_OK) {
            Bike bike = data.getParcelableExtra("parcelable_bike");
            // A missing bike means the stations entry is shown; otherwise the bike's franchisee
            // becomes the ongoing one before stations are checked.
            boolean showEntry = bike == null;
            if (!showEntry) {
                long franchiseeId = bike.franchiseeId;
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
            }
            enableNearbyBikeVisible(false, null);
            shouldMoveCameraAfterSelectBike = false;
            onCheckStation(showEntry, bike);
        }
    }

    private void initNavigationBar() {
        navigationBar.setTitleText("");
        navigationBar.setTitleImage(R.drawable.home_top_title_icon);//设置title图标

        navigationBar.hideBackView();//不显示back键
        navigationBar.addRightView(R.drawable.home_nav_bar_activity, view -> ActCenterActivity.launchFrom(MainActivity.this));

        ImageView leftView = new ImageView(getContext());
        leftView.setImageResource(R.drawable.home_nav_bar_me_with_padding);
        navigationBar.addLeftView(leftView, view -> {
            if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                mDrawerLayout.closeDrawer(leftDrawer);
            } else {
                mDrawerLayout.openDrawer(leftDrawer);
            }
        });

        // 48dp keeps the search icon clear of the drawer button; on a density-2 screen this gives
        // 96px.
        int leftMargin = DimenUtil.dpToPx(getContext(), 48);
        navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, leftMargin, view -> {
            // Search is blocked while the stations entry is showing, until a bike is chosen.
            if (isStationsEntryShowing()) {
                ToastUtil.showToast(R.string.choose_bike_first);
                return;
            }
            // Search needs a known location and no current order; the city passed on is null when
            // the app has no location info yet.
            if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
                String s = locationInfo == null ? null : locationInfo.getCity();
                SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, s);
            }
            else {
                ToastUtil.showToast(R.string.P1_0_D5_1);
            }
        });

        int rightMargin = DimenUtil.dpToPx(getContext(), 45);
        int padding = DimenUtil.dpToPx(getContext(), 4);
        // The click does nothing; the returned TextView is kept so the address can be shown in it.
        mTVAddress = navigationBar.addRightView2(R.drawable.ic_home_current_address, padding, rightMargin, view -> {

        });

        // initAddressUI runs first so that setAddressUI has the view set up when it shows the
        // locating text.
        initAddressUI();
        setAddressUI(true, getString(R.string.text_locating));
    }

    private void resetHomeTopAdsUI(View view) {
        ScaleRelativeLayout srl = (ScaleRelativeLayout) view;
        // A null view gets through the cast as null and is ignored.
        if (srl != null) {
            srl.setScale(0.15598886f);
        }
    }


    private void initDrawerView() {
        mDrawerLayout.addDrawerListener(mDrawerListener);
        avatar.setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tvMyCredit2).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        ApiClient.requestGetAdsObservable(com.renladex.bike.model.request.Ads.newInstance("RideFinishButton", ""))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe(adResponse -> {
                    // first() with a predicate fails when no "Link" ad with data exists; that
                    // error becomes empty, so the prize entry stays hidden. Only the first
                    // matching ad is used.
                    Observable.just(adResponse.data.items).flatMap(Observable::from).first(ad -> ad.kind.equals("Link") && ad.data != null)
                            .onErrorResumeNext(throwable -> Observable.empty())
                            .subscribe(ad -> {
                                leftDrawer.findViewById(R.id.flPrize).setVisibility(View.VISIBLE);
                                leftDrawer.findViewById(R.id.prizeLine).setVisibility(View.VISIBLE);
                                leftDrawer.findViewById(R.id.flPrize).setOnClickListener(view -> {
                                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                                    // Both sign-in and loaded user info are required; otherwise
                                    // the sign-in screen opens.
                                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
                                        // The prize page is opened with the signed-in mobile
                                        // number as its userId query parameter.
                                        String targetUrl = ad.data.getRawUrl() + "?userId=" + LoginLibrary.getInstance().getUserLoginMobile();
                                        WebViewIntentExtras extras = WebViewIntentExtras.newInstance(targetUrl, true, false, getString(R.string.my_prize));
                                        WebViewWithShareActivity.launchForm(getContext(), ApiClient.LOTTERY_SHARE, getString(R.string.lottery_share_title), getString(R.string.lottery_share_description), extras);
                                    } else {
                                        LoginLibrary.getInstance().goSignIn();
                                    }
                                });
                            });
                });
        leftDrawer.findViewById(R.id.tvMyInvite).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tvTheUserGuide).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.flTrips).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.flWallet).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.flOrders).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.flpoint).setOnClickListener(mOnDrawerItemClickListener);

        userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
        totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
        burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);
        stepView.setTextSize(12);
        stepView.setImageViewBackgroudColor(Color.WHITE);

    }

    private Marker createBikeMarker(Bike bike) {
        MarkerOptions markerOptions = new MarkerOptions()
                .title("bikeId = " + bike.id)
                .snippet("bkeCode = " + bike.code)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)))
                .position(new LatLng(bike.latitude, bike.longitude)).zIndex(1f);
        Marker bikeMarker = mMap.addMarker(markerOptions);
        // The bike is stored on the marker so that refreshAllBikeMarkerIcon can read it back
        // later.
        bikeMarker.setObject(bike);

        if (!TextUtils.isEmpty(bike.icon)) {
            // loadIcon only starts loading; showBikeMarkerIcon sets a custom icon only if the file
            // is already on disk. Otherwise the default icon stays until a later refresh.
            BikeIconManager.getIns().loadIcon(bike.icon);//加载图片 和显示图片无交集
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    /**
     * Null markers and markers without a Bike are skipped; an empty or null list only shows the
     * marquee ads.
     */
    private void refreshAllBikeMarkerIcon(String fromWhere) {
        showHomeMarqueeAds();
        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker m : mBikeMarkers) {
                if (m != null) {
                    Bike bike = (Bike) m.getObject();
                    if (bike != null) {
                        showBikeMarkerIcon(bike, m);
                    }
                }
            }
        }
    }

    /**
     * A missing path or file leaves the marker's current icon; a found file is shown stretched
     * into a 35dp square.
     */
    private void showBikeMarkerIcon(Bike bike, Marker bikeMarker) {
        String localPath = BikeIconManager.getIns().getLocalPath(bike.icon);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (!file.exists()) {
                DebugLog.i("bike icon local file not exists");
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dpToPx(getContext(), 35F), DimenUtil.dpToPx(getContext(), 35F)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageURI(Uri.fromFile(file));
                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(imageView));
            }
        }
    }

    private Marker createBikeStationMarker(BikeStation bikeStation, boolean isDirect) {
        LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(bikeStation.name)
                .snippet("totalSpaces = " + bikeStation.totalSpaces)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)))
                .position(latLng)
                .zIndex(1f)
                .visible(isDirect);
        Marker marker = mMap.addMarker(markerOptions);
        marker.setObject(bikeStation);
        return marker;
    }




    private void requestBikesAroundMapCenter() {
        // The request is centred on the camera target; nothing is requested while the camera
        // position is null.
        LatLng latLng = mMap.getCameraPosition() != null ? mMap.getCameraPosition().target : null;
        if (latLng != null) {
            requestNearbyBikes(latLng.latitude, latLng.longitude, true);
        }
    }

}
