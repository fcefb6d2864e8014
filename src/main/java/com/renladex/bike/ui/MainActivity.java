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

public class MainActivity extends BaseActivity {

    //region injects

    //region CONSTANTS

    public static final float MAP_Z_LEVEL_BIKE = 1f;
    /**
     * AMap draws higher z-indexes on top. The order is my location 0, bikes 1, start intro 2,
     * start point 3, so start-point markers always stay above bike markers.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0f;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2f;
    public static final float MAP_Z_LEVEL_START_POINT = 3f;
    private static final int MUST_READ_EXPAND_TIME = 10;//要点 展开 多少时间后 自动收起


    /**
     * Static reference, so other classes can reach the current home screen through getInstance.
     */
    private static MainActivity instance;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // If a MainActivity is already in the task, the activities above it are finished instead
        // of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Set once a version update dialog has been shown.
     */
    private boolean hasVersionUpdateDialogShowed = false;

    //region 顶部
    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;
    //endregion

    @BindView(R.id.map_area)
    ViewGroup mapArea;
    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.homeTopActBike)
    HomeTopActivityBikePopWindow mHomeTopActBike;
    //region map related
    @BindView(R.id.map_container)
    ViewGroup mapContainer;
    @BindView(R.id.main_button_container)
    ViewGroup btnMapMainContainer;
    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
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

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    @BindView(R.id.bike_info_home_top)
    ViewGroup homeTopBikeInfo;
    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;
    @BindView(R.id.ivMustReadIcon)
    ImageView mIVMustReadIcon;
    @BindView(R.id.tvMustRead)
    TextView mTVMustRead;
    @BindView(R.id.viewStationsEntry)
    ViewGroup viewStationsEntry;
    @BindView(R.id.stepview)
    NewDrawerStepView stepView;

    private ViewGroup userStatusContainer;
    private TextView totalKm;
    private TextView burnedKcal;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeTopAds2;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private boolean personalTopAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean homeTopAdsClosed2;
    private boolean personalBottomAdsClosed;
    private ArrayList<Ads> mHomeMiddleAds;
    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;
    private boolean homeMiddleAdsClosed;
    private ArrayList<Ads> mHomePopAds;
    private boolean homePopAdsClosed;
    private AdsHomePopDialog adsHomePopDialog;
    private ArrayList<Ads> mHomeMarqueeAds;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeTopAdsViewController2;
    /*is a enum type to indicate which "要点" button is on*/
    private BtnMustReadType mBtnMustReadType;
    private VersionResponse mVersionResponse;
    private RentalBillingRules rentaBillingRules;
    private AdGroupsResponse mAdGroupsResponse;
    private BusinessScopesResponse.Data mRideAreaData;
    private RewardingBikeResponse mRewardingBikeResponse;
    private CommonDialog locationErrorDialog;
    private boolean mHasChangeCity;
    //endregion

    private String mUsingBtBikeMarquee;
    /*已订单的bike marker*/
    private Marker mOrderedBikeMarker;
    private Bike stationBike;
    private Marker mNearestBikeMarkerIntro;
    private int showMyLocationDelay = 0;
    //endregion
    @Nullable
    public LatLngAddress mMyLocationPoint;
    //endregion

    //region var
    private List<Polygon> mRideAreaList = new ArrayList<>();
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();
    private boolean mRideAreaUseDottedLine = true;
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;
    private AMapSensorEventHelper mSensorHelper;
    @Nullable
    public LatLngAddress mWalkStartPoint;
    private Marker mWalkStartMarker;
    @Nullable
    public LatLngAddress mWalkEndPoint;
    private RouteSearch mRouteSearch;
    private WalkRouteOverlay walkRouteOverlay;
    private MapViewController mMapViewController;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean qrLockHangTagVisible = false;
    private boolean shouldMoveCameraAfterSearch = false;
    private boolean shouldMoveCameraAfterSelectBike = false;
    private ObjectAnimator rotate;

    //endregion


    //region requestCode
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    /**
     * Each code is taken from GlobalStuff.getFreshInt during class initialisation, in declaration
     * order. Compare onActivityResult request codes against these fields, never against literal
     * numbers.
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
    private Marker mMyLocationMarker;
    private boolean mInLockSucceedCountDowning = false;
    /**
     * Static, so the flag is shared by every instance and can be set from other screens through
     * setRefreshMapView before this one resumes.
     */
    private static boolean shouldRefreshMap = false;
    private LockButtonControllerImpl mLockButtonController;

    /**
     * Returns null until instance has been assigned.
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

    private AMap mMap;
    private MapView mMapView;
    private float mCurrentZoomLevel;
    private boolean mNearbyBikeVisible = true;
    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();
    private boolean mHasSuccessfulPosition = false;
    private boolean mHasCityShow = false;
    private boolean mHasRefreshBikes = false;
    /**
     * Starts at -1, before any franchisee id has been recorded for a city change.
     */
    private long latestChangeCityFranchiseeId = -1;

    /**
     * Each connectivity broadcast re-runs checkNetWorkConnect; the intent contents are not read.
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * Only onDrawerOpened does work; the other callbacks leave the drawer state unchanged.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {

            // The unread count is fetched on every drawer open, but only when both a signed-in
            // session and cached user info exist. Otherwise the badge is hidden, so a badge from
            // an earlier session cannot stay visible.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                ApiClient.getMessageStats(new MessageRequest())
                        .subscribe(new Action1<MessageStatsResponse>() {
                            @Override
                            public void call(MessageStatsResponse messageStatsResponse) {

                                // Any positive unread count shows the badge; zero hides it.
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
    private boolean isRegisterSign;
    private boolean isUserSign;


    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Explicit login entry; always opens sign-in with no state check.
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
                case R.id.drawer_need_authentication_click:
                    UserInfo userInfo1 = MainApplication.getApplication().getUserInfo();
                    // Unlike most drawer items, this one does nothing when signed out instead of
                    // opening sign-in. Real-name verification is checked before the deposit, so a
                    // user with neither is sent to verification first. A user with both does
                    // nothing here.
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
                case R.id.tvMyInvite:
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    // Invite needs both sign-in and loaded user info; signed in with user info
                    // still null also goes to sign-in.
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

                case R.id.flTrips:
                    if (LoginLibrary.getInstance().isUserSignedIn())
                        startActivity(new Intent(getContext(), MyOrderActivity.class));
                    else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;

                // The user guide and settings open whether or not the user is signed in.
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
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;
    /**
     * The top check starts on bikes, matching mRBBike as the default selection.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;  // 顶部 checkbox 类型
    private Marker mStationInfoMarker;
    private boolean mActionByClickRideArea = false;
    private View mStationInfoView;
    private TextView mTVAddress;
    private LatLng mPreStationPosition;
    /**
     * Tracks whether bike-station markers are currently on the map.
     */
    private boolean mIsBikeStationsVisible;
    private LatLng mPreBikePosition;
    private boolean mIsNearbyBikeDataDirty;

    enum EnmTopCheckType {
        ENM_BIKE,//顶部 checkbox 显示 bike
        ENM_STATION//顶部 checkbox 显示 station
    }

    private LatLngBounds.Builder mRideAreaBoundsBuilder;

    /**
     * Base handling runs first, then the loading indicator is dismissed, so a failed request never
     * leaves it spinning. On a client error the network dialog is shown only while the device
     * reports a connection; with no connection it is not shown from here.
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
            if (NetworkUtils.isConnected(getContext())) {
                showNetWorkErrorDialog(false);
            }
        }
    };
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<Marker> mBikeStationMarkers = new ArrayList<>();
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity, the main thread.
     */
    private Handler mBikeStationHandler = new Handler();
    /**
     * A single runnable instance, so the same object can be both posted and removed on
     * mBikeStationHandler.
     */
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    private float AROUND_BIKE_DISTANCE = 10.00f;

    /**
     * Forwards the items chosen in the free-limit dialog straight to requestPostFeedback.
     */
    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = items -> requestPostFeedback(items);

    /**
     * Reports how a bike-station request ended: ERROR for a failed request, EMPTY for no stations,
     * SUCCESS otherwise.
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
     * The must-read button starts expanded; mMustReadTimer collapses it when it finishes.
     */
    private boolean isBtnMustReadExpanded = true;
    private MustReadCountDownTimer mMustReadTimer;
    private boolean mShouldMoveCameraWhenChangeCity = true;
    private boolean mShouldShowBikeInfoRightNow = true;

    /**
     * Only the end of the countdown matters; ticks are ignored and onFinish collapses the
     * must-read button.
     */
    private final class MustReadCountDownTimer extends CountDownTimer {

        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            collapseBtnMustRead();
        }
    }

    private enum BtnMustReadType {
        MustRead,
        StationDescription
    }

    private HomeTopSubscribeView.OnClickBikeOrStationListener clickBikeOrStationListener = new HomeTopSubscribeView
            .OnClickBikeOrStationListener() {
        @Override
        public void clickText(HomeTopSubscribeView.BikeOrStationState state) {
            // Stations are queried around the current camera centre, not the user's location, for
            // the ongoing franchisee. Inside the listener, state is the StationsState parameter,
            // not the clickText argument.
            requestGetBikeStations(true, mMap.getCameraPosition().target, FranchiseeManager.getInstance().getOnGoingFranchiseeId(), new IRequestStationsListener() {
                @Override
                public void onFinish(StationsState state) {
                    // The loading icon is cleared for every outcome, including SUCCESS. EMPTY asks
                    // the user to drag the map further, ERROR shows the no-nearby-station toast,
                    // and SUCCESS shows no toast.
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
}
