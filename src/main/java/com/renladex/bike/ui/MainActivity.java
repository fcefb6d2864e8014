/*
 * Runs the home map screen. It loads nearby bikes, bike stations and ride-area polygons through
 * ApiClient, around either the camera target or the user's location, and draws them as AMap
 * markers, polygons and polylines. It sets the unlock and lock button states and the top banners
 * from the order and bike held by BikeManager. State changes mostly arrive through the onEvent
 * handlers, which write shared fields such as mMyLocationPoint, followingMode, mTopCheckType and
 * the walk points; AMapEventListener reads those fields after each camera move to decide what to
 * reload. refresh() runs a fixed chain: version, franchisee areas, service city, ad groups, then
 * app settings, billing rules and user info. Billing rules must arrive before selectTab, which
 * reads rentaBillingRules. Lifecycle calls go to both mMapView and mMapViewController; the
 * connectivity receiver and heading sensor are registered in onResume and released in onPause.
 */
package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.HomeTopActivityBikePopWindow;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.HomeTopSubscribeView;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.NewDrawerStepView;
import com.renladex.bike.util.GlobalStuff;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.route.RouteSearch;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;
import android.bluetooth.BluetoothAdapter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import butterknife.ButterKnife;
import com.renladex.bike.BuildConfig;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.help.Tip;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import de.greenrobot.event.EventBus;
import java.io.File;
import productflavor.MapViewControllerImpl;
import rx.Observable;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.CompoundButton;
import butterknife.OnClick;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.StringUtils;
import java.util.Map;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.event.ViewBikeStationEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.UiSettings;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.umeng.analytics.MobclickAgent;
import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.RefreshRewardingEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.ImageLoader;
import com.amap.api.location.AMapLocation;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.util.DialogUtil;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.NetworkUtil;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CircleOptions;
import java.util.Locale;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.GetCurrentCityThrowable;
import com.renladex.bike.api.throwable.GetFranchiseesThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AreaResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.rx.RetryWithDelay;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import com.renladex.bike.util.AdShowUtil;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.jakewharton.rxbinding.view.RxView;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import android.content.pm.PackageManager;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import android.support.v4.app.Fragment;
import android.text.Html;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.renladex.bike.ui.dialog.StationDescriptionDialog;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import android.graphics.drawable.AnimationDrawable;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;

/**
 * Home screen holding the map with two top tabs, bikes and stations. It reacts to sign-in, order
 * and push events from EventBus and SDKEventBus, and forwards lifecycle calls to the map view and
 * its controller.
 * <p>
 * Home map screen. The onEvent handlers track the user's location, the walk start point and the
 * rewarding marquee. refreshUserInfoDisplay decides what the top map button shows and whether
 * unlock clicks are intercepted.
 * <p>
 * Home map screen. It shows nearby bikes or stations, the ride area or city outline, and handles
 * ending or pausing a ride.
 */
public class MainActivity extends BaseActivity {

    //region injects

    //region CONSTANTS

    public static final float MAP_Z_LEVEL_BIKE = 1f;
    /**
     * Layer values in AMap zIndex units: a marker with a higher value is drawn over lower ones. So
     * 3 for the walk start point sits above the intro point at 2, bikes at 1 and my location at 0.
     * The marker builders below pass the same numbers as literals.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0f;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2f;
    public static final float MAP_Z_LEVEL_START_POINT = 3f;
    /**
     * In seconds. It matches the 10 * 1000 ms countdown that startMustReadTimer creates, after
     * which collapseBtnMustRead slides the button mostly off screen.
     */
    private static final int MUST_READ_EXPAND_TIME = 10;//要点 展开 多少时间后 自动收起


    /**
     * Static reference, so other classes can reach the current home screen through getInstance.
     * Set in onCreate, so it holds the most recently created MainActivity.
     */
    private static MainActivity instance;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes the system finish the activities stacked above an existing
     * MainActivity in the task, instead of putting a second home screen on top of them.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Set the first time refresh() shows the update dialog. Later runs of refresh() in this
     * activity's life see it and skip the dialog even when hasNewVersion is still true.
     */
    private boolean hasVersionUpdateDialogShowed = false;

    //region 顶部
    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    /**
     * Paired with child 0 of viewSwitcherBtnMapTop. resetMapButtons and refreshUserInfoDisplay
     * swap its image and help pages; child 1 is used together with btnMapTop when a verification,
     * deposit or recharge prompt is needed.
     */
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    /**
     * Radio group for the bikes and stations tabs. showRewardingBike hides it while the rewarding
     * banner is up, and hideRewardingBike shows it again.
     */
    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;
    //endregion

    @BindView(R.id.map_area)
    ViewGroup mapArea;
    /**
     * Top prompt button. refreshUserInfoDisplay rewrites its text and click target for the
     * unverified, missing-deposit and low-balance cases, and hides it when nothing is pending.
     */
    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout; //menu drawer layout
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer; //menu drawer
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    /**
     * Bottom panel for the selected or ridden bike. The dismiss, countdown and report listeners
     * attached in onCreate route its actions back into this activity.
     */
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    /**
     * Banner for rewarding bikes. When it is shown, the ride-area fit, city fit and walk-route fit
     * use a larger top padding so the fitted area is drawn below it.
     */
    @BindView(R.id.homeTopActBike)
    HomeTopActivityBikePopWindow mHomeTopActBike;
    //region map related
    @BindView(R.id.map_container)
    ViewGroup mapContainer;//放一个地图view
    /**
     * Container handed to LockButtonControllerImpl. The controller draws the lock and unlock
     * buttons for the numbered states chosen in setUnlockButtonVisibilityByState and
     * resetMapButtons.
     */
    @BindView(R.id.main_button_container)
    ViewGroup btnMapMainContainer;
    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    @BindView(R.id.avatar)
    SimpleDraweeView avatar;//头像
    /**
     * Refresh button. refreshOrderAndBikeDisplay makes it INVISIBLE while an order is pending or
     * confirmed, so reloads by hand are only offered with no active order.
     */
    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;
    /**
     * Icon that setLoadingIconStatus spins while a bikes or stations request is running.
     */
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
    /**
     * refreshBikeStations shows this during a confirmed ride with a bike, unless that bike is
     * temp-parked, and sets it INVISIBLE otherwise.
     */
    @BindView(R.id.iv_map_recommended_bike_station)
    ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_top2)
    ViewGroup homeTopAdsView2;

    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;

    /**
     * Help tag shown during a confirmed ride on an unlocked kind-1 bike. Its height becomes a
     * negative top margin on mapArea in adjustMapAreaWhenShowHangTag.
     */
    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    /**
     * Strip naming the bike whose stations are being viewed. Its tvChangeBike child goes back to
     * the stations entry through onCheckStation(true, null).
     */
    @BindView(R.id.bike_info_home_top)
    ViewGroup homeTopBikeInfo;
    /**
     * Button that collapses after a 10-second timer, leaving 35% of its width on screen, and
     * expands again when clicked. setMustReadBtn switches its label between must-read and station
     * description.
     */
    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;
    @BindView(R.id.ivMustReadIcon)
    ImageView mIVMustReadIcon;
    @BindView(R.id.tvMustRead)
    TextView mTVMustRead;
    /**
     * Host container for ViewBikeStationFragment. While it is visible the map view is paused, and
     * search and location-based station reloads check isStationsEntryShowing and back off.
     */
    @BindView(R.id.viewStationsEntry)
    ViewGroup viewStationsEntry;
    /**
     * Progress steps in the drawer. refreshUserInfoDisplay selects step 1 for users without
     * real-name verification and step 2 for users who still need a deposit.
     */
    @BindView(R.id.stepview)
    NewDrawerStepView stepView;

    /**
     * Drawer block with ride totals. refreshUserInfoDisplay fills totalKm and burnedKcal inside it
     * from the user's distance and duration.
     */
    private ViewGroup userStatusContainer;
    private TextView totalKm;
    private TextView burnedKcal;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    /**
     * Ad lists, one per slot. The onNext handlers of refresh() and refreshConfigByFranchisee fill
     * them from the ad group whose adPosition matches. They stay null until the first ad response.
     */
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeTopAds2;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    /**
     * Closed flags are set when the user closes the matching ad view. resetAds(true) clears them
     * after a city change so those ads can show again.
     */
    private boolean personalTopAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean homeTopAdsClosed2;
    private boolean personalBottomAdsClosed;
    private ArrayList<Ads> mHomeMiddleAds;
    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;
    private boolean homeMiddleAdsClosed;
    private ArrayList<Ads> mHomePopAds;
    /**
     * Set by the pop-up dialog's dismiss listener and not reset by resetAds. After the first
     * dismissal the pop-up is therefore not opened again in this activity instance.
     */
    private boolean homePopAdsClosed;
    private AdsHomePopDialog adsHomePopDialog;
    private ArrayList<Ads> mHomeMarqueeAds;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeTopAdsViewController2;
    /*is a enum type to indicate which "要点" button is on*/
    private BtnMustReadType mBtnMustReadType;
    /**
     * Cached version response. requestCheckVersionObservable returns it instead of asking the
     * server again on later refresh() runs.
     */
    private VersionResponse mVersionResponse;
    /**
     * Billing rules from the last refresh(). selectTab, getRentaBillingRuleByCode and the
     * UserInfoUpdatedEvent handler read its items, so they depend on refresh() having loaded it
     * first.
     */
    private RentalBillingRules rentaBillingRules;
    /**
     * Cached ad groups. requestGetAdGroupsObservable reuses them unless mHasChangeCity asks for a
     * fetch for the new city.
     */
    private AdGroupsResponse mAdGroupsResponse;
    /**
     * ride area returned by the server
     */
    private BusinessScopesResponse.Data mRideAreaData;
    /**
     * Rewarding-riding data stored inside onBikeMarkerClicked's chain before the reverse geocode.
     * It is read when that chain shows the rewarding banner.
     */
    private RewardingBikeResponse mRewardingBikeResponse;
    private CommonDialog locationErrorDialog;
    /**
     * Set by changeCity and cleared by resetAds(true). While it is set,
     * requestGetAdGroupsObservable fetches again with the new city code, and refreshAdsDisplay
     * resets the closed flags.
     */
    private boolean mHasChangeCity;
    //endregion

    private String mUsingBtBikeMarquee;
    /*已订单的bike marker*/
    private Marker mOrderedBikeMarker; // 本次单车行程绑定的单车
    /**
     * Bike whose stations onCheckStation last showed. While the stations tab is checked, every
     * settled camera move reloads stations and ride area for this bike's franchisee.
     */
    private Bike stationBike;
    private Marker mNearestBikeMarkerIntro;
    /**
     * Delay in ms before the first location fix zooms from city level 10 to street level 17.
     * setUpMap sets 2000 when it animated to a remembered city; the delayed runnable sets it back
     * to 0.
     */
    private int showMyLocationDelay = 0;
    //endregion
    @Nullable
    public LatLngAddress mMyLocationPoint;//我当前的位置
    // 我的位置
    //nullable if lat/lng is not retrieved yet
    //endregion

    //region var
    // polygons and dotted outlines of the ride area
    private List<Polygon> mRideAreaList = new ArrayList<>();
    /**
     * Dotted outlines drawn beside the ride-area polygons while mRideAreaUseDottedLine holds.
     * clearRideArea hides and clears them together with the polygons.
     */
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();
    /**
     * When true, createRideAreaPolygon gives the polygon a transparent stroke and draws the border
     * as a closed dotted polyline instead.
     */
    private boolean mRideAreaUseDottedLine = true;
    /**
     * Armed by the first zoom change after a full ride-area view. The next zoom change then makes
     * polygon fills transparent, see onCameraChangeFinish. processRideAreaResp clears it when
     * shouldShowAll is set.
     */
    private boolean mShouldEmptyFillColor = false;
    /**
     * Stops emptyRideAreaFillColor from repainting polygons more than once. It is cleared again
     * when a full ride area is drawn.
     */
    private boolean isFillColorEmptied = false;
    /**
     * Turns the my-location marker with the device heading. It is registered in setUpMap and
     * onResume, and unregistered in onPause with its marker cleared.
     */
    private AMapSensorEventHelper mSensorHelper;
    /**
     * Start of the walk route. Location fixes move it only while no route is drawn and it still
     * has the my-location name. Dragging the start marker replaces it with the reverse-geocoded
     * address.
     */
    @Nullable
    public LatLngAddress mWalkStartPoint;//步行路线的起点
    // 行走路线起点坐标与地址
    private Marker mWalkStartMarker; // 行走路线起点 Marker
    /**
     * Set from the clicked bike's position and geocoded address in onBikeMarkerClicked. The top
     * panel's dismiss listener sets it back to null.
     */
    @Nullable
    public LatLngAddress mWalkEndPoint;//步行路线的终点
    // 行走路线的终点： `已选择的车辆`的坐标与地址
    private RouteSearch mRouteSearch; // 行走路线组件
    /**
     * Walk route currently drawn on the map, or null. While it is non-null, location fixes leave
     * mWalkStartPoint alone, and dragging the start marker recomputes the route.
     */
    private WalkRouteOverlay walkRouteOverlay;
    /**
     * Second map controller from the productflavor package. It receives the same lifecycle calls
     * as mMapView, plus nearby-bike lists and reload requests.
     */
    private MapViewController mMapViewController;
    /**
     * While true, each location fix recenters at zoom 18 and RefreshBikeStationsRunnable may
     * reload stations. A user scroll during a ride, a completed order or a drawn ride area turns
     * it off.
     */
    private boolean followingMode = false;//following mode or permissive mode
    // 是否位于“我的位置” ―按钮所定位的位置
    private boolean actionByUser = false;
    /**
     * Set by RefreshRideAreaEvent. While it is true, location fixes do not recenter the camera in
     * following mode. The ride-area handling clears it when the request fails or there is nothing
     * to draw, and the my-location click clears it too.
     */
    private boolean refreshRideArea = false;
    /**
     * Mirrors the QR hang tag's visibility. While true, the panel listener set in adjustMapArea
     * leaves mapArea's margin to adjustMapAreaWhenShowHangTag.
     */
    private boolean qrLockHangTagVisible = false;
    /**
     * Cleared after a search result so the next UserInfoUpdatedEvent does not animate back to my
     * location. That handler sets it true again, so the suppression lasts for one event.
     */
    private boolean shouldMoveCameraAfterSearch = false;
    /**
     * Same one-event suppression as shouldMoveCameraAfterSearch, cleared when a bike is picked for
     * its stations.
     */
    private boolean shouldMoveCameraAfterSelectBike = false;
    /**
     * Rotation of ivMapRefresh, built on first use and reused between requests.
     */
    private ObjectAnimator rotate;

    //endregion


    //region requestCode
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    /**
     * Values come from GlobalStuff.getFreshInt when the class is initialized. onActivityResult
     * dispatches on them.
     */
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_BIKE_CHOOSE = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_GET_BIKE_INFO = GlobalStuff.getFreshInt();
    //endregion


    // life
    private long lastBackPressedTime;

    /*region map change  local variable*/
    private Circle mMyLocationCircle;
    private Marker mMyLocationMarker; // 我的位置
    private boolean mInLockSucceedCountDowning = false;//锁车成功后倒计时状态中
    /**
     * Static flag read in onStart. When it is set, onStart clears it, nudges the camera and
     * reloads bikes or stations. Other classes set it through setRefreshMapView.
     */
    private static boolean shouldRefreshMap = false;
    private LockButtonControllerImpl mLockButtonController;

    /**
     * Returns null before the first onCreate and after onDestroy clears the reference.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Sets whether the map view should be refreshed.
     */
    public static void setRefreshMapView(boolean refreshMapView) {
        shouldRefreshMap = refreshMapView;
    }

    /**
     * Taken from mMapView in setUpMap; null before that.
     */
    private AMap mMap;
    private MapView mMapView;
    /**
     * Zoom after the last settled camera move. onCameraChangeFinish compares the new zoom against
     * it to detect zoom changes for the ride-area fill logic.
     */
    private float mCurrentZoomLevel;
    /**
     * Recomputed in refreshOrderAndBikeDisplay: true with no order, or with a cancelled or
     * completed one. New bike markers take this visibility.
     */
    private boolean mNearbyBikeVisible = true;//切换手动检查和桩时临时隐藏附近车辆
    // show and hide bikes
    private List<Bike> mBikes = new ArrayList<>();// all the bikes nearby
    private List<Marker> mBikeMarkers = new ArrayList<>();//可借车辆
    // 用来记载扫描到的单车
    private boolean mHasSuccessfulPosition = false; // if the first positioning succeeds
    /**
     * True after setUpMap animated to a remembered city. The next fix schedules a zoom to street
     * level and clears it. Until then, camera moves do not request bikes or stations.
     */
    private boolean mHasCityShow = false;
    /**
     * Set by requestNearbyBikes. While it is false, a large camera move on the bikes tab also
     * requests bikes around my location.
     */
    private boolean mHasRefreshBikes = false;
    private long latestChangeCityFranchiseeId = -1;

    /**
     * Each connectivity broadcast re-runs checkNetWorkConnect; the intent contents are not read.
     * This runs on every connectivity broadcast once registerNetWorkChanagedListener has
     * registered it, and it re-applies the online or offline state.
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * The only work is done on open: the message badge is refreshed each time the drawer opens.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {

            // Unread counts are fetched only for a signed-in user with user info loaded. Otherwise
            // the badge is hidden without a request. A count of 3 shows the badge and 0 hides it.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                ApiClient.getMessageStats(new MessageRequest())
                        .subscribe(new Action1<MessageStatsResponse>() {
                            @Override
                            public void call(MessageStatsResponse messageStatsResponse) {

                                if (messageStatsResponse.data.unreadQuantity > 0) {
                                    findViewById(R.id.messagebadge).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.messagebadge).setVisibility(View.GONE);
                                }
                            }
                        }, new ErrorCodeAction(MainActivity.this.getContext()));
            } else {
                findViewById(R.id.messagebadge).setVisibility(View.GONE);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING) {
                if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                }
            }
        }
    };
    /**
     * Copied from the last SignedInEvent. Together with isUserSign it tells
     * shouldGoAuthticationActivity whether a new registration goes straight to verification or
     * deposit.
     */
    private boolean isRegisterSign;
    /**
     * Set from the last SignedInEvent. shouldGoAuthticationActivity clears it after one redirect,
     * so later user-info updates do not redirect again.
     */
    private boolean isUserSign;


    /**
     * Routes drawer clicks by view id. Items that need an account send signed-out users to
     * sign-in. The guide and settings items open without that check.
     */
    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.login_or_register:
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.tvMyCredit2:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        startActivity(new Intent(getContext(), MyCreditActivity.class));
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.avatar:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        PersonalInfoActivity.launchFrom(MainActivity.this.getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                // Verification comes first. A verified user without a deposit record is sent to
                // the deposit page; when both are done the click does nothing.
                case R.id.drawer_need_authentication_click:
                    UserInfo userInfo1 = MainApplication.getApplication().getUserInfo();
                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo1 != null) {
                        if (!userInfo1.isRealNameVerified)
                            AuthenticationActivity.launchForm(MainActivity.this.getContext(), AuthenticationActivity.AuthType.AUTH);
                        else if (!userInfo1.hasForegiftRecord) {
                            //缴纳押金
                            CashDepositRechargeActivity.launchFrom(MainActivity.this.getContext());

                        }
                    }
                    break;

                case R.id.flpoint:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        startActivity(new Intent(getContext(), MyPointActivity.class));
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.flWallet:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        MyWalletActivity.launchFrom(MainActivity.this.getContext());
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                // Besides the signed-in session, this item also needs user info to be loaded
                // before the invite screen opens.
                case R.id.tvMyInvite:
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    if (!LoginLibrary.getInstance().isUserSignedIn() || userInfo == null) {
                        LoginLibrary.getInstance().goSignIn();
                    } else {
                        startActivity(new Intent(getContext(), InviteActivity.class));
                    }
                    break;
                case R.id.flOrders:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        startActivity(new Intent(getContext(), MyOrderActivity.class));
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;

                // Trips opens the same orders screen as flOrders.
                case R.id.flTrips:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        startActivity(new Intent(getContext(), MyOrderActivity.class));
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;

                case R.id.tvTheUserGuide:/*新手指引 */
                    UserGuideActivity.launchFrom(MainActivity.this.getContext());
                    break;

                case R.id.settings:
                    SettingsActivity.launchFrom(MainActivity.this.getContext());
                    break;
            }
        }
    };
    private CommonDialog netWorkErrorDialog;
    /**
     * A single listener object registered for the AMap callbacks in setUpMap. It also holds
     * previousClickedBike, the bike currently selected on the map.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    /**
     * Kind-2 bikes near the selected one. checkAroundBike rebuilds it and
     * AroundBikesDialogFragment lists it.
     */
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;
    /**
     * The top check starts on bikes, matching mRBBike as the default selection.
     * Chooses whether the map shows nearby bikes or bike stations.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;  // 顶部 checkbox 类型
    /**
     * Marker showing a station's name and distance. showStationInfoMarker creates a new one per
     * click, and hideStationInfoMarker destroys it.
     */
    private Marker mStationInfoMarker;//停车点描述
    /**
     * Set by onClickRideArea so the camera move that follows does not reload bikes on the bikes
     * tab. The next user scroll clears it.
     */
    private boolean mActionByClickRideArea = false;
    private View mStationInfoView;
    /**
     * City label returned by the navigation bar. setAddressUI shortens its text and colours it by
     * enabled state.
     */
    private TextView mTVAddress;
    /**
     * Center of the last station request driven by the user or camera.
     */
    private LatLng mPreStationPosition;
    /**
     * Remembers whether refreshBikeStations last decided that stations should show during a ride.
     */
    private boolean mIsBikeStationsVisible;
    /**
     * Camera target of the last bikes-tab switch that loaded bikes. onCheckBike skips reloading
     * when the camera is less than 500 m from it.
     */
    private LatLng mPreBikePosition;
    /**
     * Set when a bikes request fails. refreshOrderAndBikeDisplay and the panel dismiss listener
     * reload bikes while it is set and bikes are visible. A successful response clears it.
     */
    private boolean mIsNearbyBikeDataDirty;

    enum EnmTopCheckType {
        ENM_BIKE,//顶部 checkbox 显示 bike
        ENM_STATION//顶部 checkbox 显示 station
    }

    /**
     * A fresh builder is made for each drawRideArea call. createRideAreaPolygon adds every point
     * to it so the camera can fit the whole area.
     */
    private LatLngBounds.Builder mRideAreaBoundsBuilder;

    /**
     * Shared error handler for Rx chains. It runs the base ErrorCodeAction handling and then hides
     * the loading dialog.
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable throwable, boolean netWorkError) {
            super.callClient(throwable, netWorkError);
            // The retry dialog appears only when NetworkUtils reports a connection, so client
            // errors while offline get the base handling alone.
            if (NetworkUtils.isConnected(getContext())) {
                showNetWorkErrorDialog(false);
            }
        }
    };
    /**
     * Stations from the last request that redrew markers. processFinishBike and processParking
     * read it after requestGetBikeStations calls back.
     */
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<Marker> mBikeStationMarkers = new ArrayList<>(); // 用来记载扫描到的单车停车点
    /**
     * Main-thread handler running RefreshBikeStationsRunnable and the delayed city-to-street zoom.
     * onPause and refreshBikeStations remove every pending callback on it, including that zoom.
     */
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    /**
     * The default is 10, replaced by the server's bikeNearDistance once app settings load in
     * refresh().
     * In meters, the same unit AMapUtils.calculateLineDistance returns.
     */
    private float AROUND_BIKE_DISTANCE = 10.00f; // 10 meters

    /**
     * Failure items chosen in the top panel go to requestPostFeedback, which ends the order on
     * success.
     */
    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = items -> requestPostFeedback(items);

    /**
     * Reports how a bike-station request ended: ERROR for a failed request, EMPTY for no stations,
     * SUCCESS otherwise.
     * Tells the caller whether the station request failed, returned no stations, or succeeded. The
     * callback may be null for background refreshes.
     */
    private interface IRequestStationsListener {

        enum StationsState {
            ERROR,
            EMPTY,
            SUCCESS
        }

        void onFinish(StationsState state);
    }

    /**
     * Starts true because the button is laid out expanded. Expand and collapse flip it, and a
     * click on the collapsed button only expands it.
     */
    private boolean isBtnMustReadExpanded = true;
    private MustReadCountDownTimer mMustReadTimer;
    /**
     * Cleared by changeCity so the next UserInfoUpdatedEvent does not pull the camera back to my
     * location. The my-location click sets it again.
     */
    private boolean mShouldMoveCameraWhenChangeCity = true;
    /**
     * Lets OrderStateEvent start the bike panel straight away. refreshConfigByFranchisee sets it
     * true again after franchisee settings load.
     */
    private boolean mShouldShowBikeInfoRightNow = true;

    /**
     * Countdown whose finish collapses the must-read button; ticks do nothing.
     */
    private final class MustReadCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link
         *                          #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // CountDownTimer calls back on the thread that started it, the main thread here, so
            // touching views in collapseBtnMustRead is allowed.
            DebugLog.i("MustReadCountDownTimer tick finish");
            collapseBtnMustRead();
        }
    }

    /**
     * Selects mBtnMustRead's label, icon and click target. MustRead opens the bottom help sheet;
     * StationDescription opens the station description web page.
     */
    private enum BtnMustReadType {
        MustRead,
        StationDescription
    }

    /**
     * The tapped choice, state, is not read. Either tap reloads stations around the camera center
     * for the ongoing franchisee, then toasts on an empty or failed result.
     */
    private HomeTopSubscribeView.OnClickBikeOrStationListener clickBikeOrStationListener = new HomeTopSubscribeView
            .OnClickBikeOrStationListener() {
        @Override
        public void onClick(HomeTopSubscribeView.EnmBikeOrStation state) {
            requestGetBikeStations(true, mMap.getCameraPosition().target, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), new IRequestStationsListener() {
                @Override
                public void onFinish(StationsState state) {
                    setLoadingIconStatus(false);
                    if (state == StationsState.EMPTY) {
                        ToastUtil.showToast(R.string.no_station_drag_to_more);
                    } else if (state == StationsState.ERROR) {
                        ToastUtil.showToast(R.string.toast_no_nearby_station);
                    }
                }

            });
        }
    };


    /**
     * Order matters here. Binding runs before view setup, and mLockButtonController is built
     * before refreshUserInfoDisplay sets its interceptors. The map is set up after
     * mMapView.onCreate, and the tab, must-read and entry widgets come last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapLocationService.startLocation(getContext());
        // Set before registration on the buses, so getInstance returns this activity by the time
        // any onEvent handler runs.
        instance = this;
        // Both buses deliver to the onEvent methods of this class; onDestroy unregisters from
        // both.
        SDKEventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initNavigationBar();
        initDrawerView();

        mTopUseBikeView.setActivity(this);
        // Undoes a bike selection. It clears the walk end point, unpins the franchisee on the
        // bikes tab, drops previousClickedBike and the walk route, and redraws the ride area
        // unfilled for the franchisee that remains.
        mTopUseBikeView.setOnDismissListener(() -> {
            mWalkEndPoint = null;
            // Captured before clearPreviousClickedBike below, because it decides whether the
            // markers hidden for the selection must be reloaded.
            boolean shouldRefreshBike = mAMapEventListener.previousClickedBike != null;

            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(-1);
            }

            mAMapEventListener.clearPreviousClickedBike();
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            setUnlockButtonVisibilityByState();
            hideHomeMiddleAds();
            clearRideArea();
            refreshRideArea(false, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
            // && binds tighter than ||, so bikes reload when they are visible and stale, or
            // whenever a bike had been selected before the dismiss.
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
        // The middle ad is hidden while the post-lock countdown runs. Afterwards it returns only
        // if ads exist, were not closed, and a ride is still confirmed.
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
        // On flavors other than cn_emulator, the Bluetooth adapter is switched on before the
        // unlock flow if it is off. Interceptors set later on this listener can replace the click
        // entirely.
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override public void onRealClick(View v) {
                String sign = BuildConfig.FLAVOR;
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
        // Called before the map exists; it only touches drawer views, the top button and the
        // lock-button interceptors.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        // The flavor controller is created inside mapContainer and gets the same
        // savedInstanceState as mMapView.
        mMapViewController = new MapViewControllerImpl(getContext(), mapContainer);
        mMapViewController.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // setUpMap reads mMapView.getMap, so it runs after the view's onCreate.
        setUpMap();
        adjustMapArea();
        initTopCheck();
        initAroundBike();
        initMustRead();
        initStationsEntry();
        initHomeTopRewardBike();
    }


    /**
     * Runs on each return to the foreground. It retries location without a fix, lets the
     * application recheck the order when asked, and handles a pending setRefreshMapView request.
     */
    @Override protected void onStart() {
        super.onStart();
        initMyLocation();
        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
        if (shouldRefreshMap) {
            shouldRefreshMap = false;
            // Posting defers the camera change until this start has finished. The 0.01 zoom step
            // is too small to see but still ends in onCameraChangeFinish.
            new Handler().post(() -> {
                mMap.moveCamera(CameraUpdateFactory.zoomBy(0.01f));//手动触发高德调整
            });
            // Reloads happen only with no current order: bikes on the bikes tab, or stations on
            // the stations tab when there is a fix and the entry screen is not covering the map.
            if (BikeManager.getInstance().getCurOrder() == null) {
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    requestBikesAroundMapCenter();
                } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                    if (mMyLocationPoint != null && !isStationsEntryShowing()) {
                        requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                                state -> setLoadingIconStatus(false));
                    }
                }
            }
        }
    }


    /**
     * Handles results of screens started with the REQUEST_CODE_* values. Each branch requires
     * RESULT_OK, so a cancelled screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
            // Cleared so the next UserInfoUpdatedEvent skips its move back to my location once.
            // The search result is read from extra_city and the camera jumps there at zoom 17.
            shouldMoveCameraAfterSearch = false;
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            LatLng newStartLatLng = lla.getLatLng();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newStartLatLng, 17f));
            // An open selection without an order is closed without moving the camera back, so the
            // searched place stays in view.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
                hideRewardingBike(false);
            }

        } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
            // For an edited location the camera only recenters and keeps the zoom, and only when a
            // start point exists.
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            if (mWalkStartPoint != null) {
                LatLng newStartLatLng = lla.getLatLng();
                mMap.moveCamera(CameraUpdateFactory.changeLatLng(newStartLatLng));
            }
        } else if (requestCode == REQUEST_CODE_CITY_CHOOSE && resultCode == RESULT_OK) {
            // freshAll=true skips refreshConfigByFranchisee. The ride area for the chosen city is
            // then requested with fid -1.
            changeCity(true, true, false, -1);
        } else if (requestCode == REQUEST_CODE_BIKE_CHOOSE && resultCode == RESULT_OK) {
            // nothing to do for a chosen bike
        } else if (requestCode == REQUEST_CODE_GET_BIKE_INFO && resultCode == RESULT_OK) {
            // A null bike means the scan returned no bike, so the stations entry is shown.
            // Otherwise the bike's franchisee is pinned first so onCheckStation loads that
            // franchisee's stations.
            Bike bike = data.getParcelableExtra("parcelable_bike");
            boolean showEntry = bike == null;
            if (!showEntry) {
                long franchiseeId = bike.franchiseeId;
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
            }
            // Nearby bike markers are hidden because the stations tab takes over the map next.
            enableNearbyBikeVisible(false, null);
            shouldMoveCameraAfterSelectBike = false;
            onCheckStation(showEntry, bike);
        }
    }


    /**
     * Builds the navigation bar: activity center on the right, drawer toggle and place search on
     * the left, and a city label whose click opens the city chooser.
     */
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

        int leftMargin = DimenUtil.dpToPx(getContext(), 48);
        // Search is refused while the stations entry covers the map. Otherwise it needs a fix and
        // no current order, and the located city is passed so the search starts there.
        navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, leftMargin, view -> {
            if (isStationsEntryShowing()) {
                ToastUtil.showToast(R.string.choose_bike_first);
                return;
            }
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
        // The click opens the city choice; the returned TextView is kept so the address can be shown in it.
        mTVAddress = navigationBar.addRightView2(R.drawable.ic_home_current_address, padding, rightMargin, view -> {
            CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE);
        });

        // Styling goes on the label before the placeholder, and setAddressUI(true, ...) shows the
        // placeholder in the enabled colour.
        initAddressUI();
        setAddressUI(true, getString(R.string.text_locating));
    }


    /**
     * Applies a fixed scale to the top ad container once showHomeTopAds has loaded its image. A
     * null view is skipped.
     */
    private void resetHomeTopAdsUI(View view) {
        ScaleRelativeLayout srl = (ScaleRelativeLayout) view;
        if (srl != null) {
            srl.setScale(0.15598886f);
        }
    }



    /**
     * Wires drawer items to mOnDrawerItemClickListener and fetches the RideFinishButton ads, which
     * decide whether a prize entry appears.
     */
    private void initDrawerView() {
        mDrawerLayout.addDrawerListener(mDrawerListener);
        avatar.setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tvMyCredit2).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        // A failed ad request becomes an empty stream, so the prize entry simply stays hidden.
        ApiClient.requestGetAdsObservable(com.renladex.bike.model.request.Ads.newInstance("RideFinishButton", ""))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribe(adResponse -> {
                    // first(predicate) picks the first Link ad that carries data. If none matches,
                    // first emits an error, which onErrorResumeNext turns into an empty stream, so
                    // the entry stays hidden.
                    Observable.just(adResponse.data.items).flatMap(Observable::from).first(ad -> ad.kind.equals("Link") && ad.data != null)
                            .onErrorResumeNext(throwable -> Observable.empty())
                            .subscribe(ad -> {
                                leftDrawer.findViewById(R.id.flPrize).setVisibility(View.VISIBLE);
                                leftDrawer.findViewById(R.id.prizeLine).setVisibility(View.VISIBLE);
                                leftDrawer.findViewById(R.id.flPrize).setOnClickListener(view -> {
                                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
                                        // The prize page gets the signed-in login mobile appended
                                        // as a userId query parameter. Opening it needs sign-in
                                        // with user info loaded; otherwise sign-in opens.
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


    /**
     * Adds a bike marker with the bluetooth icon for kind 2 and the normal icon otherwise. The
     * Bike is stored as the marker object, which click handling reads back.
     */
    private Marker createBikeMarker(Bike bike) {
        MarkerOptions markerOptions = new MarkerOptions()
                .title("bikeId = " + bike.id)
                .snippet("bkeCode = " + bike.code)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(),
                                2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)))
                .position(new LatLng(bike.latitude, bike.longitude)).zIndex(1f);
        Marker bikeMarker = mMap.addMarker(markerOptions);
        bikeMarker.setObject(bike);

        // loadIcon starts a download for later. showBikeMarkerIcon uses the file only if it
        // already exists locally, and LoadBikeIconFinishEvent reapplies icons once loading ends.
        if (!TextUtils.isEmpty(bike.icon)) {
            BikeIconManager.getIns().loadIcon(bike.icon);//加载图片 和显示图片无交集
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }


    /**
     * Reapplies cached custom icons to the bike markers after BikeIconManager finishes loading,
     * and shows the marquee again. Markers whose bike has no local file keep their icon.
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
     * Renders the local icon file into a 35 dp square ImageView and uses a bitmap of that view as
     * the marker icon. A missing path or file leaves the marker unchanged.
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


    /**
     * Station markers sit at gLatitude and gLongitude with a fixed station icon at z 1. isDirect
     * sets their first visibility, and the BikeStation is kept for onBikeStationMarkerClicked.
     */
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





    /**
     * Requests bikes at the camera target, clearing the walk route on success. It does nothing
     * while the map has no camera position yet.
     */
    private void requestBikesAroundMapCenter() {
        LatLng latLng = mMap.getCameraPosition() != null ? mMap.getCameraPosition().target : null;
        if (latLng != null) {
            requestNearbyBikes(latLng.latitude, latLng.longitude, true);
        }
    }


    /**
     * Closes the drawer first. Leaving takes two presses within 1500 ms: presses at 0 and 1200 ms
     * exit, while presses at 0 and 2000 ms only show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            long now = System.currentTimeMillis();
            if (now - lastBackPressedTime > 1500) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = now;
            } else {
                // Temporary parking, icon download records and location services are cleared
                // before the default back handling finishes the activity.
                BikeManager.getInstance().clearTempParking();
                BikeIconManager.getIns().clearDownloadRecords();
                AMapLocationService.stopAll(getContext());
                ToastUtil.reset();
                super.onBackPressed();
            }
        }
    }


    public RentalBillingRules getRentaBillingRules() {
        return rentaBillingRules;
    }


    /**
     * 按编码查找当前加盟商的计费规则
     */
    public RentalBillingRules.Item getRentaBillingRuleByCode(String code) {
        // The franchisee comes from BikeManager's current rule. With none it stays 0, and because
        // matches need franchiseeId > 0 the method then returns null.
        long franchiseeId = 0;
        if (BikeManager.getInstance().getCurRentalBillingRules() != null) {
            franchiseeId = BikeManager.getInstance().getCurRentalBillingRules().franchiseeId;
        }
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            // Codes compare case-insensitively; items with a null code are skipped.
            if (item.code != null && item.code.equalsIgnoreCase(code)
                    && franchiseeId > 0 && item.franchiseeId == franchiseeId) return item;
        }
        return null;
    }


    /**
     * Same match with an explicit franchisee: a case-insensitive code and an equal franchisee id
     * above 0. It returns null when no item matches.
     */
    public RentalBillingRules.Item getRentaBillingRuleByCode(String code, long franchiseeId) {
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            if (item.code.equalsIgnoreCase(code) && franchiseeId > 0 && item.franchiseeId == franchiseeId) return item;
        }
        return null;
    }


    /**
     * onCheckBike or onCheckStation(true, null) runs when its button becomes checked. The callback
     * for the button losing the check only reaches the bold-text line.
     */
    private void initTopCheck() {
        mRBBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (compoundButton.isChecked()) onCheckBike();
                mRBBike.getPaint().setFakeBoldText(true);
            }
        });

        mRBStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (compoundButton.isChecked()) onCheckStation(true, null);
                mRBBike.getPaint().setFakeBoldText(true);
            }
        });
    }


    /**
     * @param latitude 加载此位置周边的车辆
     * @param longitude
     * @param clearWalkRoute 是否需要移除步行路径
     */
    private void requestNearbyBikes(double latitude, double longitude, final boolean clearWalkRoute) {
        // The request sends franchisee 0 and 0 as the third argument. The response replaces the
        // bikes only if no bike has been selected while the request was in flight.
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        mHasRefreshBikes = true;
        setLoadingIconStatus(true);
        showLoadingDialog(getContext());
        long formalFranchiseeId = 0;

        ApiClient.requestGetBikes(getContext(), latitude, longitude, 0, formalFranchiseeId, new ApiCallback<GetBikesResponse>() {

            @Override
            public void onSuccess(Map<String, String> responseHeaders, GetBikesResponse response) {
                setLoadingIconStatus(false);
                dismisLoading();
                //已点击车辆时，不刷新附近车辆标记
                if (mAMapEventListener.previousClickedBike != null) {
                    return;
                }
                // Old bikes and markers are removed first, so mBikes and mBikeMarkers end up
                // matching the latest response.
                clearNearbyBikeMarkers();
                if (mNearestBikeMarkerIntro != null) mNearestBikeMarkerIntro.setVisible(false);
                if (clearWalkRoute) {
                    clearWalkRouteOverlay();
                }
                mIsNearbyBikeDataDirty = false;
                ArrayList<Bike> bikes = response.data.items;
                if (!ListUtil.isEmpty(bikes)) {
                    mMapViewController.setNearbyBikes(bikes);
                    // mBikes was just emptied by clearNearbyBikeMarkers, so it now equals the
                    // response. Markers are built from the last bike to the first.
                    mBikes.addAll(bikes);
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        Marker bikeMarker = createBikeMarker(bike);

                        // Markers are built even while bikes are hidden and take
                        // mNearbyBikeVisible, so a tab switch can show them without another
                        // request.
                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);
                    }
                } else {
                    // The no-bikes toast is skipped when another activity is on top.
                    Activity activity = MainApplication.getApplication().getTopActivity();
                    if (activity == null || !(activity instanceof MainActivity)) {
                        DebugLog.i("now the top activity is not main");
                        return;
                    }
                    ToastUtil.showToast(R.string.toast_no_nearby_bikes);
                }

            }

            @Override
            public void onFailure(int responseCode, Map<String, String> responseHeaders,
                                  Throwable throwable, String responseRawString) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(responseCode, throwable);
                // Marks the data stale so the next time nearby bikes become visible they are
                // requested again.
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int code, Map<String, String> responseHeaders, String errorMsg) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(code, errorMsg);
                mIsNearbyBikeDataDirty = true;
            }
        });

    }


    /**
     * Moves to my location at zoom 17 and reloads stations while riding or on the stations tab, or
     * bikes on the bikes tab. Without a fix it restarts location instead.
     */
    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        }
        // While an order is pending the walk start point is not reset to my location.
        boolean orderPending = BikeManager.getInstance().getCurOrder() != null &&
                OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status);
        if (mMyLocationPoint != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17));
            if (!orderPending) mWalkStartPoint = mMyLocationPoint;

            if (isBikeRiding() || (mTopCheckType == EnmTopCheckType.ENM_STATION)) {
                // A locked kind-1 bike skips the station reload, and the loading icon is not
                // started in that case.
                if (!isQrBikeDailyUsingAndLocked()) {
                    setLoadingIconStatus(true);
                    if (!isStationsEntryShowing()) {
                        requestGetBikeStations(false, mMyLocationPoint.getLatLng(),
                                FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                                state -> setLoadingIconStatus(false));
                    }
                }
            } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (mMyLocationPoint.getLatLng() != null) {
                    requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
                }
            }
        } else {
            mHasSuccessfulPosition = false;
            AMapLocationService.startLocation(MainActivity.this.getContext());//尚未定位成功，尝试重新定位
        }

        // Riding returns to following mode and treats the next camera move as one made by code.
        if (isBikeRiding()) {
            // resume following mode
            followingMode = true;
            actionByUser = false;
        }
        // Lets location fixes move the camera again if a ride-area view had blocked them.
        refreshRideArea = false;
    }


    /**
     * Opens the station list for the current order and bike through processFinishBike in
     * recommended mode. That mode returns before a lock command is built.
     */
    @OnClick(2131231119)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }


    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        Util.callServiceTel(getContext());
    }


    @OnClick(R.id.btn_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }



    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }


    /**
     * Closes a selection without an order, then reloads stations at the camera center while riding
     * or on the stations tab (toasting when empty), or bikes on the bikes tab in both map
     * controllers.
     */
    @OnClick(R.id.map_refresh_container)
    public void onClickMapRefresh() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        }
        hideStationInfoMarker();
        if (isBikeRiding() || (mTopCheckType == EnmTopCheckType.ENM_STATION)) {
            if (mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
                setLoadingIconStatus(true);
                requestGetBikeStations(true, mMap.getCameraPosition().target,
                        FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                        state -> {
                            setLoadingIconStatus(false);
                            if (state == IRequestStationsListener.StationsState.EMPTY) ToastUtil.showToast(R.string.toast_no_nearby_station);
                        });
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }
    }


    /**
     * moves the map back to my location, offering to switch to the located city first
     */
    @OnClick(R.id.btn_map_my_location)
    public void onClickMapMyLocation() {
        // Re-enables the camera move that changeCity had turned off.
        if (!mShouldMoveCameraWhenChangeCity) mShouldMoveCameraWhenChangeCity = true;
        if (isBikeRiding()) {
            processClickMyLocation();
        } else {
            LocationInfo locateCity = MainApplication.getApplication().getLastCityInfo();
            LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();

            // Missing city info counts as an empty code. So one city missing and one present
            // compare as different and bring up the dialog, while both missing compare equal.
            String locateCityCode = locateCity == null ? "" : locateCity.getCityCode();
            String serviceCityCode = serviceCity == null ? "" : serviceCity.getCityCode();

            // the located city differs from the service city
            if (!locateCityCode.equals(serviceCityCode)) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(R.string.mylocation_change_to_current_city_title)
                        .setMessage(R.string.mylocation_change_to_current_city_content)
                        .setOkButton(R.string.mylocation_change_to_current_city_yes, v -> {
                            // Accepting makes the located city the service city and runs
                            // changeCity without a full refresh and with fid -1. Declining leaves
                            // the camera where it is.
                            MainApplication.getApplication().setServiceCityInfo(locateCity);
                            changeCity(false, true, false, -1);
                        })
                        .setCancelButton(R.string.change_to_current_city_no, null)
                        .build();
                CommonDialog.show(MainActivity.this.getContext(), params);
            } else {
                processClickMyLocation();
            }
        }

    }



    /**
     * Shows the ride area for the ongoing franchisee. The first time, tracked in
     * SharedPreferencesUtil, a help dialog comes first and its button loads the area.
     */
    public void onClickRideArea() {
        mActionByClickRideArea = true;
        boolean hasShowed = SharedPreferencesUtil.hasShowedRidingArea(getContext());
        if (hasShowed) {
            refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_show_riding_area,
                    getString(R.string.i_konw), v -> refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId()));
        }
    }


    /**
     * Requests the ride area for the UTF-8 encoded service city name and fId. Empty responses and
     * errors only clear refreshRideArea and leave the drawn polygons alone.
     */
    private void refreshRideArea(final boolean shouldShowAll, final long fId) {
        LocationInfo info = MainApplication.getApplication().getServiceCityInfo();
        String cityCH = "";
        if (info != null && !TextUtils.isEmpty(info.getCity())) cityCH = info.getCity();
        String cityUTF8 = StringUtils.utf8Encode(cityCH);
        ApiClient.requestGetRideArea(cityUTF8, fId).subscribe(businessScopesResponse -> {
            if ((businessScopesResponse == null) || (businessScopesResponse.data == null) || ListUtil.isEmpty(businessScopesResponse.data.items)) {
                processRideAreaResp(false, shouldShowAll, false, null);
            } else {
                processRideAreaResp(true, shouldShowAll, true, businessScopesResponse);
            }
        }, t -> processRideAreaResp(false, shouldShowAll, false, null));
    }


    /**
     * Shared end of ride-area requests. On failure it only clears refreshRideArea. On success it
     * stores the data, leaves following mode and draws, resetting the fill state when the whole
     * area is to be shown.
     */
    private void processRideAreaResp(boolean success, boolean shouldShowAll, boolean getBusinessScopeSuccess, BusinessScopesResponse businessScopesResponse) {
        if (!success) {
            refreshRideArea = false;
            return;
        }
        if (businessScopesResponse == null) {
            refreshRideArea = false;
        } else {
            // Following mode is switched off so location fixes do not pull the camera away from
            // the drawn area.
            followingMode = false;
            mRideAreaData = businessScopesResponse.data;
            if (shouldShowAll) {
                mShouldEmptyFillColor = false;
                isFillColorEmptied = false;
                hideStationInfoMarker();
            }

            drawRideArea(shouldShowAll, getBusinessScopeSuccess);

        }
    }


    /**
     * 根据后台数据加载允许的骑行区域
     */
    private void drawRideArea(boolean shouldShowAll, boolean requestSuccess) {
        // Three cases: no data leaves the map as it is; an empty list clears polygons and returns
        // to my location at zoom 17; otherwise polygons are rebuilt and, with shouldShowAll, the
        // camera fits them.
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        } else if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17));
            }
            refreshRideArea = false;
        } else {
            clearRideArea();
            // createRideAreaPolygon fills this new builder, so the fitted bounds cover the current
            // scopes only.
            mRideAreaBoundsBuilder = new LatLngBounds.Builder();
            for (BusinessScopesResponse.Data.ScopeItem scope : mRideAreaData.items) {
                Polygon polygon = createRideAreaPolygon(scope, shouldShowAll);
                if (polygon != null) mRideAreaList.add(polygon);
            }
            // MainApplication gets the same polygon list.
            MainApplication.getApplication().setRideAreaList(mRideAreaList);
            if (shouldShowAll) {
                LatLngBounds bounds;
                // With the rewarding banner visible, the top padding grows to 360 dp so the area
                // fits below it; otherwise the padding is 80 dp on every side.
                if (mHomeTopActBike.isShown()) {
                    // Equal padding for the UI
                    int padding = DimenUtil.dpToPx(this, 80);
                    int paddingTop = DimenUtil.dpToPx(this, 360);
                    bounds = mRideAreaBoundsBuilder.build();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, padding, padding, paddingTop, padding));
                } else {
                    // Equal padding for the UI
                    int padding = DimenUtil.dpToPx(this, 80);
                    bounds = mRideAreaBoundsBuilder.build();
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            }
        }
    }


    /**
     * Hides the polygons with setVisible(false) and forgets them, and does the same for dotted
     * outlines. MainApplication then receives the now empty list.
     */
    private void clearRideArea() {
        if (mRideAreaList != null) {
            for (Polygon po : mRideAreaList) {
                po.setVisible(false);
            }
            mRideAreaList.clear();
            MainApplication.getApplication().setRideAreaList(mRideAreaList);
            if (mRideAreaUseDottedLine) {
                for (Polyline line : mRideAreaPolylineList) {
                    line.setVisible(false);
                }
                mRideAreaPolylineList.clear();
            }
        }
    }


    /**
     * 根据后台点信息创建一个多边形
     *
     * @param scope 骑行区域信息
     * @return 将要创建的多边形
     */
    private Polygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem scope, boolean shouldShowAll) {
        // Returns null when the map, scope or points are missing; drawRideArea skips nulls.
        if (mMap == null) return null;
        if (scope == null) return null;
        if (scope.points == null) return null;
        List<LatLng> list = new ArrayList<>();

        //遍历每个点，绘制多边形
        for (int i = 0; i < scope.points.length; i++) {
            // Each point is read as [latitude, longitude]. The third LatLng argument is false.
            double latitude = scope.points[i][0];
            double longitude = scope.points[i][1];
            LatLng ll = new LatLng(latitude, longitude, false);
            list.add(ll);
            mRideAreaBoundsBuilder.include(ll);
        }
        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(list)) {
            // The first point is appended again to close the dotted ring. The polygon built below
            // then receives this closing point as well.
            list.add(list.get(0));
            // With dotted outlines the polygon's own stroke is transparent, so only the dotted
            // line shows.
            strokeColor = Color.TRANSPARENT;
            Polyline polyline = mMap.addPolyline(new PolylineOptions().addAll(list).width(getResources().getDimensionPixelSize
                    (R.dimen.out_of_ride_area_stroke_width)).color(ContextCompat.getColor(getContext(), R.color
                    .bike_station_polygon_stroke)).setDottedLine(true).visible(true));
            mRideAreaPolylineList.add(polyline);
        }
        // shouldShowAll fills with the out_of_ride_area_fill_color resource; otherwise the fill is
        // transparent and only the border marks the area.
        int fillColor = !shouldShowAll ? Color.TRANSPARENT : ContextCompat.getColor(getContext(), R.color.out_of_ride_area_fill_color);

        //添加多边形到地图
        PolygonOptions options = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)  //画笔颜色
                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))  //画笔宽度
                .fillColor(fillColor)  //填充色
                .visible(true);          //可见状态
        return mMap.addPolygon(options);
    }


    /**
     * Makes polygon fills transparent after a zoom change so only borders remain.
     * isFillColorEmptied keeps this from repeating until a full area is drawn again.
     */
    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        if (!isFillColorEmptied && mRideAreaList != null) {
            for (Polygon polygon : mRideAreaList) {
                polygon.setFillColor(Color.TRANSPARENT);
            }
            isFillColorEmptied = true;
        }
    }


    /**
     * Returns false when it cannot decide: no fix, no ride data or no polygons. It returns true
     * only when the fix lies in none of the polygons; two scopes with the fix inside the second
     * give false.
     */
    private boolean isOutOfRideArea() {
        if (mMyLocationPoint == null) return false; // means no
        LatLng position = mMyLocationPoint.getLatLng();
        if (position == null) return false; // means no
        if (mRideAreaData == null) return false;
        if (ListUtil.isEmpty(mRideAreaData.items)) return false;
        if (ListUtil.isEmpty(mRideAreaList)) return false;
        for (Polygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(position)) return false; // if inside the polygon, then return false
        }
        return true; // outside
    }


  /**
   * 切换到车
   */
  private void onCheckBike() {
    // Switches to the bikes tab. It unpins the franchisee, drops the ride area, brings back the
    // marquee and top ads, hides stations and the stations entry, and shows bike markers.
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

    if (mMap.getCameraPosition() != null && mMap.getCameraPosition().target != null) {
      // Bikes reload only when the camera is 500 m or more from where the last switch loaded them.
      // At 320 m away the existing markers are reused.
      if (mPreBikePosition != null && AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreBikePosition) < 500) {
        // 500米以内不刷新车
      } else {
        requestBikesAroundMapCenter();
        mPreBikePosition = mMap.getCameraPosition().target;
      }
    }
  }


  /**
   * True while ViewBikeStationFragment is attached; mapOnResumeIfNessacery then keeps the map view
   * paused.
   */
  private boolean isIndexCorvered() {
    return getSupportFragmentManager().findFragmentByTag(ViewBikeStationFragment.TAG) != null;
  }


  /**
   * Switches to the stations tab. With showEntry, the stations fragment replaces the map.
   * Otherwise the map centers on the bike at zoom 17 and loads stations and ride area for its
   * franchisee, or franchisee 0 with no bike.
   */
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
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bikeLatLng, 17));
      }
      // With no bike, stations load around the current camera target.
      if (bikeLatLng == null) {
        bikeLatLng = mMap.getCameraPosition().target;
      }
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
   * Toggles visibility without removing markers, so they can reappear without a new request.
   */
  private void enableNearbyStationsVisible(boolean visible) {
    if (!ListUtil.isEmpty(mBikeStationMarkers)) {
      for (Marker previous : mBikeStationMarkers) {
        previous.setVisible(visible);
      }
    }
  }


  /**
   * Only hides the other tab's layer: bikes on the stations tab, stations on the bikes tab.
   */
  private void processTabContentUI() {
    if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
      enableNearbyBikeVisible(false, null);
    } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
      enableNearbyStationsVisible(false);
    }
  }


  /**
   * With no order and no single-bike selection, the scan flow starts only for a kind-1 billing
   * rule, otherwise a mismatch dialog shows. With an order or selection, GetBikeCodeActivity reads
   * a code with purpose 1.
   */
  private void startScanActivity() {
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


  /**
   * Mirror of startScanActivity for kind-2 rules. With an order or selection it goes straight to
   * BluetoothShakeActivity.
   */
  public void startBluetoothActivity() {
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


  @OnClick(R.id.rl_message)
  public void onClickMessage() {
    if (LoginLibrary.getInstance().isUserSignedIn()) {
      mDrawerLayout.closeDrawer(leftDrawer);
      startActivity(new Intent(this, MessageActivity.class));
    } else {
      LoginLibrary.getInstance().goSignIn();
    }
  }


  /**
   * Runs once, guarded by mMap == null. It turns off zoom buttons and rotate and tilt gestures,
   * routes the map callbacks to mAMapEventListener, and jumps to a remembered city at zoom 10 for
   * the first fix to zoom in from.
   */
  private void setUpMap() {
    if (mMap == null) {
      mMap = mMapView.getMap();
      final UiSettings uiSettings = mMap.getUiSettings();
      uiSettings.setZoomControlsEnabled(false);
      uiSettings.setRotateGesturesEnabled(false);
      uiSettings.setTiltGesturesEnabled(false);
      uiSettings.setMyLocationButtonEnabled(false);
      // Pinch zoom keeps the map center fixed, so a zoom does not shift the target that reloads
      // are measured from.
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
        // With a remembered city, the first fix waits 2000 ms before zooming to street level,
        // after this zoom-10 animation.
        showMyLocationDelay = 2000;
        mHasCityShow = true;
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.getLatitude(), info.getLongitude()), 10));
        mCurrentZoomLevel = 10;
      }
    }
  }


  /**
   * Resumes the flavor controller, the map view unless the stations fragment covers it, the
   * heading sensor and the connectivity receiver; onPause undoes each.
   */
  @Override
  protected void onResume() {
    super.onResume();
    mMapViewController.onResume();
    mapOnResumeIfNessacery();
    if (mSensorHelper != null) {
      mSensorHelper.registerSensorListener();
      mSensorHelper.setCurrentMarker(mMyLocationMarker);
    }
    // Registering for the sticky connectivity broadcast usually delivers the current state right
    // away, which runs checkNetWorkConnect and, when online, refresh().
    registerNetWorkChanagedListener();
  }



  /**
   * Stops the station refresh loop and clears its last location, so the first run after a later
   * restart is not skipped for being too close.
   */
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
    refreshBikeStationsRunnable.lastRefreshLocation = null;
    mBikeStationHandler.removeCallbacksAndMessages(null);
  }



  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Both map views need this lifecycle call passed on for their own state.
    mMapViewController.onSaveInstanceState(outState);
    mMapView.onSaveInstanceState(outState);
  }



  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Both map views get the low-memory call.
    mMapViewController.onLowMemory();
    mMapView.onLowMemory();
  }



  /**
   * Clears the static instance and leaves both buses, then tears down the maps, top panel,
   * BikeManager and AppSettings singletons, and the ad controllers.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    DebugLog.d("onDestroy...");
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
    // Reruns the whole refresh chain, which reloads billing rules among its later steps.
    refresh();
  }


  /**
   * Records sign-in and registration flags for shouldGoAuthticationActivity. For a signed-in user
   * it clears the selection and walk route and reruns refresh().
   */
  public void onEvent(SignedInEvent event) {
    isUserSign = event.signInResponseData.isUserSignedIn();
    isRegisterSign = event.isRegisterSign;
    if (isUserSign) {
      BikeManager.getInstance().refresh(null, null);
      clearWalkRouteOverlay();

      refresh();
    }
    // Push and analytics sign-in run even when the event reports no signed-in user.
    MainApplication.getApplication().setJPushMember(event);
    MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
  }


  /**
   * Resets session, UI and BikeManager state, clears order displays with nulls and stops track
   * upload. A passive sign-out also clears the screens above home.
   */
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
    // After 100 ms the bikes tab is clicked through performClick, so the radio listener runs
    // onCheckBike. Nothing happens if bikes is already checked.
    mRGTopCheck.postDelayed(new Runnable() {
      @Override public void run() {
        if (!mRBBike.isChecked()) {
          mRBBike.performClick();
        }
      }
    }, 100);
  }


  /**
   * The info window of the my-location marker is the out-of-ride-area warning built in
   * getInfoContents.
   */
  private void hideOutOfAreaInfoWindow() {
    if (mMyLocationMarker != null && mMyLocationMarker.isInfoWindowShown()) {
      mMyLocationMarker.hideInfoWindow();
    }
  }


  /**
   * Same handling as a REQUEST_CODE_GET_BIKE_INFO result: pin the bike's franchisee, hide bike
   * markers, then show its stations, or the entry when bike is null.
   */
  public void onEvent(ViewBikeStationEvent event) {
    Bike bike = event.bike;
    boolean showEntry = bike == null;
    if (!showEntry) {
      long franchiseeId = bike.franchiseeId;
      FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
    }
    enableNearbyBikeVisible(false, null);

    shouldMoveCameraAfterSelectBike = false;
    onCheckStation(showEntry, bike);
  }


  /**
   * Syncs the screen after user info changes. With an ongoing order id it loads that order.
   * Otherwise it picks the default kind-2 rule and refreshes order, bike and station displays from
   * BikeManager.
   */
  public void onEvent(UserInfoUpdatedEvent event) {
    refreshUserInfoDisplay(event.userInfo);
    setUnlockButtonVisibilityByState();
    shouldGoAuthticationActivity(event.userInfo);

    if (event.userInfo != null && event.userInfo.ongoingOrderId > 0) {
      requestOrderAndBike(String.valueOf(event.userInfo.ongoingOrderId));
    }
    else {
      if (BikeManager.getInstance().getCurBike() == null) {
        long fid = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
        // Only when no bike is selected, so a chosen bike's billing rule stays in place.
        BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, fid, 2, true));
      }

      mNearbyBikeVisible = true;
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
      // The camera returns to my location only if no search, city change or bike pick has
      // suppressed it since the last event.
      hideRewardingBike(
          shouldMoveCameraAfterSearch
              && mShouldMoveCameraWhenChangeCity
              && shouldMoveCameraAfterSelectBike
      );
    }
    // Re-armed here so each suppression lasts for a single event.
    shouldMoveCameraAfterSearch = true;
    shouldMoveCameraAfterSelectBike = true;
    followingMode = isBikeRiding();

    // 未在骑行时隐藏我的位置上的信息窗口
    if(!isBikeRiding()) {
      hideOutOfAreaInfoWindow();
    }
  }


  /**
   * Completed orders reset the panel, unpin the franchisee and open BikeFinishActivity after 500
   * ms unless the panel's own finish dialog shows. Other statuses pin the franchisee, pick the
   * billing rule and start the bike panel.
   */
  public void onEvent(OrderStateEvent event) {
    Order.Item order = event.order;
    Bike bike = event.bike;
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
      // Without a bike, the pinned franchisee and kind 2 are used for the rule.
      long fid = bike == null ? FranchiseeManager.getInstance().getOnGoingFranchiseeId() : bike.franchiseeId;
      FranchiseeManager.getInstance().setOnGoingFranchiseeId(fid);
      BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, fid, bike == null ? 2 : bike.kind, false));
      selectTab(bike == null ? 2 : bike.kind, false, fid);
      if (mShouldShowBikeInfoRightNow) {
        mTopUseBikeView.startBike();
      }
      followingMode = isBikeRiding();
      actionByUser = false;
    }

    // The out-of-area tip stays up only for confirmed orders.
    if (event.order.status != OrderStatus.Confirmed) {
      hideOutOfAreaInfoWindow();
    }

    // Every status then refreshes map layers, buttons, middle ads, the QR hang tag and the station
    // loop for this order and bike.
    refreshOrderAndBikeDisplay(order, bike);
    setUnlockButtonVisibilityByState(order, bike);
    refreshHomeMiddleAds(order);
    refreshQrLockHangTag(order, bike);
    refreshBikeStations(order, bike);
  }


  /**
   * Acts only on pushes for the current order; ids compare as ints, and an unparsable id becomes
   * -1. Confirmed resumes following mode when riding, other statuses stop it, and then the order
   * is reloaded.
   */
  public void onEvent(OrderPushEvent event) {
    OrderPush.Data data = event.getOrderPushData();
    DebugLog.v("OrderStateEvent received:\n" + "order id: " + data.id + ", status = " + data.status);

    if (BikeManager.getInstance().getCurOrder() != null) {
      if (BikeManager.getInstance().getCurOrder().id == NumericUtil.parseIntFromString(data.id, -1)) {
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
     * Handles each location fix. Fixes with an error code other than 0 are ignored. Others update
     * my location, circle and marker, seed the service city when none is set, recenter in
     * following mode and run the first-fix zoom.
     */
    public void onEvent(AMapLocationChangedEvent event) {
        final AMapLocation aMapLocation = event.aMapLocation;
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            final LatLng myLocationLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            mMyLocationPoint = LatLngAddress.newInstance(myLocationLatLng, aMapLocation.getAddress(),
                    getString(R.string.mylocation));

            // The fix sets the service city only when none exists and both name and code are
            // present.
            if (MainApplication.getApplication().getServiceCityInfo() == null &&
                    !TextUtils.isEmpty(aMapLocation.getCity()) && !TextUtils.isEmpty(aMapLocation.getCityCode())) {
                final LocationInfo info = new LocationInfo(aMapLocation.getCity(), aMapLocation.getCityCode());
                MainApplication.getApplication().setServiceCityInfo(info);
                runOnUiThread(() -> setAddressUI(true, info.getCity()));
            }

            // The accuracy radius in meters becomes the circle radius.
            configMyLocationCircle(myLocationLatLng, aMapLocation.getAccuracy());  //显示范围
            configMyLocationMarker(myLocationLatLng);

            configRidingMarkerTips(myLocationLatLng);

            mSensorHelper.setCurrentMarker(mMyLocationMarker);

            // Following mode zooms to 18 unless a ride-area view is pending.
            if (followingMode && !refreshRideArea) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 18.0F));
            }

            // The start point follows the fix only while no route is drawn and it is unset or
            // still carries the my-location name. A dragged start point is kept.
            if (walkRouteOverlay == null && (mWalkStartPoint == null || getString(R.string.mylocation).equals(mWalkStartPoint.getName()))) {
                mWalkStartPoint = mMyLocationPoint;
            }

            // Each fix while mHasCityShow is still true posts another delayed zoom; the runnable
            // clears the flag when it runs.
            if (mHasCityShow) {
                mBikeStationHandler.postDelayed(() -> {
                    DebugLog.i("+++++++++++++++++++++++ animate to detail position");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 17.0F));
                    showMyLocationDelay = 0;
                    mHasCityShow = false;
                    showHomeMarqueeAds();
                }, showMyLocationDelay);
            }

            // First good fix: zoom to 17 right away unless the delayed city zoom will do it.
            if (!mHasSuccessfulPosition) {
                mHasSuccessfulPosition = true;
                if (!mHasCityShow) {
                    DebugLog.i("animate camera 2");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 17.0F));
                }
            }
        }
    }


    /**
     * Pop-up ads wait while a newer version is offered, since refreshAdsDisplay checks
     * hasNewVersion. Cancelling the update shows them.
     */
    public void onEvent(OnCancelVersionUpdateEvent event) {
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }


    /**
     * refreshRideArea blocks following-mode recentering until the area request ends. The click
     * path is posted to the UI thread because it may show a dialog.
     */
    public void onEvent(RefreshRideAreaEvent event) {
        refreshRideArea = true;
        runOnUiThread(this::onClickRideArea);
    }


    /**
     * Icon loading may finish off the UI thread, so marker updates are posted there.
     */
    public void onEvent(LoadBikeIconFinishEvent event) {
        runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
    }


    /**
     * Updates the riding marquee and loads the rewarding and rewarded images into hidden drawee
     * views, which caches them for later display.
     */
    public void onEvent(RefreshRewardingEvent event) {
        final String marquee = BikeManager.getInstance().getCurRewardingDescription();
        runOnUiThread(() -> {
            DebugLog.i("home top marquee rewarding:" + marquee);
            setBikeUsingTopMarquee();

            final RewardingBikeResponse.Data data = BikeManager.getInstance().getCurRewarding();
            if (data != null) {
                if (!TextUtils.isEmpty(data.rewardingImg)) {
                    final SimpleDraweeView draweeView2 = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_2);
                    ImageLoader.displayImage(draweeView2, data.rewardingImg, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            DebugLog.i("cache rewarding image");
                        }
                    });
                }
                if (!TextUtils.isEmpty(data.rewardedImg)) {
                    final SimpleDraweeView draweeView3 = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_3);
                    ImageLoader.displayImage(draweeView3, data.rewardedImg, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            DebugLog.i("cache rewarded image");
                        }
                    });
                }
            }
        });
    }


    /**
     * Changes no tab: it only sets BikeManager's current billing rule for the bike kind and
     * franchisee from rentaBillingRules.
     */
    public void selectTab(int bikeKind, boolean isEnable, long franchiseeId) {
        BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules
                .items, franchiseeId, bikeKind, isEnable));
    }


    /**
     * Loads order and bike through BikeManager. A null or locked response.first stops track
     * upload, and a positive franchisee on it is pinned and triggers changeCity by franchisee.
     */
    private void requestOrderAndBike(String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(response -> {
            dismisLoading();
            long franchiseeId = -1;
            if (response.first == null || response.first.isLocked) {
                AMapLocationService.stopUploadTrack(MainApplication.getApplication());
            }
            if (response.first != null) {
                franchiseeId = response.first.franchiseeId;
                FranchiseeManager.getInstance().setOnGoingFranchiseeId(franchiseeId);
            }
            if (franchiseeId > 0) {
                changeCity(false, false, true, franchiseeId);
            }
        }, errorAction);
    }


    /**
     * Starts from the signed-out layout, then for a signed-in user picks a state in order:
     * unverified, no deposit, refund pending, or verified with funds checks. Each sets the top
     * button and the interceptor that runs before unlock clicks.
     */
    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        resetUI();

        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
            ImageLoader.displayImage(avatar, userInfo.portraitUrl);
            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            final TextView tvNickname = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(userInfo.nickName);
            btnMapTop.setVisibility(View.GONE);
            // Unverified: the drawer shows step 1, and both unlock buttons open verification
            // instead of unlocking.
            if (!userInfo.isRealNameVerified) { //未实名
                leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
                stepView.selected(1);

                final View.OnClickListener onClickListener = (v) -> {
                    AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                };

                viewSwitcherBtnMapTop.setDisplayedChild(1);
                btnMapTop.setVisibility(View.VISIBLE);
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(onClickListener);

                InterceptOnClickListener.Interceptor interceptor = (v) -> {
                    onClickListener.onClick(v);
                    return true;
                };
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else { //已实名
                // No deposit record and a deposit of 0, where unparsable text also reads as 0. If
                // a deposit is needed, step 2 shows and unlock is intercepted; if not,
                // interceptors are set to null.
                if (!userInfo.hasForegiftRecord && (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0)) {
                    // 无押金记录且押金为零：引导充值押金
                    final View.OnClickListener onClickListener = (v) -> CashDepositRechargeActivity.launchFrom(getContext());
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    InterceptOnClickListener.Interceptor interceptor = null;
                    if (userInfo.needForegift) {
                        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
                        stepView.selected(2);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                        btnMapTop.setOnClickListener(onClickListener);
                        interceptor = (v) -> {
                            onClickListener.onClick(v);
                            return true;
                        };
                    } else {
                        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                        btnMapTop.setVisibility(View.GONE);
                    }
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);

                } else if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                    // 押金退款中
                    leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                    viewSwitcherBtnMapTop.setDisplayedChild(0);
                    btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                    btnMapTopHangTag.setOnClickListener((v) ->
                            HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                } else { //如果是认证过后当显示余额等不足等等情况以及可开锁状态
                    leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
                    leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.VISIBLE);
                    // Deposit 0 but needed: unlock clicks show a deposit dialog instead of
                    // unlocking.
                    if ((NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) && userInfo.needForegift) { //押金为零且需要押金
                        viewSwitcherBtnMapTop.setDisplayedChild(1);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.map_btn_top_cash_deposit_zero);
                        final View.OnClickListener onClickListener = (v) -> CashDepositRechargeActivity.launchFrom(v.getContext());
                        btnMapTop.setOnClickListener(onClickListener);
                        InterceptOnClickListener.Interceptor interceptor = (v) -> {
                            DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_cash_deposit_zero),
                                    getString(R.string.P1_0_D2_2),
                                    getString(R.string.P2_1_D1_3), (view) ->
                                            CashDepositRechargeActivity.launchFrom(view.getContext()));
                            return true;
                        };
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                    } else if (MainApplication.getApplication().getUserInfo().hasSeasonTicket() ||
                            (NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) > 0)) {
                        viewSwitcherBtnMapTop.setDisplayedChild(0);
                        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                        btnMapTopHangTag.setOnClickListener((v) -> HelpViewPagerDialogFragment
                                .newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                    } else {
                        // 无月卡且余额不足
                        viewSwitcherBtnMapTop.setDisplayedChild(1);
                        btnMapTop.setVisibility(View.VISIBLE);
                        btnMapTop.setText(R.string.P1_0_6_S1_1);
                        final View.OnClickListener onClickListener = (v) -> LiandouRechargeActivity.launchFrom(v.getContext());
                        btnMapTop.setOnClickListener(onClickListener);
                        // 已确认的非单车订单且有车辆时不拦截
                        InterceptOnClickListener.Interceptor interceptor = (v) -> {
                            if (BikeManager.getInstance().getCurOrder() == null || BikeManager.getInstance().orderIsSingleBike() ||
                                    !OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status) ||
                                    BikeManager.getInstance().getCurBike() == null) {
                                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_liandou_not_enough),
                                        getString(R.string.P1_0_D2_2),
                                        getString(R.string.dialog_ok_liandou_not_enough), (view) ->
                                                LiandouRechargeActivity.launchFrom(view.getContext()));
                                return true;
                            } else {
                                return false;
                            }
                        };
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                    }
                }
            }
            userStatusContainer.findViewById(R.id.biking_history_container).setVisibility(View.VISIBLE);

            // distanceRode is read as meters and divided by 1000. kcal is 62.16 per km, or 0 when
            // distance or duration is 0; 5000 m gives 5 km and 310.8 kcal.
            final double kmRode = NumericUtil.parseDoubleFromString(userInfo.distanceRode, 0) / 1000;
            final double durationRode = NumericUtil.parseDoubleFromString(userInfo.durationRode, 0);
            final double kcal = (kmRode == 0 || durationRode == 0) ? 0 : 62.16 * kmRode;

            totalKm.setText(NumericUtil.doubleRemovedTrailZero(kmRode));
            burnedKcal.setText(NumericUtil.doubleRemovedTrailZero(kcal));
        }
    }


    private void resetUI() {
        resetDrawer();
        resetMapButtons();
    }


    private void resetDrawer() {
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.need_authentication_container).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.user_status_container).setVisibility(View.GONE);
        ImageLoader.displayImage(avatar,null);
    }


    /**
     * Signed-out layout: the help tag shows, the top button is hidden, the lock state is 3, and
     * both unlock buttons redirect to sign-in.
     */
    private void resetMapButtons() {
        viewSwitcherBtnMapTop.setDisplayedChild(0);
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener((v) ->
                HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES).show(getSupportFragmentManager(), null));
        btnMapTop.setVisibility(View.GONE);
        btnMapTop.setText(R.string.map_btn_top_unlogin);

        mLockButtonController.setState(3);
        InterceptOnClickListener.Interceptor interceptor = (v) -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
    }


    /**
     * Derives map visibility from the order status: nearby bikes for no, cancelled or completed
     * orders; the ordered bike and walk path when pending; the walk start marker unless confirmed;
     * the refresh button unless pending or confirmed.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order,
                                            @Nullable Bike bike) {


        mNearbyBikeVisible = order == null
                || OrderStatus.Cancelled.equals(order.status)
                || OrderStatus.Completed.equals(order.status);
        boolean orderedBikeVisible = order != null
                && OrderStatus.Pending.equals(order.status);
        // Without an order, a selected bike alone is enough to show the walk path.
        boolean showWalkPath = order == null
                ? (bike != null)
                : OrderStatus.Pending.equals(order.status);
        boolean showWalkStartMarker = order == null
                || !OrderStatus.Confirmed.equals(order.status);
        boolean enableWalkStartDrag = !(order != null
                && (OrderStatus.Confirmed.equals(order.status)
                || OrderStatus.Pending.equals(order.status)));
        boolean enableRefresh = !(order != null
                && (OrderStatus.Pending.equals(order.status)
                || OrderStatus.Confirmed.equals(order.status)));

        boolean inRiding = order != null && OrderStatus.Confirmed.equals(order.status);
        if (inRiding) {
            hideRewardingBike(true);
        }
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(mNearbyBikeVisible);
        }
        if (mNearestBikeMarkerIntro != null) {
            mNearestBikeMarkerIntro.setVisible(mNearbyBikeVisible);
        }
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        if (bike != null) {
            configOrderedBikeMarker(bike);
            mOrderedBikeMarker.setVisible(orderedBikeVisible);
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                // The info window with the parking photo appears when the bike has a photo URL.
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        clearWalkRouteOverlay();
        // Replaying the marker click recomputes the route from my location to the ordered bike.
        if (showWalkPath && mOrderedBikeMarker != null) {
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(showWalkStartMarker);
            mWalkStartMarker.setDraggable(enableWalkStartDrag);
        }

        mapRefreshContainer.setVisibility(enableRefresh ? View.VISIBLE : View.INVISIBLE);
    }


    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }


    /**
     * Maps order and bike to a LockButtonControllerImpl state number and its interceptors. It also
     * starts or stops track upload and updates the city label.
     */
    private void setUnlockButtonVisibilityByState(Order.Item curOrder, Bike curBike) {

        Order.Item order = curOrder;
        Bike bike = curBike;

        if (order == null) {

            // kind 2 is a bluetooth bike
            if (bike != null) {
                // No order: state 2 for a kind-2 bike, 1 for another selected bike, and 3 with no
                // bike. Signed-out users are intercepted to sign-in.
                mLockButtonController.setState(2 == bike.kind ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }

            InterceptOnClickListener.Interceptor on = LoginLibrary.getInstance().isUserSignedIn()
                    ? null : v -> {
                        LoginLibrary.getInstance().goSignIn();
                        return true;
                    };
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(on);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(on);

            processTabContentUI();
        } else if (bike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
        } else {
            final boolean isBtBike = 2 == bike.kind;
            if (OrderStatus.Confirmed.equals(order.status)) {
                // Confirmed ride: track upload runs unless the bike is temp-parked.
                if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                    AMapLocationService.stopUploadTrack(getContext());
                } else {
                    AMapLocationService.startUploadTrack(getContext(), Integer.valueOf(order.bikeId).longValue());
                }
                long franchiseeId = bike.franchiseeId;
                List<LocationInfo> cityInfoList = FranchiseeManager.getInstance().getCityInfoByFranchiseeId(franchiseeId);
                LocationInfo cityInfoItem = ListUtil.getFirst(cityInfoList);
                // The city label shows the franchisee's first city, falling back to its current
                // text. false sets the disabled colour during a ride.
                String city = cityInfoItem == null ? mTVAddress.getText().toString() : cityInfoItem.getCity();
                setAddressUI(false, city);
                if (BikeManager.orderIsSingleBike(order)) {
                    if (isBtBike) {
                        // Single-billing kind-2 ride: temp-parked gives state 9, with buttons to
                        // park or resume; the post-lock countdown gives state 4; otherwise state
                        // 8, with buttons to temp-park or finish.
                        if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                            mLockButtonController.setState(9);
                            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                                processParking(order, bike);
                                return true;
                            });
                            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                                processGoOnRiding(order, bike);
                                return true;
                            });
                        } else if (mInLockSucceedCountDowning) {
                            mLockButtonController.setState(4);
                            mLockButtonController.setOnLockBtClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    processFinishBike(order, bike, false);
                                }
                            });

                        } else {
                            mLockButtonController.setState(8);
                            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                                processTempParking(order, bike);
                                return true;
                            });
                            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                                processFinishBike(order, bike, false);
                                return true;
                            });
                        }
                        if (bike.isRewardingBike()) {
                            BikeManager.getInstance().refreshCurRewarding(bike.rewardingRidingId);
                        }
                        setBikeUsingTopMarquee();
                    } else {
                        mLockButtonController.setState(0);
                    }
                } else {
                    if (isBtBike) {
                        // Other kind-2 rides: open or opening gives 5, locked or locking gives 2.
                        // Other lock statuses leave the state unchanged.
                        switch (bike.lockStatus) {
                            case Open:
                            case Opening:
                                mLockButtonController.setState(5);
                                break;
                            case Locked:
                            case Locking:
                                mLockButtonController.setState(2);
                                break;
                        }
                        if (bike.isRewardingBike()) {
                            BikeManager.getInstance().refreshCurRewarding(bike.rewardingRidingId);
                        }
                        setBikeUsingTopMarquee();
                    } else {
                        // Other kinds: 1 when locked, else 0. Locked also hides station markers.
                        mLockButtonController.setState(bike.isLocked ? 1 : 0);
                        if (bike.isLocked()) {
                            enableNearbyStationsVisible(false);
                        }
                    }
                }
            } else {
                // A non-confirmed order with a bike gets the enabled city label, the kind-based
                // state and no track upload.
                LocationInfo cityInfoItem = MainApplication.getApplication().getServiceCityInfo();
                String city = cityInfoItem == null ? mTVAddress.getText().toString() : cityInfoItem.getCity();
                setAddressUI(true, city);
                mLockButtonController.setState(2 == bike.kind ? 2 : 1);
                AMapLocationService.stopUploadTrack(getContext());
                processTabContentUI();
            }
        }
    }


    /**
     * Sends a lock that also ends the order, showing state 6 for single billing or 7 meanwhile. On
     * failure it restores 4 or 5. Success opens the finish screen for single billing, or toasts
     * and runs refresh().
     */
    private void lockBluetoothBike(@NonNull Order.Item order,
                                   @NonNull Bike bike,
                                   boolean forcible) {
        final boolean isBillingSingle = BikeManager.orderIsSingleBike(order);
        final int restoreLS = isBillingSingle ? 4 : 5;
        int newLS = (isBillingSingle ? 6 : 7);
        showLoadingDialog(getContext());
        mLockButtonController.setState(newLS);
        BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.billingCode)
                .isForced(forcible)
                .finishOrder(true)
                .build();
        ApiClient.requestPostBikeCommand(command)
                .subscribe(bikeCommandResp -> {
                    dismisLoading();
                    if (isBillingSingle) {
                        BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id), order.rewardingRidingId);
                    } else {
                        ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                        refresh();
                    }
                }, throwable -> {
                    dismisLoading();
                    mLockButtonController.setState(restoreLS);
                    // ClientThrowable shows the timeout dialog. Server code 4701 offers a forced
                    // lock on cancel, or a retry tied to Wi-Fi on OK. Other errors toast their
                    // message.
                    if (throwable instanceof ClientThrowable) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(false)
                                .setTitle(getString(R.string.unlock_time_out))
                                .setMessage(getString(R.string.dialog_message_time_out_no_network))
                                .setOkButton(getString(R.string.P0_4_D2_3), null)
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else if (throwable instanceof ServiceThrowable &&
                            4701 == ((ServiceThrowable) throwable).getCode()) {
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(true)
                                .setShowClose(true)
                                .setTitle(getString(R.string.dialog_title_error_code_4701))
                                .setMessage(throwable.getMessage())
                                .setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        lockBluetoothBike(order, bike, true);
                                    }
                                })
                                .setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Wi-Fi already on: retry unforced right away. Otherwise a
                                        // help dialog retries unforced from its button.
                                        if (NetworkUtil.isWifiEnabled(getContext())) {
                                            // WiFi is already on: retry the lock
                                            ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                            lockBluetoothBike(order, bike, false);
                                        } else {
                                            HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(),
                                                    R.drawable.dialog_help_lock_bt_after_open_wifi,
                                                    getString(R.string.wifi_already_enabled_lock_bt),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            lockBluetoothBike(order, bike, false);
                                                        }
                                                    });
                                        }
                                    }
                                })
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }


    /**
     * Signed-out users go to sign-in. During a confirmed order the bike code and
     * show_can_billing=true are passed, otherwise null and false.
     */
    private void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            String bikeCode = null;
            boolean canBilling = false;
            if (BikeManager.getInstance().getCurOrder() != null
                    && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
                bikeCode = BikeManager.getInstance().getCurBike().code;
                canBilling = true;
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", bikeCode);
            intent.putExtra("show_can_billing", canBilling);
            startActivity(intent);
        }
    }

    /**
     * Starting repeats a 0 to 360 degree rotation indefinitely. Stopping calls end(), which jumps
     * to 360, the same pose as 0.
     */
    private void setLoadingIconStatus(boolean rotating) {
        if (rotating) {
            if (rotate == null) {
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0f, 360f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0L);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        } else {
            if (rotate != null) {
                rotate.end();
            }
        }
    }


    /**
     * Reuses one ordered-bike marker, updating position, kind icon and stored Bike.
     * createBikeMarker makes it on first use.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LatLng(bike.latitude, bike.longitude));
            mOrderedBikeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), 2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }


    /**
     * Needs both a fix and a start point; otherwise it logs and returns. The marker is created
     * once at z 3 and moved after that, and both paths leave it non-draggable.
     */
    private void configWalkStartMarker(boolean visible) {
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        } else if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }
        LatLng walkStartPoint = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(walkStartPoint);
            mWalkStartMarker.setVisible(visible);
            mWalkStartMarker.setDraggable(false);
        } else {
            BitmapDescriptor walkStartIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_point));
            MarkerOptions options = new MarkerOptions()
                    .icon(walkStartIcon)
                    .position(walkStartPoint)
                    .visible(visible)
                    .zIndex(3)
                    .draggable(false);
            mWalkStartMarker = mMap.addMarker(options);
        }
    }


    /**
     * A single circle reused across fixes. Its radius is the fix accuracy in meters, drawn at z 0
     * under the markers.
     */
    private void configMyLocationCircle(LatLng myLocation, double radiusMeter) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(myLocation);
            mMyLocationCircle.setRadius(radiusMeter);
        } else {
            CircleOptions options = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(10, 0, 0, 180))
                    .strokeColor(Color.argb(180, 3, 145, 255))
                    .center(myLocation)
                    .radius(radiusMeter)
                    .zIndex(0)
            ;
            mMyLocationCircle = mMap.addCircle(options);
        }
    }


    /**
     * Created once, centered on the fix with anchor 0.5/0.5. The info window is offset by the
     * out_of_ride_area_margin_my_location dimension.
     */
    private void configMyLocationMarker(LatLng myLocation) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(myLocation);
        } else {
            int margin = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));
            MarkerOptions options = new MarkerOptions()
                    .title("me")
                    .snippet("me")
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                    .anchor(0.5f, 0.5f)
                    .setInfoWindowOffset(0, margin)
                    .zIndex(0)
                    .position(myLocation);
            mMyLocationMarker = mMap.addMarker(options);
        }
    }


    /**
     * Shows the out-of-area info window only when the current bike is kind 2, a ride is confirmed
     * and the fix lies outside the ride area; otherwise it is hidden.
     */
    private void configRidingMarkerTips(LatLng myLocation) {
        if (myLocation != null && mMyLocationMarker != null) {
            if (!isBtBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else if (!isBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else if (!isOutOfRideArea()) {
                hideOutOfAreaInfoWindow();
            } else if (!mMyLocationMarker.isInfoWindowShown()){
                mMyLocationMarker.showInfoWindow();
            }
        }
    }


    /**
     * Renders distance and name into the station info layout and adds a bitmap of it as a marker
     * at the station, at z 2 above stations. Anchor y 1.23 lifts it above the pin.
     */
    private void showStationInfoMarker(Marker stationMarker) {
        if (stationMarker != null) {
            View view = getStationInfoView();
            if (view != null) {
                BikeStation item = (BikeStation) stationMarker.getObject();
                if (item != null) {
                    // distance from my location to the station
                    TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
                    String distance = "";
                    if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                        float dis = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng()
                                , new LatLng(item.gLatitude, item.gLongitude));

                        // Under 1000 m the distance is shown in meters. Otherwise it is divided by
                        // 1000 and shown in kilometers, so 1534 m becomes 1.534 before formatting.
                        if (dis < 1000) {
                            String disStr = NumericUtil.doubleWithNoTrailZero(dis);
                            disStr = NumericUtil.doubleRemovedTrailZero(disStr);

                            distance = String.format(Locale.getDefault(),
                                    getString(R.string.home_map_station_info_distance),
                                    disStr + " " + getResources().getString(R.string.meter));
                        } else {
                            dis = dis / 1000;
                            String disStr = NumericUtil.doubleWithOneTrailZero(dis);
                            disStr = NumericUtil.doubleRemovedTrailZero(disStr);

                            distance = String.format(Locale.getDefault(),
                                    getString(R.string.home_map_station_info_distance),
                                    disStr + " " + getResources().getString(R.string.kilometer));
                        }
                    }
                    tvDistance.setText(distance);
                    TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                    String address = getString(R.string.home_station_marker_place) + item.name;
                    tvAddress.setText(address);

                    BitmapDescriptor backgroundBitmap = BitmapDescriptorFactory.fromView(view);
                    // addMarker
                    MarkerOptions options = new MarkerOptions()
                            .icon(backgroundBitmap)
                            .anchor(0.5f, 1.23f)
                            .zIndex(2)
                            .position(stationMarker.getPosition());

                    mStationInfoMarker = mMap.addMarker(options);
                }
            }
        }
    }


    /**
     * Inflates a new layout on each call, so each info marker gets its own view.
     */
    private View getStationInfoView() {
        mStationInfoView = getLayoutInflater().inflate(R.layout.map_info_window_station, null);
        return mStationInfoView;
    }


    /**
     * destroy removes the marker from the map. Nulling the field makes later calls do nothing.
     */
    private void hideStationInfoMarker() {
        if (mStationInfoMarker != null) {
            mStationInfoMarker.setVisible(false);
            mStationInfoMarker.destroy();
            mStationInfoMarker = null;
        }
    }


    /**
     * Removes nearby bike markers from the map and empties mBikes. The ordered-bike marker is kept
     * separately and stays.
     */
    private void clearNearbyBikeMarkers() {
        if (!ListUtil.isEmpty(mBikes))
            mBikes.clear();

        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                marker.remove();
            }
            mBikeMarkers.clear();
        }
    }




    /**
     * Removes station markers from the map and empties mBikeStations.
     */
    private void clearNearbyBikeStationMarkers() {
        if (!ListUtil.isEmpty(mBikeStations)) {
            mBikeStations.clear();
        }
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (Marker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
        }
    }


    /**
     * enable=true shows every marker. false hides all but the marker whose bike id equals
     * excludeBikeMarker's, so around a selection only that bike stays visible.
     */
    private void enableNearbyBikeVisible(boolean enable, Bike excludeBikeMarker) {
        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                Bike bike = (Bike) marker.getObject();
                boolean isExludedBike = bike != null
                        &&
                        excludeBikeMarker != null
                        &&
                        bike.id.equals(excludeBikeMarker.id);
                if (!enable) {
                    if (isExludedBike) {
                        marker.setVisible(true);
                    } else {
                        marker.setVisible(false);
                    }
                } else {
                    marker.setVisible(true);
                }
            }
        }
    }


    /**
     * Nulling the field lets location fixes move the walk start point again.
     */
    private void clearWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }


    /**
     * Runs synchronously. For a freshly registered, signed-in user it opens verification if
     * unverified, otherwise the deposit page when the deposit is 0, not locked and needed.
     * isUserSign is then cleared so this happens once.
     */
    private void shouldGoAuthticationActivity(final UserInfo userInfo) {
       Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(Subscriber<? super UserInfo> subscriber) {
                    subscriber.onNext(userInfo);
            }
        }).map(new Func1<UserInfo, Boolean>() {
            @Override
            public Boolean call(UserInfo userInfo) {
                return isUserSign;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean && isRegisterSign) {
                    if (!userInfo.isRealNameVerified) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                    } else {
                        if (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                            if (!userInfo.isForegiftLocked && userInfo.needForegift) {
                                CashDepositRechargeActivity.launchFrom(getContext());
                            }
                        }
                    }
                    isUserSign =false;
                }
            }
        });
    }


    /**
     * Startup chain: version (cached), franchisee areas (cached), service city (retried), then ad
     * groups. onNext stores ads; onCompleted loads app settings for the ongoing franchisee or the
     * city's first, then billing rules and user info.
     */
    private void refresh() {
        DebugLog.i("all refresh refresh refresh");
        dissMissNetWorkErrorDialog();
        showLoadingDialog(this);
        requestCheckVersionObservable()
                .flatMap(new Func1<VersionResponse, Observable<AreaResponse>>() {
                    @Override
                    public Observable<AreaResponse> call(VersionResponse versionResponse) {
                        mVersionResponse = versionResponse;
                        // The update dialog is shown once per activity, posted to the UI thread
                        // from inside the chain.
                        if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                           runOnUiThread(() -> {
                               showUpdateSpecDialog(mVersionResponse.data);
                               hasVersionUpdateDialogShowed = true;
                           });
                        }
                        return requestGetAreaObservable();
                    }
                }).flatMap(new Func1<AreaResponse, Observable<LocationInfo>>() {
            @Override
            public Observable<LocationInfo> call(AreaResponse areaResponse) {
                FranchiseeManager.getInstance().setFranchiseeInfo(areaResponse);
                return requestServiceCityObservable();
            }
        }).flatMap(new Func1<LocationInfo, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(LocationInfo serviceCityInfo) {
                if (serviceCityInfo != null) {
                    runOnUiThread(() -> {
                        setAddressUI(true, serviceCityInfo.getCity());
                    });
                }
                // Remember the last located city for the welcome screen when it is a service city
                LocationInfo cityInfo = MainApplication.getApplication().getLastCityInfo();
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                boolean cityIsServiceCity = !ListUtil.isEmpty(franchiseesId);
                if (cityIsServiceCity && cityInfo != null) {
                    LocationInfo startupCityInfo =
                            new LocationInfo(cityInfo.getCity(), cityInfo.getCityCode());
                    MainApplication.getApplication().setWelcomeCityInfo(startupCityInfo);
                }
                return requestGetAdGroupsObservable();
            }
        }).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {
                // Franchisee choice: a pinned ongoing id wins, then the service city's first
                // franchisee. Otherwise -1, which requests settings without a franchisee.
                LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                Long franchiseeId = ListUtil.getFirst(franchiseesId);
                final long onGoingFranchisee;
                long onFranchiseeId = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
                if (onFranchiseeId > 0) {
                    onGoingFranchisee = onFranchiseeId;
                } else  if (franchiseeId == null) {
                    onGoingFranchisee = -1;
                } else {
                    onGoingFranchisee = franchiseeId;
                }

                final Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable;
                if (onGoingFranchisee < 0) {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettings(false);
                } else {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettingsWithFranchisee(onGoingFranchisee);
                }
                appSettingsObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<RentalBillingRulesResponse>>() {
                            @Override
                            public Observable<RentalBillingRulesResponse> call(com.renladex.bike.model.response.AppSettings appSettings) {
                                if (appSettings != null && appSettings.data != null) {
                                    // Around-bike radius in meters from settings, used by
                                    // checkAroundBike.
                                    AROUND_BIKE_DISTANCE = appSettings.data.bikeNearDistance;
                                }
                                return ApiClient.requestGetRentalBillingRules(this, 0);
                            }
                        }).flatMap(rentalBillingRulesResponse -> {
                    BikeManager.getInstance().setRentalBillingRules(rentalBillingRulesResponse.data.items);
                    rentaBillingRules = rentalBillingRulesResponse.data;
                    // The default rule after a reload is kind 2 for the chosen franchisee.
                    selectTab(2, true, onGoingFranchisee);
                    return UserInfoRequester.refreshUserInfoObservable();
                }).subscribe(userInfoResponse -> {
                    dismisLoading();
                }, errorAction, () -> {
                    dismisLoading();
                });
                // Without pop-up ads, AdShowUtil is asked to check the HomePop cache for clearing.
                if (ListUtil.isEmpty(mHomePopAds)) {
                    tryToClearHomePopCache();
                }

            }

            private void showAdRequestFailedToast(Throwable e) {
                ToastUtil.showToast("广告接口请求失败:" + e.getMessage());
            }

            @Override
            public void onError(Throwable e) {
                // City and franchisee failures each hide the loading dialog and show their dialog
                // on the UI thread.
                if (e instanceof GetCurrentCityThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showLocationErrorDialog(false);
                    });
                }
                if (e instanceof GetFranchiseesThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showNetWorkErrorDialog(false);
                    });
                }
                if (e instanceof CheckVersionThrowable) {
                }

            }

            private void showCityNotObtainedToast() {
                ToastUtil.showToast("未获取到当前城市");
            }

            private void showFranchiseeListNotObtainedToast() {
                ToastUtil.showToast("未获取到加盟商列表");
            }

            private void showErrorToast(Throwable e) {
                ToastUtil.showToast(e.getMessage());
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                // Ads are matched by adPosition and unknown positions are ignored. RidingMarquee
                // contributes only its first ad's title.
                mAdGroupsResponse = adGroupsResponse;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                if (data == null || data.items == null) {

                } else {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                        } else if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                        } else if ("HomeTop2".equals(adGroup.adPosition)) {
                            mHomeTopAds2 = adGroup.ads;
                        } else if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                        } else if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                        } else if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                        } else if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                        } else if ("RidingMarquee".equals(adGroup.adPosition)) {
                            ArrayList<Ads> ads = adGroup.ads;
                            if (!ListUtil.isEmpty(ads)) {
                                Ads first = ListUtil.getFirst(ads);
                                if (first != null && first.data != null) {
                                    mUsingBtBikeMarquee = first.data.title;
                                    DebugLog.i("home top marquee config:" + mUsingBtBikeMarquee);
                                    setBikeUsingTopMarquee();
                                }
                            }
                        }
                    }
                }
                // mHasChangeCity decides whether closed flags reset, so ads closed in the old city
                // come back.
                refreshAdsDisplay(mHasChangeCity);
            }
        });
    }


    /**
     * Shorter refresh after a city or franchisee change: service city and ad groups, then app
     * settings for theFranchiseeId when needRefreshToast is true, or for the city's first
     * franchisee otherwise.
     */
    private void refreshConfigByFranchisee(final boolean needRefreshToast, final long theFranchiseeId) {
        DebugLog.i("refresh config by franchisee");
        showLoadingDialog(this);
        requestServiceCityObservable()
                .flatMap(new Func1<LocationInfo, Observable<AdGroupsResponse>>() {
                    @Override
                    public Observable<AdGroupsResponse> call(LocationInfo serviceCityInfo) {
                        if (serviceCityInfo != null) {
                            setAddressUI(true, serviceCityInfo.getCity());
                        }
                        return requestGetAdGroupsObservable();
                    }
                }).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {
                LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
                String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
                List<Long> franchiseesId = FranchiseeManager.getInstance().getFranchiseeIdByCityCode(cityCode);
                final long onGoingFranchisee;
                if (needRefreshToast) {
                    onGoingFranchisee  = theFranchiseeId;
                } else {
                    if (ListUtil.isEmpty(franchiseesId)) {
                        onGoingFranchisee = -1;
                    } else {
                        // A null first id becomes 0, which like -1 falls through to the request
                        // without a franchisee.
                        onGoingFranchisee = ListUtil.getFirst(franchiseesId) == null ? 0L : ListUtil.getFirst(franchiseesId);
                    }
                }

                final Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable;
                // Here the test is <= 0 while refresh() uses < 0, so a franchisee of 0 requests
                // the settings without a franchisee.
                if (onGoingFranchisee <= 0) {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettings(false);
                } else {
                    appSettingsObservable = AppSettings.getInstance().requestAppSettingsWithFranchisee(onGoingFranchisee);
                }
                appSettingsObservable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(appSettings -> {
                    dismisLoading();
                            mShouldShowBikeInfoRightNow = true;
                    // Once settings are loaded, an unfinished order restarts the bike panel.
                    if (BikeManager.getInstance().getCurOrder() != null
                            && BikeManager.getInstance().getCurOrder().status != OrderStatus.Completed) {
                        mTopUseBikeView.startBike();
                    }
                }, throwable ->{
                    showNetWorkErrorDialog(true);
                } , () -> {
                    dismisLoading();
                });

                if (ListUtil.isEmpty(mHomePopAds)) {
                    tryToClearHomePopCache();
                }
            }

            private void showAdRequestFailedToast() {
                ToastUtil.showToast("广告接口请求失败");
            }


            @Override
            public void onError(Throwable e) {
                if (e instanceof GetCurrentCityThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showLocationErrorDialog(false);
                    });
                }
                if (e instanceof GetFranchiseesThrowable) {
                    runOnUiThread(() -> {
                        dismisLoading();
                        showNetWorkErrorDialog(false);
                    });
                }
            }

            private void showCityNotObtainedToast() {
                ToastUtil.showToast("未获取到当前城市");
            }

            private void showFranchiseeListNotObtainedToast() {
                ToastUtil.showToast("未获取到加盟商列表");
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                mAdGroupsResponse = adGroupsResponse;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                if (data == null || data.items == null) {

                } else {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                        } else  if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                        } else if ("HomeTop2".equals(adGroup.adPosition)) {
                            mHomeTopAds2 = adGroup.ads;
                        }else if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                        } else if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                        } else if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                        } else if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                        } else if ("RidingMarquee".equals(adGroup.adPosition)) {
                            ArrayList<Ads> ads = adGroup.ads;
                            if (!ListUtil.isEmpty(ads)) {
                                Ads first = ListUtil.getFirst(ads);
                                if (first != null && first.data != null) {
                                    mUsingBtBikeMarquee = first.data.title;
                                    DebugLog.i("home top marquee config:" + mUsingBtBikeMarquee);
                                    setBikeUsingTopMarquee();
                                }
                            }
                        }
                    }
                }
                // Ads reset only for a city change made with no order in progress.
                refreshAdsDisplay(mHasChangeCity && BikeManager.getInstance().getCurOrder() == null);
            }
        });
    }


    /**
     * 检查升级
     */
    private Observable<VersionResponse> requestCheckVersionObservable() {
        // A cached response is reused. A failed check becomes an empty stream, so refresh() skips
        // the area, city and ad steps but still reaches onCompleted, which loads settings.
        if (mVersionResponse != null) return Observable.just(mVersionResponse);
        return ApiClient.requestCheckVersionObservable(new Version())
                .onErrorResumeNext(Observable.<VersionResponse>empty());
    }


    /**
     * 请求广告
     */
    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        // Fetches again when nothing is cached or the city changed, with the service city code
        // when known. Failures become empty, so the chain completes without onNext.
        Observable<AdGroupsResponse> observable;
        if (mAdGroupsResponse == null || mHasChangeCity) {
            LocationInfo cityInfo = MainApplication.getApplication().getServiceCityInfo();
            String cityCode = cityInfo == null ? "" : cityInfo.getCityCode();
            AdGroup adGroup;
            if (TextUtils.isEmpty(cityCode)) {
                adGroup = AdGroup.newInstance("BikeAdvertGroup");
            } else {
                adGroup = AdGroup.newInstance("BikeAdvertGroup", cityCode);
            }
            observable = ApiClient.requestGetAdGroupsObservable(adGroup)
                    .onErrorResumeNext(Observable.<AdGroupsResponse>empty());
        } else {
            observable = Observable.just(mAdGroupsResponse);
        }
        return observable;
    }


    /**
     * 所有城市的加盟商信息
     */
    private Observable<AreaResponse> requestGetAreaObservable() {
        // The franchisee list is kept in FranchiseeManager after refresh() stores it, and later
        // runs reuse it.
        AreaResponse areaForManager = FranchiseeManager.getInstance().getFranchiseeInfo();
        if (areaForManager != null) return Observable.just(areaForManager);
        return ApiClient.requestGetArea();
    }


    /**
     * 服务城市
     */
    private Observable<LocationInfo> requestServiceCityObservable() {
        // The flatMap reads the service city on each subscription, so a retry sees a city set
        // meanwhile, for example by the first location fix. Without one it fails with
        // GetCurrentCityThrowable.
        LocationInfo localCity = MainApplication.getApplication().getServiceCityInfo();
        Observable<LocationInfo> observable = Observable.just(localCity)
                .flatMap(new Func1<LocationInfo, Observable<LocationInfo>>() {
                    @Override
                    public Observable<LocationInfo> call(LocationInfo locationCity) {
                        LocationInfo serviceCityInfo = MainApplication.getApplication().getServiceCityInfo();
                        String city = serviceCityInfo == null ? null : serviceCityInfo.getCity();
                        String cityCode = serviceCityInfo == null ? null : serviceCityInfo.getCityCode();
                        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
                            return Observable.just(serviceCityInfo);
                        } else {
                            return Observable.error(new GetCurrentCityThrowable("获取当前服务城市失败"));
                        }
                    }
                });
        // Failures resubscribe through RetryWithDelay(16, 1000L), and the city is looked up again
        // each time.
        RetryWithDelay retryWithDelay = new RetryWithDelay(16, 1000L);
        observable = observable.retryWhen(retryWithDelay);
        return observable;
    }


    /**
     * Hides personal, marquee and top ads. With resetClose it also clears the closed flags and
     * mHasChangeCity, so closed ads can show again.
     */
    private void resetAds(boolean resetClose) {
        personalTopAdsView.setVisibility(View.GONE);
        personalBottomAdsView.setVisibility(View.GONE);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        if (resetClose) {
            homeTopAdsClosed = false;
            homeTopAdsClosed2 = false;
            homeMiddleAdsClosed = false;
            personalTopAdsClosed = false;
            personalBottomAdsClosed = false;
            mHasChangeCity = false;
        }
    }



    /**
     * If show() throws, which happens when state is already saved, the dialog is added with
     * commitAllowingStateLoss unless the activity is finishing.
     */
    private void showUpdateSpecDialog(VersionResponse.Version version) {
        final DialogFragmentCheckVersion dialog = DialogFragmentCheckVersion.instance(version);
        try{
            dialog.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        }catch (Exception e){
            if (!isFinishing()){
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(dialog, "DialogFragmentCheckVersion")
                        .commitAllowingStateLoss();

            }
        }
    }


    /**
     * Shows ad slots that have data and were not closed. Marquee and top ads also need a
     * connection, and the pop-up waits while a newer version exists.
     */
    private void refreshAdsDisplay(boolean immediately) {
        resetAds(immediately);
        if (!ListUtil.isEmpty(mPersonalTopAds) && !personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }
        if (!ListUtil.isEmpty(mPersonalBottomAds) && !personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2 && NetworkUtils.isConnected(getContext())) {
            }
        }
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }
    }

    /**
     * True when the server returns version data whose code differs from the literal; missing data
     * counts as no update.
     */
    private boolean hasNewVersion() {
        return mVersionResponse != null  && mVersionResponse.data != null
                && !"2.25.0".equals(mVersionResponse.data.code);
    }


    /**
     * The middle ad shows only for pending or confirmed orders; showHomeMiddleAds still hides it
     * during the post-lock countdown.
     */
    private void refreshHomeMiddleAds(Order.Item order) {
        hideHomeMiddleAds();
        if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && order != null
                && (OrderStatus.Pending.equals(order.status) || OrderStatus.Confirmed.equals(order.status))) {
            showHomeMiddleAds();
        }
    }


    /**
     * For a confirmed ride on an unlocked kind-1 bike, the tag explains returning under single
     * billing or temporary locking otherwise. In other states it is hidden. The map margin is
     * recomputed in both branches.
     */
    private void refreshQrLockHangTag(final Order.Item order, final Bike bike) {
        if (order != null && OrderStatus.Confirmed.equals(order.status) && bike != null
                && !bike.isLocked && bike.kind == 1) {
            btnQrLockHangTag.setVisibility(View.VISIBLE);
            if (BikeManager.orderIsSingleBike(order)) {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
                btnQrLockHangTag.setOnClickListener(v -> HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_return_bike, getString(R.string.P0_4_D2_3), null));
            } else {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_linshiguansuo);
                btnQrLockHangTag.setOnClickListener(v -> HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_temp_lock, getString(R.string.P0_4_D2_3), null));
            }
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    /**
     * Starts the periodic station refresh for a confirmed order with a bike, and stops it
     * otherwise. The recommend button shows during such rides unless the bike is temp-parked.
     */
    private void refreshBikeStations(Order.Item order, Bike bike) {
        boolean showBikeStations = false;
        if (order != null && bike != null && OrderStatus.Confirmed.equals(order.status)) {
            showBikeStations = true;
        }
        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }
        //清除停车点数据
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        // bike is read only when showBikeStations is true, which already requires a bike.
        ivMapRecommendedBikeStation.setVisibility(showBikeStations && !BikeManager.getInstance().isBikeTempParking(bike.id) ? View.VISIBLE : View.INVISIBLE);

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        mIsBikeStationsVisible = showBikeStations;
    }


    /**
     * When the top panel's close bar appears, mapArea moves up by its height through a negative
     * top margin, so 120 px gives -120. This is skipped while the QR hang tag controls the margin.
     */
    private void adjustMapArea() {
        if (mTopUseBikeView != null) {
            mTopUseBikeView.setOnCloseVisibleChangeListener((visible, height) -> {
                if (!qrLockHangTagVisible) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
                    if (lp != null) {
                        int margin = visible ? -height : 0;
                        lp.setMargins(0, margin, 0, 0);
                        mapArea.setLayoutParams(lp);
                        DebugLog.i("adjustMapArea : " + margin);
                    }
                }
            });
        }
    }


    /**
     * Waits 50 ms so the tag has been measured. An unmeasured tag falls back to the
     * hang_tag_ruhehuanche drawable's intrinsic height.
     */
    private void adjustMapAreaWhenShowHangTag() {
        new Handler().postDelayed(() -> {
            int height = btnQrLockHangTag.getHeight();
            if (height == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                if (drawable != null) {
                    height = drawable.getIntrinsicHeight();
                }
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (lp != null) {
                int margin = btnQrLockHangTag.getVisibility() == View.VISIBLE ? -height : 0;
                lp.setMargins(0, margin, 0, 0);
                mapArea.setLayoutParams(lp);
                DebugLog.i("adjustMapAreaWhenShowHangTag : " + margin);
            }
        }, 50);
    }


    /**
     * isSlidedByUser uses the given position and records it. Otherwise my location is used, which
     * must be set. Bike kind "1" is sent while riding and "2" otherwise; the franchisee goes only
     * when above 0.
     */
    private void requestGetBikeStations(final boolean isSlidedByUser, LatLng markerPosition, long franchiseeId, IRequestStationsListener listener) {
        final LatLng ll;
        if (isSlidedByUser) {
            ll = markerPosition;
        } else {
            ll = mMyLocationPoint.getLatLng();
        }
        if (isSlidedByUser) {
            mPreStationPosition = ll;
        }
        String bikeKind = isBikeRiding() ? "1" : "2";
        com.renladex.bike.model.request.BikeStation request;
        if (franchiseeId > 0) {
            request = com.renladex.bike.model.request.BikeStation.newInstance(ll.latitude, ll.longitude, bikeKind, franchiseeId);
        } else {
            request = com.renladex.bike.model.request.BikeStation.newInstance(ll.latitude, ll.longitude, bikeKind);
        }
        ApiClient.requestGetBikeStations(request).subscribe( response -> {
            // 只上报结果，不在地图上绘制停车点
            if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION &&
                    mAMapEventListener.previousClickedBike == null) {
                if (listener != null) {
                    listener.onFinish(ListUtil.isEmpty(response.data.items) ? IRequestStationsListener.StationsState.EMPTY : IRequestStationsListener.StationsState.SUCCESS);
                }
                return;
            }
            // Old station markers are removed and rebuilt, so mBikeStations and
            // mBikeStationMarkers match the latest response.
            mBikeStations.clear();
            mBikeStations.addAll(response.data.items);
            for (Marker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                BikeStation bikeStation = mBikeStations.get(i);
                Marker marker = createBikeStationMarker(bikeStation, true);
                mBikeStationMarkers.add(marker);
            }
            if (listener != null) {
                listener.onFinish(ListUtil.isEmpty(mBikeStations) ? IRequestStationsListener.StationsState.EMPTY : IRequestStationsListener.StationsState.SUCCESS);
            }
        }, throwable -> {
            // Errors report ERROR and leave existing markers in place.
            if (listener != null) {
                listener.onFinish(IRequestStationsListener.StationsState.ERROR);
            }
        });
    }


    /**
     * The controller is created lazily. Closing hides the view and sets the closed flag that
     * refreshAdsDisplay checks.
     */
    private void showPersonalTopAds(List<Ads> data) {
        if (personalTopAdsViewController == null) {
            personalTopAdsViewController = new AdsViewController(personalTopAdsView);
            personalTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalTopAdsClosed = true;
            });
        }
        personalTopAdsViewController.setAdsData(data);
        personalTopAdsView.setVisibility(View.VISIBLE);
    }


    /**
     * Same lazy controller and closed flag as the personal top slot.
     */
    private void showPersonalBottomAds(List<Ads> data) {
        if (personalBottomAdsViewController == null) {
            personalBottomAdsViewController = new AdsViewController(personalBottomAdsView);
            personalBottomAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalBottomAdsClosed = true;
            });
        }
        personalBottomAdsViewController.setAdsData(data);
        personalBottomAdsView.setVisibility(View.VISIBLE);
    }


    /**
     * Joins ad titles with eight ideographic spaces and repeats the text three times. Setting the
     * container selected is what starts a marquee TextView inside it scrolling.
     */
    private void showHomeMarqueeAds() {
        if (mHomeMarqueeAds != null && mHomeMarqueeAds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
                Ads ads = mHomeMarqueeAds.get(i);
                sb.append(ads.data.title).append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000"); //8个空格
            }
            final String oneTimeText = sb.toString();
            int mulFactor = 3;//不能留白太多
            StringBuilder sbResult = new StringBuilder();
            for (int i = 0; i < mulFactor; i++) {
                sbResult.append(oneTimeText);
            }
            homeMarqueeAdsView.setVisibility(View.VISIBLE);
            ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(sbResult);
            homeMarqueeAdsView.setSelected(true);
        } else {
            homeMarqueeAdsView.setVisibility(View.GONE);
        }
    }


    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }


    /**
     * Preloads the first top ad image into a hidden drawee. Only once it loads is the controller
     * filled and the view shown, and only on the bikes tab.
     */
    private void showHomeTopAds() {
        setHomeTopBikeInfo(false, null);
        if (homeTopAdsViewController == null) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed = true;
            });
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        Ads first = ListUtil.getFirst(mHomeTopAds);
        String imageUrl = "";
        if (first != null && first.data != null) {
            imageUrl = first.data.imageUrl;
        }
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null) {
                    homeTopAdsViewController.setAdsData(mHomeTopAds);
                    resetHomeTopAdsUI(homeTopAdsView);
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        homeTopAdsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    private void hideHomeTopAds() {
        homeTopAdsView.setVisibility(View.GONE);
    }

    @Deprecated
    private void showHomeTopAds2() {
        // Station-tab counterpart of showHomeTopAds using the second slot.
        hideHomeTopAds();
        if (homeTopAdsViewController2 == null) {
            homeTopAdsViewController2 = new AdsViewController(homeTopAdsView2);
            homeTopAdsViewController2.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed2 = true;
            });
        }
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_4);
        Ads first = ListUtil.getFirst(mHomeTopAds2);
        String imageUrl = "";
        if (first != null && first.data != null) {
            imageUrl = first.data.imageUrl;
        }
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null) {
                    homeTopAdsViewController2.setAdsData(mHomeTopAds2);
                    resetHomeTopAdsUI(homeTopAdsView2);
                    if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                        homeTopAdsView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Deprecated
    private void hideHomeTopAds2() {
        homeTopAdsView2.setVisibility(View.GONE);
    }


    /**
     * Fills the controller but keeps the view hidden while the post-lock countdown runs.
     */
    private void showHomeMiddleAds() {
        if (homeMiddleAdsViewController == null) {
            homeMiddleAdsViewController = new AdsViewController(homeMiddleAdsView);
            homeMiddleAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeMiddleAdsClosed = true;
            });
        }
        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);
        if (!mInLockSucceedCountDowning) {
            homeMiddleAdsView.setVisibility(View.VISIBLE);
        } else {
            homeMiddleAdsView.setVisibility(View.GONE);
        }
    }


    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }


    /**
     * Filters pop-up ads through AdShowUtil.shouldShowAd and preloads the first image. The dialog
     * opens once it loads and the pop-up was not dismissed; when no ad passes, only cache cleanup
     * runs.
     */
    private void showHomePopAdsIfNecessary() {
        final ArrayList<Ads> filteredHomePopAds = new ArrayList<>();
        for (Ads ads : mHomePopAds) {
            if (AdShowUtil.shouldShowAd(ads)) {
                filteredHomePopAds.add(ads);
            }
        }

        if (ListUtil.isEmpty(filteredHomePopAds)) {
            tryToClearHomePopCache();
            return;
        }

        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_0);
        String imageUrl = ListUtil.getFirst(filteredHomePopAds).data.imageUrl;
        ImageLoader.displayImage(draweeView, imageUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null && !homePopAdsClosed) {
                    showHomePopAdsDialog(filteredHomePopAds);
                }
            }
        });

        if (!ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
        }
    }


    private void tryToClearHomePopCache() {
        AdShowUtil.detectToClearCache("HomePop");
    }


    /**
     * Skipped while a dialog is showing. Clicking an ad dismisses the dialog unless the ad needs
     * sign-in and the user is signed out.
     */
    private void showHomePopAdsDialog(ArrayList<Ads> filteredHomePopAds) {
        if (adsHomePopDialog != null && adsHomePopDialog.isShowing()) {
            return;
        }
        adsHomePopDialog = AdsHomePopDialog.create(getContext(), filteredHomePopAds, data -> {
            if (data != null && (!data.authorizedOnly || LoginLibrary.getInstance().isUserSignedIn())) {
                adsHomePopDialog.dismiss();
            }
        });
        adsHomePopDialog.setOnDismissListener(dialog -> homePopAdsClosed = true);
        adsHomePopDialog.show();
    }


    /**
     * Null entries are controllers that were never created.
     */
    private void destroyAdsControllers(AdsViewController... controllers) {
        for (AdsViewController controller : controllers) {
            if (controller != null) {
                controller.onDestroy();
            }
        }
    }

    /**
     * Offline shows the banner and hides marquee and top ads. Online hides the banner, reruns
     * refresh() and brings back the bikes-tab ads.
     */
    private void checkNetWorkConnect() {
        if (!NetworkUtils.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);

            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                    showHomeTopAds();
                }
            } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2) {
                }
            }
        }
    }

    private void registerNetWorkChanagedListener() {
        IntentFilter myIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkChanagedReceiver, myIntentFilter);
    }


    private void dissMissNetWorkErrorDialog() {
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }


    /**
     * Replaces an open copy first. One button finishes the activity; the other retries refresh(),
     * or refreshConfigByFranchisee(false, 0) when isRefreshConfig is set.
     */
    private void showNetWorkErrorDialog(final boolean isRefreshConfig) {
        dissMissNetWorkErrorDialog();
        if (!isFinishing()) {
            netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), view -> {
                        finish();
                    }, view -> {
                        if (isRefreshConfig) {
                            refreshConfigByFranchisee(false, 0);
                        } else {
                            refresh();
                        }
                    }
            );
        }
    }


    private void dismissLocationErrorDialog() {
        if (locationErrorDialog != null && locationErrorDialog.isShowing()) {
            locationErrorDialog.dismiss();
            locationErrorDialog = null;
        }
    }


    /**
     * Retry dialog that cannot be cancelled. isRefreshConfig chooses which chain reruns.
     */
    private void showLocationErrorDialog(final boolean isRefreshConfig) {
        dismissLocationErrorDialog();
        if (!isFinishing()) {
            CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.home_location_failed)
                    .setMessage(R.string.home_location_tip)
                    .setOkButton(R.string.home_location_retry, l -> {
                        if (isRefreshConfig) {
                            refreshConfigByFranchisee(false, 0);
                        } else {
                            refresh();
                        }
                    }).
                            build();
            locationErrorDialog = CommonDialog.show(this, params);
        }
    }


    //骑行中
    private boolean isBikeRiding() {
        // Riding means a confirmed order with a bike present; pending orders do not count.
        Order.Item order = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();

        return order != null && bike != null && OrderStatus.Confirmed.equals(order.status);
    }


    /**
     * Checks only that the current bike is kind 2, not the order status; configRidingMarkerTips
     * adds that check.
     */
    private boolean isBtBikeRiding() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return bike != null && bike.kind == 2;
    }


    /**
     * Current bike is kind 1 and locked, whatever the order status.
     */
    private boolean isQrBikeDailyUsingAndLocked() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return bike != null && bike.kind == 1 && bike.isLocked();
    }


    /**
     * Needs order, bike and a fix. It reloads stations at my location, then lists stations, or
     * refuses when out of area with finishing outside disallowed, or sends an order-ending lock at
     * my position.
     */
    private void processFinishBike(final Order.Item order, final Bike bike, final boolean isRecommended) {
        if (order == null || bike == null) return;

        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            ToastUtil.showToast(getString(R.string.home_finish_bike_no_location_tip));
            return;
        }

        showLoadingDialog(this);

        requestGetBikeStations(false,
                mMyLocationPoint.getLatLng(),
                FranchiseeManager.getInstance().getOnGoingFranchiseeId(),
                state -> {
                    dismisLoading();
                    if (isRecommended) {
                        if (ListUtil.isEmpty(mBikeStations)) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setMessage(R.string.toast_no_nearby_station)
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        }
                        return;
                    }

                    // A nearby station sends the user to the station list instead of locking here.
                    if (!ListUtil.isEmpty(mBikeStations)) {
                        BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        return;
                    }

                    // When settings are missing the scope check is skipped.
                    if (AppSettings.getInstance().getAppSettings() != null &&
                            !AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                        if (isOutOfRideArea()) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(R.string.out_of_scope_dialog_title)
                                    .setMessage(R.string.out_of_scope_dialog_content)
                                    .setCancelButton(R.string.contact_service, v -> Util.callServiceTel(getContext()))
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                            return;
                        }
                    }

                    BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .finishOrder(true)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .build();

                    processBikeCommand(bikeCommand, order, bike);
                });
    }


    /**
     * The around-bikes button opens a dialog over mAroundBikeList; item clicks come back through
     * onClickAroundBikeItem.
     */
    private void initAroundBike() {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
            AroundBikesDialogFragment.instance(mAroundBikeList, this::onClickAroundBikeItem)
                    .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
        });
    }


    private void enableAroundBikeVisible(boolean button, boolean list) {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(button);
    }


    /**
     * Shows the button only for a non-rewarding kind-2 bike with no pending order, loaded nearby
     * bikes and a fix. Other kind-2 bikes within AROUND_BIKE_DISTANCE meters are collected and
     * sorted.
     */
    private void checkAroundBike(Bike bike) {

        if (bike == null ||
                bike.kind != 2 ||
                bike.isRewardingBike()) {

            enableAroundBikeVisible(false, false);
            return;
        }

        if (BikeManager.getInstance().getCurOrder() != null &&
                BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {

            enableAroundBikeVisible(false, false);
            return;
        }

        if (ListUtil.isEmpty(mBikes)) {
            enableAroundBikeVisible(false, false);
            return;
        }

        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            enableAroundBikeVisible(false, false);
            return;
        }

        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        mAroundBikeList.clear();

        LatLng centerBike = new LatLng(bike.latitude, bike.longitude);

        for (Bike b : mBikes) {
            if (b == null ||
                    TextUtils.isEmpty(b.id) ||
                    b.kind != 2 ||
                    b.id.equals(bike.id)) {

                continue;
            }

            float disByBike = AMapUtils.calculateLineDistance(centerBike,
                    new LatLng(b.latitude, b.longitude));

            // With the default 10 m, a bike 9.5 m away is kept and one exactly 10 m away is
            // skipped.
            if (disByBike >= AROUND_BIKE_DISTANCE) {
                continue;
            }

            float disByMe = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(),
                    new LatLng(b.latitude, b.longitude));

            mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(b, disByBike, disByMe));
        }

        if (ListUtil.isEmpty(mAroundBikeList)) {
            enableAroundBikeVisible(false, false);
            return;
        }

        Collections.sort(mAroundBikeList, (o1, o2) -> {
            if (o1 == null || o2 == null || o1.bike == null || o2.bike == null)
                return 0;

            // o2 minus o1 puts the higher battery first, so 80 comes before 45.
            return o2.bike.powerBattery - o1.bike.powerBattery;
        });

        enableAroundBikeVisible(true, false);
    }


    /**
     * Closes the current selection, finds the marker for the picked bike by id, and replays a
     * marker click to select it.
     */
    private void onClickAroundBikeItem(View view) {
        if (view == null || view.getTag() == null) {
            return;
        }

        AroundBikesDialogFragment.MyAroundBikeInfo info = (AroundBikesDialogFragment.MyAroundBikeInfo) view.getTag();
        if (info == null || info.bike == null) {
            return;
        }

        enableAroundBikeVisible(false, false);
        mTopUseBikeView.dismiss();
        hideRewardingBike(true);

        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        Marker bikeMarker = null;

        for (Marker m : mBikeMarkers) {
            if (m == null) continue;

            Bike b = (Bike) m.getObject();
            if (b == null || TextUtils.isEmpty(b.id)) continue;

            if (b.id.equals(info.bike.id)) {
                bikeMarker = m;
                break;
            }
        }

        if (bikeMarker != null) {
            mAMapEventListener.onMarkerClick(bikeMarker);
        }
    }


    /**
     * Sends the failure items. Success ends the report countdown and opens the finish screen for
     * the current order, or reruns refresh() when there is none.
     */
    private void requestPostFeedback(List<FeedbakRequest.FeedBackRequestItem> requestModels) {
        showLoadingDialog(getContext());
        FeedbakRequest.FeedBackRequestItem[] array = new FeedbakRequest.FeedBackRequestItem[requestModels.size()];

        FeedbakRequest request = FeedbakRequest.instance(requestModels.toArray(array));

        ApiClient.feedback(getContext().toString(), request)
                .subscribe(response -> {
                            dismisLoading();
                            DebugLog.i("report failure to finish order");
                            mTopUseBikeView.endReportCountDown();
                            if (BikeManager.getInstance().getCurOrder() != null) {
                                BikeFinishActivity.launchForm(getContext(), String.valueOf(BikeManager.getInstance().getCurOrder().id), BikeManager.getInstance().getCurOrder().rewardingRidingId);
                            } else {
                                refresh();
                            }
                        },
                        new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        });
    }


    /**
     * Clicks are throttled to one per 600 ms, and the collapse timer starts right away.
     */
    private void initMustRead() {
        setMustReadBtn(BtnMustReadType.MustRead);
        RxView.clicks(mBtnMustRead)
                .throttleFirst(600, TimeUnit.MILLISECONDS)
                .subscribe(v -> onClickMustRead());
        startMustReadTimer();
    }


    private void setMustReadBtn(BtnMustReadType type) {
        mBtnMustReadType = type;

        if (mBtnMustReadType == BtnMustReadType.MustRead) {
            mTVMustRead.setText(getString(R.string.home_top_btn_must_read));
            mIVMustReadIcon.setImageResource(R.drawable.ic_home_must_read);
        } else {
            mTVMustRead.setText(getString(R.string.home_top_btn_station_description));
            mIVMustReadIcon.setImageResource(R.drawable.ic_home_station_description);
        }
    }


    /**
     * A click on the collapsed button only expands it. When expanded, it opens the help sheet or
     * the station description page.
     */
    private void onClickMustRead() {
        if (!isBtnMustReadExpanded) {
            expandBtnMustRead();
            return;
        } else if (mBtnMustReadType == BtnMustReadType.MustRead) {
            BottomDialogFragment.instance(true)
                    .show(getSupportFragmentManager(), "BottomDialogFragment");
        } else {
            WebViewActivity.launchFrom(getContext(),
                    WebViewIntentExtras.newInstance(ApiClient.STATION_DESCRIPTION_URL,
                            true,
                            false,
                            getString(R.string.home_top_btn_station_web_title)));
        }
    }


    /**
     * When already expanded it just restarts the 10-second timer. Otherwise it animates in and
     * sets the right margin to 0 once the fill-after animation is cleared, so the layout keeps the
     * final position.
     */
    private void expandBtnMustRead() {
        if (isBtnMustReadExpanded) {
            startMustReadTimer();
            return;
        }
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_must_read_right_to_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation2) {

            }

            @Override
            public void onAnimationEnd(Animation animation2) {
                mBtnMustRead.clearAnimation();
                int marginRight = 0;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                lp.rightMargin = marginRight;
                mBtnMustRead.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation2) {

            }
        });
        animation.setFillAfter(true);
        mBtnMustRead.clearAnimation();
        mBtnMustRead.startAnimation(animation);
        mTVMustRead.setVisibility(View.VISIBLE);

        isBtnMustReadExpanded = true;
        startMustReadTimer();
    }


    /**
     * Slides the button so 65% of its width is off screen: 200 px wide gives a margin of -130.
     * Before layout, width 0, it uses -66 dp. The label is hidden.
     */
    private void collapseBtnMustRead() {
        if (isBtnMustReadExpanded) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_must_read_left_to_right);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation2) {

                }

                @Override
                public void onAnimationEnd(Animation animation2) {
                    mBtnMustRead.clearAnimation();

                    int marginRight;
                    int width = mBtnMustRead.getWidth();
                    if (width <= 0) {
                        marginRight = DimenUtil.dpToPx(getContext(), -66);
                    } else {
                        marginRight = (int) (-width * 0.65);
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = marginRight;
                    mBtnMustRead.setLayoutParams(lp);
                    mTVMustRead.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation2) {

                }
            });
            animation.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(animation);
            isBtnMustReadExpanded = false;

            stopMustReadTimer();
        }
    }


    /**
     * Cancels a running timer before starting a new 10-second one, so each restart extends the
     * countdown.
     */
    private void startMustReadTimer() {
        stopMustReadTimer();
        mMustReadTimer = new MustReadCountDownTimer(10 * 1000, 1000);
        mMustReadTimer.start();
    }


    private void stopMustReadTimer() {
        if (mMustReadTimer != null) {
            mMustReadTimer.cancel();
            mMustReadTimer = null;
        }
    }


    private void initHomeTopRewardBike() {
        mHomeTopActBike.setOnClickClose(v -> {
            mTopUseBikeView.dismiss();
            hideRewardingBike(true);
        });
    }


    /**
     * Rewarding bikes fetch their riding data, and errors become empty, which ends the
     * marker-click chain without a selection. Other bikes get an empty response object so the
     * chain carries on.
     */
    private Observable<RewardingBikeResponse> requestRewardingBike(final Bike bike) {
        if (bike != null && bike.isRewardingBike()) {
            return ApiClient.requestRewardingRiding(bike.rewardingRidingId)
                    .onErrorResumeNext(throwable -> {
                        return Observable.empty();
                    });
        }

        return Observable.just(new RewardingBikeResponse());
    }


    /**
     * Hides tabs, marquee, top ads and the must-read button, then shows the rewarding banner
     * filled from the response.
     */
    private void showRewardingBike(Bike bike, RewardingBikeResponse response) {
        if (bike == null || response == null) {
            DebugLog.e("RewardingBikeResponse or bike should not be null");
            return;
        }

        mRGTopCheck.setVisibility(View.GONE);
        homeMarqueeAdsView.setVisibility(View.GONE);
        hideHomeTopAds();
        mBtnMustRead.setVisibility(View.GONE);

        mHomeTopActBike.show();
        mHomeTopActBike.setUIInfo(bike, response);
    }


    /**
     * Restores what showRewardingBike hid, showing ads again only when they have data; the marquee
     * also needs a connection. moveToMyPos animates to my location at zoom 17.
     */
    private void hideRewardingBike(boolean moveToMyPos) {
        mHomeTopActBike.hide();

        mRGTopCheck.setVisibility(View.VISIBLE);

        if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
            showHomeMarqueeAds();
        }

        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                showHomeTopAds();
            }
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            if (!ListUtil.isEmpty(mHomeTopAds2) && !homeTopAdsClosed2) {
            }
        }

        mBtnMustRead.setVisibility(View.VISIBLE);

        if (mMyLocationPoint != null && moveToMyPos) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17f));
        }
    }


    /**
     * During a ride, rewarding bikes show the rewarding description, falling back to the
     * RidingMarquee title. Kind-2 bikes show that title, and other bikes leave the marquee as it
     * is.
     */
    private void setBikeUsingTopMarquee() {
        DebugLog.i("setBikeUsingTopMarquee");

        Bike bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            DebugLog.i("setBikeUsingTopMarquee return1");
            return;
        }

        if (!isBikeRiding()) {
            DebugLog.i("setBikeUsingTopMarquee return2");
            return;
        }

        if (bike.isRewardingBike()) {
            String marquee = BikeManager.getInstance().getCurRewardingDescription();
            if (!TextUtils.isEmpty(marquee)) {
                DebugLog.i("setBikeUsingTopMarquee: " + marquee);
                mTopUseBikeView.setBikeUsingMarquee(marquee);
            } else if (!TextUtils.isEmpty(mUsingBtBikeMarquee)) {
                DebugLog.i("setBikeUsingTopMarquee is rewarding bike: " + mUsingBtBikeMarquee);
                mTopUseBikeView.setBikeUsingMarquee(mUsingBtBikeMarquee);
            }
        } else if (bike.kind == 2) {
            DebugLog.i("setBikeUsingTopMarquee: " + mUsingBtBikeMarquee);
            mTopUseBikeView.setBikeUsingMarquee(mUsingBtBikeMarquee);
        }
    }


    private void initAddressUI() {
        if (mTVAddress != null) {
            mTVAddress.setMaxLines(1);
            mTVAddress.setTextSize(12f);
        }
    }


    /**
     * Strips a trailing city unit and shortens names longer than 3 characters to first, "...",
     * last, so "abcde" becomes "a...e". enable picks white or light purple text.
     */
    private void setAddressUI(boolean enable, String address) {
        if (mTVAddress != null) {
            if (mTVAddress.isEnabled() != enable) {
                mTVAddress.setSelected(enable);
            }

            if (!TextUtils.isEmpty(address)) {
                String city = getString(R.string.common_city_unit);
                address = StringUtils.removeLastString(address, city);
                if (address.length() > 3)
                    address = address.substring(0, 1) + "..." + address.substring(address.length() - 1, address.length());
            }
            mTVAddress.setText(address);
            int color = enable ? getResources().getColor(R.color.text_white) : getResources().getColor(R.color.text_light_purple);
            mTVAddress.setTextColor(color);
        }
    }


    /**
     * Applies a service-city change. It updates the label, marks the city changed so ads refetch,
     * reloads franchisee config unless freshAll, clears selection, markers and ride area, then
     * draws the new ride area or the city outline.
     */
    private void changeCity(boolean freshAll, boolean isShowAddress, boolean showByFid, long fid) {
        LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        String oriCity = locationInfo == null ? "" : locationInfo.getCity();
        String oriCode = locationInfo == null ? "" : locationInfo.getCityCode();
        if (isShowAddress) {
            setAddressUI(BikeManager.getInstance().getCurOrder() != null, oriCity);
        }
        mHasChangeCity = true;
        if (!freshAll) {
            refreshConfigByFranchisee(true, fid);
        }

        boolean hasOrderPending = BikeManager.getInstance().getCurBike() != null && BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending;

        // The selection panel stays open during a ride or a pending order.
        if (!isBikeRiding() && !hasOrderPending) {
            mTopUseBikeView.dismiss();
        }
        hideRewardingBike(false);
        clearNearbyBikeMarkers();
        clearNearbyBikeStationMarkers();

        if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !isBikeRiding()) {
            requestBikesAroundMapCenter();
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            refreshBikeStations(null, null);
        }
        clearRideArea();
        mShouldMoveCameraWhenChangeCity = false;
        String city = oriCity;
        String cityCode = oriCode;
        ApiClient.requestGetRideArea(StringUtils.utf8Encode(city), fid)
                .subscribe(response -> {
                    if (response != null && response.data != null && !ListUtil.isEmpty(response.data.items)) {
                        // The area is shown in full, filled and fitted, only when not riding.
                        processRideAreaResp(true, !isBikeRiding(), false, response);
                    } else {
                        processRideAreaResp(false, false, false, null);
                        moveMapToCity(city, cityCode);
                    }
                }, throwable -> {
                    processRideAreaResp(false, false, false, null);
                    moveMapToCity(city, cityCode);
                });
    }


    /**
     * Asks AMap district search for the city with boundaries. The first district's boundary
     * strings become polygons for drawCityArea.
     */
    private void moveMapToCity(String city, String cityCode) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(cityCode)) return;

        DistrictSearch search = new DistrictSearch(this);
        DistrictSearchQuery query = new DistrictSearchQuery();
        query.setKeywords(city);

        query.setShowBoundary(true);

        search.setQuery(query);

        search.setOnDistrictSearchListener(districtResult -> {
            if (districtResult != null) {
                List<DistrictItem> districtItems = districtResult.getDistrict();
                if (!ListUtil.isEmpty(districtItems)) {
                    DistrictItem cityDistrictItem = ListUtil.getFirst(districtItems);
                    if (cityDistrictItem != null) {
                        String[] cityBoundaryList = cityDistrictItem.districtBoundary();
                        if (cityBoundaryList != null && cityBoundaryList.length > 0) {
                            List<List<LatLng>> polygons = processCityBoundary(cityBoundaryList);
                            drawCityArea(polygons);
                        }
                    }
                }
            }
        });

        search.searchDistrictAsyn();
    }



    /**
     * Removes "|" and turns ";" into ",", then reads the values in pairs as longitude then
     * latitude. "120.1,30.2;120.3,30.4" gives two points.
     */
    private List<List<LatLng>> processCityBoundary(String[] cityBoundaryList) {
        List<List<LatLng>> polygons = null;
        if (cityBoundaryList != null && cityBoundaryList.length > 0) {
            polygons = new ArrayList<>();
            for (String str : cityBoundaryList) {
                if (!TextUtils.isEmpty(str)) {
                    String[] latlonArray = str.replace("|", "").replace(";", ",").split(",");
                    if (latlonArray != null && latlonArray.length > 0) {
                        List<LatLng> polygn = new ArrayList<>();
                        for (int i = 0; i < latlonArray.length; ) {
                            double lon = NumericUtil.parseDoubleFromString(latlonArray[i++], 0);
                            double lat = NumericUtil.parseDoubleFromString(latlonArray[i++], 0);
                            polygn.add(new LatLng(lat, lon));
                        }
                        if (!ListUtil.isEmpty(polygn)) {
                            polygons.add(polygn);
                        }
                    }
                }
            }
        }
        return polygons;
    }



    /**
     * Fits the camera to all boundary points, then sets zoom 10, so the fit mostly decides the
     * center.
     */
    private void drawCityArea(List<List<LatLng>> polygons) {
        if (!ListUtil.isEmpty(polygons)) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (List<LatLng> polygon : polygons) {
                if (!ListUtil.isEmpty(polygon)) {
                    for (LatLng latLng : polygon) {
                        boundsBuilder.include(latLng);
                    }
                    boundsBuilder.include(ListUtil.getFirst(polygon));
                }
            }
            if (mHomeTopActBike.isShown()) {
                int horizontalPadding = DimenUtil.dpToPx(MainActivity.this, 80);
                int topPadding = DimenUtil.dpToPx(MainActivity.this, 360);

                LatLngBounds bounds = boundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, horizontalPadding, horizontalPadding, topPadding, horizontalPadding));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            } else {
                int padding = DimenUtil.dpToPx(MainActivity.this, 8);
                LatLngBounds bounds = boundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                mMap.moveCamera(CameraUpdateFactory.zoomTo(10));
            }

        }
    }


    /**
     * Starts location only without a fix and when checkLocationPermission returns true.
     */
    private void initMyLocation() {
        if (mMyLocationPoint == null && checkLocationPermission()) {
            AMapLocationService.startLocation(getContext());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2, a grant in the first result retries initMyLocation.
        if (requestCode == 2) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initMyLocation();
            }
        }
    }


    /**
     * Confirmation before resuming a temp-parked bike. Confirm shows loading and opens
     * UnlockBikeActivity with the bike.
     */
    private void processGoOnRiding(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.go_on_riding)
                .setMessage(R.string.go_on_riding_dialog_tip)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.confirm, v -> {
                    showLoadingDialog(this);
                    UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
                }).build();
        CommonDialog.show(this, params);
    }


    /**
     * Dialog timed at 3 s. Confirm sends a lock that keeps the order open at my location, marks
     * the bike temp-parked and refreshes the buttons. Server errors go to processFinishBikeError
     * with no reload action.
     */
    private void processTempParking(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.battercharging_for_mobile_tip3)
                .setMessage(R.string.temp_parking_dialog_tip)
                .setTiming(3 * 1000)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.linshitingche, v -> {
                    if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                        ToastUtil.showToast(getString(R.string.home_finish_bike_no_location_tip));
                        return;
                    }
                    showLoadingDialog(this);
                    BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .finishOrder(false)
                            .build();
                    ApiClient.requestPostBikeCommand(bikeCommand)
                            .subscribe(statusCodeResponse -> {
                                dismisLoading();
                                BikeManager.getInstance().setBikeTempParking(bike.id, true);
                                mTopUseBikeView.startBike();
                                setUnlockButtonVisibilityByState();
                            }, throwable -> {
                                dismisLoading();
                                if (throwable instanceof ServiceThrowable) {
                                    int errCode = ((ServiceThrowable) throwable).getCode();
                                    processFinishBikeError(errCode, order, bike, null);
                                }
                            });
                }).build();
        CommonDialog.show(this, params);
    }


    /**
     * Ending from temp parking: reloads stations at my location and checks whether the fix lies in
     * a station polygon. Inside one, with no settings, with finishing outside allowed, or inside
     * the ride area, it sends an order-ending lock; otherwise it shows the out-of-scope dialog.
     */
    private void processParking(final Order.Item order, final Bike bike) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.want_parking)
                .setMessage(R.string.finish_riding_dialog_tip)
                .setCancelButton(R.string.P1_0_D7_3, null)
                .setOkButton(R.string.confirm, v -> {
                    showLoadingDialog(this);
                    requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(), hasChange -> {
                        dismisLoading();
                        boolean inLocation = false;
                        if (!ListUtil.isEmpty(mBikeStations)) {
                            for (BikeStation station : mBikeStations) {
                                List<LatLng> points = new ArrayList<>(station.points.length);
                                for (int i = 0; i < station.points.length; i++) {
                                    points.add(new LatLng(station.points[i][0], station.points[i][1], false));
                                }
                                PolygonOptions polygonOptions = new PolygonOptions()
                                        .addAll(points)
                                        .strokeColor(Color.TRANSPARENT)
                                        .strokeWidth(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                                        .fillColor(Color.TRANSPARENT)
                                        .visible(false);
                                // Polygons are added invisible to the map just to test whether
                                // they contain the fix.
                                Polygon polygon = mMap.addPolygon(polygonOptions);
                                if (polygon.contains(mMyLocationPoint.getLatLng())) {
                                    inLocation = true;
                                    break;
                                }
                            }
                        }

                        if (inLocation || AppSettings.getInstance().getAppSettings() == null
                                || AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope || !isOutOfRideArea()) {
                            showLoadingDialog(this);
                            BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                                    .bikeId(bike.id)
                                    .bikeCode(bike.code)
                                    .billingCode(order.billingCode)
                                    .longitude(mMyLocationPoint.getLatLng().longitude)
                                    .latitude(mMyLocationPoint.getLatLng().latitude)
                                    .finishOrder(true)
                                    .build();
                            processBikeCommand(bikeCommand, order, bike);
                        } else {
                            CommonDialog.Params params1 = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(R.string.out_of_scope_dialog_title)
                                    .setMessage(R.string.out_of_scope_dialog_content)
                                    .setCancelButton(R.string.contact_service, v1 -> Util.callServiceTel(getContext()))
                                    .setOkButton(R.string.i_konw, null)
                                    .build();
                            CommonDialog.show(getContext(), params1);
                        }
                    });
                }).build();
        CommonDialog.show(this, params);
    }


    /**
     * Posts the command. Success clears temp parking and opens the finish screen; server errors
     * pass this same command back as the retry action.
     */
    private void processBikeCommand(BikeCommand bikeCommand, final Order.Item order, final Bike bike) {
        if (bikeCommand != null) {
            showLoadingDialog(this);
            ApiClient.requestPostBikeCommand(bikeCommand)
                    .subscribe(statusCodeResponse -> {
                        DebugLog.i("request post bike command statusCode:" + statusCodeResponse.statusCode);
                        dismisLoading();
                        BikeManager.getInstance().setBikeTempParking(bike.id, false);
                        BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id), order.rewardingRidingId);
                    }, throwable -> {
                        dismisLoading();
                        if (throwable instanceof ServiceThrowable) {
                            int errCode = ((ServiceThrowable) throwable).getCode();
                            processFinishBikeError(errCode, order, bike, v -> {
                                processBikeCommand(bikeCommand, order, bike);
                            });
                        }
                    });
        }
    }


    /**
     * Maps server codes to dialogs: 4701 and 47011 offer a forced lock; 47031 and 4703 show the
     * in-scope fine, 4703 with a retry; 47032 and 47033 show the out-of-area fine; 47034 offers
     * resume or a notice. Other codes are toasted as numbers.
     */
    private void processFinishBikeError(int errCode, final Order.Item order, final Bike bike, View.OnClickListener reload) {
        if (4701 == errCode) {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.dialog_title_no_bike_station)
                    .setMessage(R.string.dialog_message_no_bike_station)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.lock_now, v -> lockBluetoothBike(order, bike, true))
                    .build();
            CommonDialog.show(getContext(), params);
        } else if (47031 == errCode) {
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                // The fine amount stays 0 when settings or parkingFine are missing.
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            String msg = String.format(getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.toast_no_nearby_station)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, false))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (4703 == errCode) {
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            String msg = String.format(getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.dialog_title_error_code_4701)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setOkButton(R.string.dialog_ok_error_code_4701, reload)
                    .setCancelButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, false))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (47011 == errCode) {
            CommonDialog.Params paramCommon = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.dialog_title_no_bike_station)
                    .setMessage(R.string.dialog_message_no_bike_station)
                    .setCancelButton(R.string.cancel, null)
                    .setOkButton(R.string.lock_now, v -> lockBluetoothBike(order, bike, true))
                    .build();
            CommonDialog.show(getContext(), paramCommon);
        } else if (47032 == errCode || 47033 == errCode) {
            double portage = 0;
            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
                portage = AppSettings.getInstance().getAppSettings().parkingFine.originalOutScope;
            }
            String portageStr = NumericUtil.doubleRemovedTrailZero(portage);
            String msg = String.format(getString(R.string.no_bike_station_out_of_area), AppSettings.getInstance().getCustomFormatting() + portageStr);
            String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
            NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setShowClose(true)
                    .setTitle(R.string.no_bike_station_out_of_area_title)
                    .setTitleLeftDrawable(R.drawable.ic_out_of_area_warning)
                    .setMessage(msg)
                    .setCallService(R.string.no_bike_station_call_service)
                    .setPhoneNumber(phoneNumber, v -> Util.callServiceTel(getContext()))
                    .setImageId(R.drawable.ic_out_of_area_dialog_pic, null)
                    .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                    .setPortageWarning(getString(R.string.no_bike_station_portage_out_of_area_warning))
                    .setPortage(AppSettings.getInstance().getCustomFormatting(), portageStr)
                    .setCancelButton(R.string.no_bike_station_pay_portage, v -> PortagePayActivity.launchFrom(MainActivity.this, true))
                    .setOkButton(R.string.home_top_btn_ride_area, v -> refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId()))
                    .build();
            NoStationDialog.show(getContext(), params);
        } else if (47034 == errCode) {
            if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setTitle(R.string.forbidden_area_dialog_title)
                        .setMessage(R.string.forbidden_area_dialog_content)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.go_on_riding, v -> {
                            showLoadingDialog(this);
                            UnlockBikeActivity.launchFrom(MainActivity.this, bike, true);
                        })
                        .build();
                CommonDialog.show(getContext(), params);
            } else {
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setMessage(R.string.dialog_title_no_bike_station)
                        .setOkButton(R.string.i_konw, null).build();
                CommonDialog.show(getContext(), params);
            }
        } else {
            ToastUtil.showToast(String.valueOf(errCode));
        }
    }


    /**
     * Wires the stations entry with 800 ms throttling: choose bike, scan with purpose 4 returning
     * to REQUEST_CODE_GET_BIKE_INFO, an explanation dialog, and change bike, which reopens the
     * entry.
     */
    private void initStationsEntry() {
        RelativeLayout rlChooseBike = (RelativeLayout) viewStationsEntry.findViewById(R.id.rlChooseBikeEntry);
        RelativeLayout rlScanBike = (RelativeLayout) viewStationsEntry.findViewById(R.id.rlScanBikeEntry);
        TextView tvWhyChooseBike = (TextView) viewStationsEntry.findViewById(R.id.tvWhyChooseBike);
        TextView tvChooseBike = (TextView) viewStationsEntry.findViewById(R.id.tvChooseBike);
        TextView tvScanBike = (TextView) viewStationsEntry.findViewById(R.id.tvScanBike);
        TextView tvChangeBike = (TextView) homeTopBikeInfo.findViewById(R.id.tvChangeBike);
        tvChooseBike.setText(Html.fromHtml(getString(R.string.choose_bike_entry)));
        tvScanBike.setText(Html.fromHtml(getString(R.string.scan_bike_entry)));

        RxView.clicks(rlChooseBike).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(empty -> ChooseBikeActivity.launchFrom(MainActivity.this, REQUEST_CODE_BIKE_CHOOSE));
        RxView.clicks(rlScanBike).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(empty -> {
                    Intent intent = new Intent(MainActivity.this, GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 4);
                    intent.putExtra("set_title", getString(R.string.query_stations));
                    startActivityForResult(intent, REQUEST_CODE_GET_BIKE_INFO);
                });
        RxView.clicks(tvWhyChooseBike).throttleFirst(800,TimeUnit.MILLISECONDS).subscribe(v -> {
            String content = getString(R.string.station_description_content);
            StationDescriptionDialog.Params params = StationDescriptionDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setShowClose(true)
                    .setTitle(R.string.station_description_title)
                    .setMessage(content)
                    .setImageId(R.drawable.bg_station_description,null)
                    .setOkButton(R.string.i_konw,null)
                    .build();
            StationDescriptionDialog.show(getContext(),params);
        });
        RxView.clicks(tvChangeBike).throttleFirst(800,TimeUnit.MILLISECONDS).subscribe(v -> {
            onCheckStation(true, null);
        });
    }


    private void mapOnResumeIfNessacery(){
        if (!isIndexCorvered()){//首页没有被遮盖才展示地图
            mMapView.onResume();
        }
    }


    /**
     * Showing pauses the map and places ViewBikeStationFragment in the entry container. Hiding
     * removes the fragment and resumes the map.
     */
    private void setStationsEntryVisible(boolean visible) {
        if (visible) { // 隐藏高德地图
            mMapView.onPause();
            getSupportFragmentManager().beginTransaction().replace(viewStationsEntry.getId(), ViewBikeStationFragment.instance(), ViewBikeStationFragment.TAG).commit();
        } else { // 显示高德地图
            Fragment bikeStationFragment = getSupportFragmentManager().findFragmentByTag(ViewBikeStationFragment.TAG);
            if (bikeStationFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(bikeStationFragment).commit();
            }
            mMapView.onResume();
        }
        viewStationsEntry.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private boolean isStationsEntryShowing() {
        return viewStationsEntry.getVisibility() == View.VISIBLE;
    }


    /**
     * Rewarding bikes show a label in place of their code.
     */
    private void setHomeTopBikeInfo(boolean visible, Bike bike) {
        if (bike != null) {
            TextView tvBikeCode = (TextView) homeTopBikeInfo.findViewById(R.id.tvSelectedBikeCode);
            if (bike.isRewardingBike()) {
                tvBikeCode.setText(getString(R.string.rewarding_bike));
            } else {
                tvBikeCode.setText(bike.code);
            }
        }
        homeTopBikeInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 刷新附近停车区的任务
     */
    private class RefreshBikeStationsRunnable implements Runnable {
        /**
         * Reschedules itself every 5 s. It requests stations only with a fix, in following mode,
         * and after moving 20 m or more since the last request or on its first run.
         */
        private static final int REFRESH_INTERVAL_MILLIS = 5 * 1000;
        private static final int MIN_DISTANCE = 20;// 如果两个点之间距离在小于这个值, 则不会刷新
        /**
         * null makes the next run request. onPause and refreshBikeStations reset it.
         */
        LatLng lastRefreshLocation;

        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else if (lastRefreshLocation != null &&
                    AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < 20) {
                DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            } else {
                DebugLog.v("刷新停车位...");
                lastRefreshLocation = mMyLocationPoint.getLatLng();
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), FranchiseeManager.getInstance().getOnGoingFranchiseeId(), null);
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
            }
        }
    }


    /**
     * One object serves the AMap callbacks, holding the selected bike and the last settled camera
     * position that movement is measured from.
     */
    private final class AMapEventListener implements AMap.OnMarkerClickListener,
            AMap.OnMarkerDragListener,
            AMap.OnCameraChangeListener,
            AMap.OnMapClickListener,
            AMap.InfoWindowAdapter,
            AMap.OnInfoWindowClickListener,
            RouteSearch.OnRouteSearchListener,
            AMapGestureListener {
        public Bike previousClickedBike; // 上一次点击的单车(在用车模式下点解的单车,或者选择单车模式下选择的单车)
        /**
         * Camera position at the last onCameraChangeFinish. It is null before the first, which is
         * treated as a long move.
         */
        private CameraPosition lastCameraPosition;
        private View mRideAreaInfoView;

        /**
         * Tapping the map closes a selection without an order and removes the station info marker.
         */
        @Override
        public void onMapClick(LatLng latLng) {
            if (BikeManager.getInstance().bikeWithoutOrder()) { // 如果是选择单车模式, 则单击屏幕使选择状态消失
                mTopUseBikeView.dismiss();
                hideRewardingBike(true);
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean handled = true;
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
            } else if(!ListUtil.isEmpty(mBikeStationMarkers)&&mBikeStationMarkers.contains(marker)){
                onBikeStationMarkerClicked(marker); // 停车点点击事件
            } else if (marker.equals(mMyLocationMarker) || marker.equals(mStationInfoMarker)) {
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }

        /**
         * Leaves following mode, zooms to the station at 17 and replaces the info marker with one
         * for this station.
         */
        private void onBikeStationMarkerClicked(Marker marker) {
            BikeStation station = (BikeStation) marker.getObject();
            followingMode = false;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17f));
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        /**
         * Before an order, refuses bikes whose kind does not match the chosen billing rule.
         * Clicking the same bike again does nothing unless it is the ordered marker. Otherwise it
         * fetches rewarding data, reverse-geocodes the bike and plans a walk route.
         */
        private void onBikeMarkerClicked(Marker marker) {
            Bike bike = (Bike) marker.getObject();
            // 检查单车模式与当前单车类型是匹配的
            if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
                if (bike.kind == 2 &&
                        BikeManager.getInstance().getCurRentalBillingRules() != null &&
                        BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 2) {
                    // NOTICE: 这种情况发生在: 扫码车已经选择的情况下, 点击蓝牙单车
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                } else if (bike.kind == 1 &&
                        BikeManager.getInstance().getCurRentalBillingRules() != null &&
                        BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 1) {
                    // NOTICE: 这种情况发生在: 蓝牙车已经选择的情况下, 点击扫码车
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                }
            }
            if (marker.equals(mOrderedBikeMarker) || previousClickedBike == null || !previousClickedBike.id.equals(bike.id)) {
                if (bike.isRewardingBike()) {
                    mTopUseBikeView.dismiss();
                } else {
                    hideRewardingBike(false);
                }
                // Stored before the async chain, so camera refreshes and onWalkRouteSearched see
                // the selection right away.
                previousClickedBike = bike; // 保存上一次点击的单车
                final LatLng bikePosition = marker.getPosition(); // 保存单车位置
                showLoadingDialog(getContext());
                requestRewardingBike(bike)
                        .flatMap(response -> {
                            mRewardingBikeResponse = response;
                            return AMapServicesClient.regeocodeAddressFromLocationObservable(bikePosition)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        })
                        .subscribe(regeocodeAddress -> {
                            // 保存单车地址
                            mWalkEndPoint = LatLngAddress.newInstance(bikePosition, regeocodeAddress.getFormatAddress());

                            if (bike.isRewardingBike()) {
                                showRewardingBike(bike, mRewardingBikeResponse);
                                mHomeTopActBike.setBikeLocation(mWalkEndPoint);
                            } else {
                                mTopUseBikeView.getTopViewAddressView().setBikeCode(bike.colorIcon, bike.code);
                                mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);
                            }

                            // ////////////////计算已选单车地址到我的位置的行走路线////////////////
                            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null ||
                                    mWalkEndPoint == null || mWalkEndPoint.getLatLng() == null) {
                                // do nothing
                            } else {
                                // The route starts from my location, so a dragged start point is
                                // replaced.
                                mWalkStartPoint = mMyLocationPoint;
                                calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                            }

                            dismisLoading();
                            configWalkStartMarker(true);
                            // After the route request, nearby bikes, the franchisee pin, bike
                            // markers, stations and ride area are all set for this bike's
                            // franchisee.
                            checkAroundBike(bike);
                            // 使用单车所属的运营区id
                            FranchiseeManager.getInstance().setOnGoingFranchiseeId(bike.franchiseeId);
                            // 在车在附近界面隐藏可骑行单车Marker
                            enableNearbyBikeVisible(false, bike);
                            requestGetBikeStations(true, mMap.getCameraPosition().target, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), (state) -> {
                                setLoadingIconStatus(false);
                                if (state == IRequestStationsListener.StationsState.EMPTY) {
                                    ToastUtil.showToast(R.string.no_station_drag_to_more);
                                } else if (state == IRequestStationsListener.StationsState.ERROR) {
                                    ToastUtil.showToast(R.string.toast_no_nearby_station);
                                }
                            });
                            refreshRideArea(false, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
                        }, throwable -> {
                            // 刷新已选单车的地址失败
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        });
            }
        }


        private void onOutOfRideAreaMarkerClicked(Marker marker) {
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_out_ride_area_title)
                    .setMessage(R.string.dialog_out_ride_area_content)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.i_konw, null)
                    .setRightButton(R.string.dialog_out_ride_area_right_button, (view) -> {
                        refreshRideArea(true, FranchiseeManager.getInstance().getOnGoingFranchiseeId());
                    })
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
                DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + marker.getPosition());
            }
        }

        /**
         * 计算起点到终点的步行路线
         */
        private void calculateWalkRoute(LatLng start, LatLng end) {
            LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
            LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // The second WalkRouteQuery argument is 0. The result arrives in onWalkRouteSearched.
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            showLoadingDialog(getContext());
            mRouteSearch.calculateWalkRouteAsyn(query);
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
            dismisLoading();
            clearWalkRouteOverlay();
            if (errorCode != 1000) {
                ToastUtil.showToast(getString(R.string.walkroute_failure, errorCode));
                // 取消已经选择的单车
                clearPreviousClickedBike();
            }
            else if (walkRouteResult != null && !ListUtil.isEmpty(walkRouteResult.getPaths())) {  // 路线分析成功
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                walkRouteOverlay.addToMap();
                // Distance in meters and duration in seconds are cast to int, and minutes are
                // passed as dur / 60, so 430 s becomes 7.
                int dis = (int) walkPath.getDistance();
                int dur = (int) walkPath.getDuration();

                final RentalBillingRules.Item rule;
                BikeManager bikeManager = BikeManager.getInstance();
                // Single-bike billing takes the rule for the clicked bike; otherwise the current
                // rule is used.
                if (bikeManager.isSingleBike()){
                    rule = bikeManager.getCurRentalBillingRules(previousClickedBike);
                } else {
                    rule = bikeManager.getCurRentalBillingRules();
                }
                if (BikeManager.getInstance().isSingleBike()){
                    selectTab(previousClickedBike.kind, true, previousClickedBike.franchiseeId);
                }
                if (previousClickedBike != null && previousClickedBike.isRewardingBike()) {
                    mHomeTopActBike.setDriveMessage(dis, dur / 60, previousClickedBike.powerBattery);
                } else {
                    mTopUseBikeView.getTopBikeInfoView().getTopViewDriveMessageView()
                            .setDriveMessage(rule.unitPrice, dis, dur / 60, bikeManager.getCurRentalBillingRules().unitLength);
                }

                BikeManager.getInstance().refresh(BikeManager.getInstance().getCurOrder(), previousClickedBike);
                if (previousClickedBike == null || !previousClickedBike.isRewardingBike()){
                    mTopUseBikeView.startBike();
                }
                // 缩放至适合可视区域
                new Handler().postDelayed(() -> {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(walkRouteResult.getStartPos().getLatitude(), walkRouteResult.getStartPos().getLongitude()));
                    builder.include(new LatLng(walkRouteResult.getTargetPos().getLatitude(), walkRouteResult.getTargetPos().getLongitude()));
                    int padding = DimenUtil.dpToPx(getContext(), 20);
                    int paddingTop = DimenUtil.dpToPx(getContext(), 20);
                    if ( mHomeTopActBike.isShown()){
                        paddingTop = DimenUtil.dpToPx(getContext(), 300);
                    }
                    LatLngBounds bounds = builder.build();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,padding, padding,paddingTop,padding));
                }, 80);
                setUnlockButtonVisibilityByState();
            }else {
                ToastUtil.showToast(R.string.walk_route_analysis_failure);
            }
        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
                final LatLng dragEndPosition = marker.getPosition();
                DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + dragEndPosition);

                AMapServicesClient.regeocodeAddressFromLocationObservable(dragEndPosition)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RegeocodeAddress>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showToast(R.string.cannot_analysis_start_location);
                            }

                            @Override
                            public void onNext(RegeocodeAddress regeocodeAddress) {
                                mWalkStartPoint = LatLngAddress.newInstance(dragEndPosition, regeocodeAddress.getFormatAddress());
                                if (walkRouteOverlay != null) {
                                    calculateWalkRoute(dragEndPosition, mWalkEndPoint.getLatLng());
                                }
                            }
                        });
            }
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng newTarget = cameraPosition.target;
            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.zoom);

            // A zoom change larger than 1e-7 counts. The second one after a full ride-area view
            // clears the fill.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.zoom) > 1E-07) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.zoom;

            // The first camera change always counts as a move past the refresh threshold
            float distanceByBike;
            if (lastCameraPosition == null) {
                distanceByBike = 501f;
            } else {
                distanceByBike = AMapUtils.calculateLineDistance(cameraPosition.target, lastCameraPosition.target);
            }
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + newTarget + ", moved distanceByBike " + distanceByBike + "m.");

            // With a bike selected but no order, bikes are not reloaded; stations reload after a
            // move over 500 m while a route is drawn.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = false;
                if (distanceByBike > 500f && walkRouteOverlay != null
                        && BikeManager.getInstance().getCurOrder() == null) {
                    setLoadingIconStatus(true);
                    requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), state -> {
                        setLoadingIconStatus(false);
                        if (state == IRequestStationsListener.StationsState.EMPTY) {
                            ToastUtil.showToast(R.string.no_station_drag_to_more);
                        } else if (state == IRequestStationsListener.StationsState.ERROR) {
                            ToastUtil.showToast(R.string.toast_no_nearby_station);
                        }
                    });
                }
            } else {

                if (isBikeRiding() && mMyLocationPoint != null) {
                    // During a ride, a user scroll leaves following mode. Beyond 500 m, stations
                    // load at the new center unless the kind-1 bike is locked.
                    if (actionByUser) {
                        DebugLog.i("------------>骑行中，滑动了地图");
                        followingMode = false;
                        if (distanceByBike > 500f) {
                            DebugLog.i("------------>骑行中，滑动了地图，并超过500m");
                            if (!isQrBikeDailyUsingAndLocked()) {
                                requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), null);
                            }
                        }
                    } else {
                        DebugLog.i("------------>骑行中，没滑动地图");
                    }
                }

                if (BikeManager.getInstance().getCurOrder() != null) {
                    DebugLog.v("当前有订单, 不刷新车辆");
                    mIsNearbyBikeDataDirty = false;
                } else {
                    if (distanceByBike > 500f) {
                        DebugLog.i("**************** request nearby bikes:" + distanceByBike);
                        // While the remembered-city view waits for its zoom-in, moves load
                        // nothing.
                        if (!mHasCityShow) {
                            if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                                requestNearbyBikes(newTarget.latitude, newTarget.longitude, true);
                            } else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding() && !isQrBikeDailyUsingAndLocked()) {
                                setLoadingIconStatus(true);
                                hideStationInfoMarker();
                                requestGetBikeStations(true, newTarget, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), state -> setLoadingIconStatus(false));
                            }
                        }
                        // If bikes were never requested, they are also requested around my
                        // location.
                        if (!mHasRefreshBikes && mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint != null) {
                            requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, true);
                        }


                    } else {
                        DebugLog.v("移动距离过小, 不刷新车辆");
                    }

                    // With the stations tab checked for a specific bike, each settled move reloads
                    // its stations and ride area regardless of distance.
                    if (mRBStation.isChecked() && stationBike != null) {
                        requestGetBikeStations(true, cameraPosition.target, stationBike.franchiseeId, state -> {
                            setLoadingIconStatus(false);
                            if (state == IRequestStationsListener.StationsState.EMPTY) {
                                ToastUtil.showToast(R.string.no_station_drag_to_more);
                            } else if (state == IRequestStationsListener.StationsState.ERROR) {
                                ToastUtil.showToast(R.string.toast_no_nearby_station);
                            }
                        });
                        refreshRideArea(false, stationBike.franchiseeId);
                    }
                }
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = null;
            if (marker.equals(mOrderedBikeMarker)) {
                view = getLayoutInflater().inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, view);
            } else if (marker.equals(mMyLocationMarker)) {
                view = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, view);
            }
            return view;
        }

        /**
         * Inflated once and reused, so its animation state carries over between windows.
         */
        private View getRideAreaInfoView() {
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            } else {
                mRideAreaInfoView = getLayoutInflater().inflate(R.layout.map_info_window_out_of_ride_area, null);
                return mRideAreaInfoView;
            }
        }

        public void renderOrderedBikeInfoWindow(Marker marker, View view) {
            final String photoUrl = Bike.class.isInstance(marker.getObject()) ? ((Bike) marker.getObject()).photoUrl : null;
            final SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_view);
            ImageLoader.displayImage(draweeView, photoUrl);
        }

        /**
         * Starts the warning animation unless the background animation is already running.
         */
        public void renderOutOfRideAreaInfoWindow(Marker marker, View view) {
            if (view != null) {
                ImageView iv = (ImageView) view.findViewById(R.id.ivOutOfArea);
                AnimationDrawable bgDrawable = (AnimationDrawable) iv.getBackground();
                if (bgDrawable == null || !bgDrawable.isRunning()) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.home_out_of_ride_area_drawable);
                    if (animationDrawable != null) {
                        iv.setBackground(animationDrawable);
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                }
            }
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            if (marker.equals(mOrderedBikeMarker) && Bike.class.isInstance(marker.getObject())) {
                BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
            }
            if (marker.equals(mMyLocationMarker)) {
                onOutOfRideAreaMarkerClicked(marker);
            }
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
        }

        public void clearPreviousClickedBike() {
            this.previousClickedBike = null;
        }

        @Override
        public void onDoubleTap(float v, float v1) {
        }

        @Override
        public void onSingleTap(float v, float v1) {
        }

        @Override
        public void onFling(float v, float v1) {
        }

        @Override
        public void onScroll(float v, float v1) {
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onLongPress(float v, float v1) {
        }

        @Override
        public void onDown(float v, float v1) {
        }

        @Override
        public void onUp(float v, float v1) {
        }

        @Override
        public void onMapStable() {
        }
    }
}
