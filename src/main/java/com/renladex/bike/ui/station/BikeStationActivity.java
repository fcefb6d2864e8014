/*
 * Shows the stations where a rented bike may be parked and lets the rider slide to lock it and end
 * the order. The stations arrive through the launching intent and are drawn on an AMap map as
 * markers, each with a polygon. Location events from EventBus move the rider's marker and accuracy
 * circle, refresh the distance and walking route to the selected station, and record an arrival
 * circle while the rider is inside that station's polygon. Sliding the lock control sends a Lock
 * command carrying a position and station chosen from that shared state, and each server error
 * code the handler recognises is turned into a dialog that can retry the lock. The map must be set
 * up before stations are drawn, and the rider's marker stays null until the first successful
 * location fix.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cheekiat.slideview.SlideView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.overlay.BikeStationWalkRouteOverlay;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.PortagePayActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.navi.RouteNaviActivity;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LoadingDialogWithText;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** 找停车位 **/
public class BikeStationActivity extends BaseUiActivity {

    private static final boolean ENABLE_DEBUG = false;

    /**
     * Intent extra keys: launchFrom writes them and getBikeStationsFromIntent reads them back in
     * onCreate.
     */
    private static final String INTENT_KEY_BIKE_STATIONS = "bike_stations";
    private static final String INTENT_KEY_SELECTED_INDEX = "selected_index";

    @BindView(R.id.ivHowToPark)
    ImageView mIVHowToPark;

    @BindView(R.id.tvNotReachTip)
    TextView mTVNotReachTip;
    @BindView(R.id.tvWifiTips)
    TextView mTVWifiTips;

    /** 高德地图 **/
    @BindView(R.id.map)
    MapView mMapView;
    /**
     * Obtained once in setUpMap; every marker, polygon, circle and polyline in this screen is
     * added through it, so setUpMap has to run before drawBikeStations.
     */
    private AMap mMap;
    /**
     * Created on the first successful location event and moved on later ones. While it is null,
     * distance, walk route, navigation and the ride-area check are all skipped, and a lock request
     * carries 0,0 coordinates.
     */
    private Marker mMyLocationMarker;
    /**
     * Translucent circle around the rider whose radius follows the accuracy reported by each
     * location fix.
     */
    private Circle mMyLocationCircle;
    /**
     * Walking route currently drawn; clearWalkRouteOverlay removes it before each new route result
     * or failure.
     */
    private BikeStationWalkRouteOverlay routeOverlay;
    /**
     * Stations keyed by id. If the intent list holds two stations with the same id, the later one
     * replaces the earlier.
     */
    private LongSparseArray<BikeStation> mBikeStations = new LongSparseArray<>();
    /**
     * Straight-line metres from the rider to the selected station, refreshed by calculateDistance
     * and shown truncated to an int in the info window.
     */
    private float distanceToSelectedBikeStation;
    /**
     * Becomes true on the first usable location event, so the camera zoom and the first route
     * calculation happen only once.
     */
    private boolean mHasSuccessfulPosition = false;
    /**
     * Id of the highlighted station. It stays 0 when the list is empty or the index is out of
     * range, and onSlideView only treats an id above 0 as a real selection.
     */
    private long mSelectedStationId;
    /**
     * Keyed by the same ids as mBikeStations. Every polygon is created hidden and only the
     * selected station's polygon is made visible.
     */
    private LongSparseArray<Marker> mBikeStationMarkers = new LongSparseArray<>();
    private LongSparseArray<Polygon> mBikeStationPolygons = new LongSparseArray<>();
    private AMapSensorEventHelper mSensorHelper; // 传感器，显示朝向
    /**
     * Only cleared in onDestroy here, which drops any pending callbacks or messages on it.
     */
    private Handler mHandler = new Handler();

    /** 滑动解锁 **/
    @BindView(R.id.view_switcher_lock)
    ViewSwitcher viewSwitcherLock;
    @BindView(R.id.slide_view)
    SlideView slideView;

    /** 店信息 **/
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_amount)
    TextView tvAmount;

    /**
     * One listener object handles marker clicks, info-window contents and info-window clicks;
     * setUpMap registers it for all three.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    /** 位置偏移量验证: start **/
    private Circle validLocationOffsetCircle;

    private LoadingDialogWithText loadingDialog;

    /**
     * Optional debug labels; every write to them first checks for null.
     */
    private TextView debugTextView;
    private TextView debugTextView2;
    private Circle debugValidLocationOffsetCircleCenter;

    /**
     * Last forbidden-area reply; drawForbidden builds the red polygons, dotted outlines and centre
     * markers in the three lists below from it.
     */
    private ForbiddenAreasResponse forbiddenAreasResponse;
    private List<Polygon> forbiddenAreaList = new ArrayList<>();
    private List<Polyline> forbiddenAreaPolylineList = new ArrayList<>();
    /**
     * When true, each forbidden area gets a dotted polyline outline, and the filled polygon's own
     * stroke is made transparent.
     */
    private boolean forbiddenAreaUseDottedLine = true;
    /**
     * Set before the forbidden-area request is sent, so it is requested at most once for this
     * screen, even when the request fails.
     */
    private boolean showedForbiddenAreas = false;
    private List<Marker> forbiddenMarkers = new ArrayList<>();

    /**
     * Help dialog opened from the "location incorrect" button; wifi state events enable or disable
     * its button while it is held here.
     */
    private HelpDialogFragment mHelpDialog;

    /**
     * Non-null only while the wifi tip is showing. It hides the tip when it finishes.
     */
    private WifiTipsCountDown mWifiTipsCountDown;

    /**
     * Opens the screen with the first station in the list selected.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStations) {
        launchFrom(context, bikeStations, 0);
    }

    /**
     * The list travels as a parcelable extra, so BikeStation must be Parcelable. An index outside
     * the list leaves no station selected.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStations, int index) {
        Intent intent = new Intent(context, BikeStationActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS, bikeStations);
        intent.putExtra(INTENT_KEY_SELECTED_INDEX, index);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_bike_stations);
        setContentView(R.layout.activity_bike_stations);
        ButterKnife.bind(this);

        // The screen only works with a running order. Without one it finishes and returns before
        // any bus registration or map setup.
        if (BikeManager.getInstance().getCurOrder() == null) {
            finish();
            DebugLog.e("不应该出现到这里了还订单为空");
            return;
        }
        registerEventBus();
        SDKEventBus.getDefault().register(this);
        // The map view gets its lifecycle call before setUpMap reads the map from it, and the map
        // is set up before stations are drawn, because drawing needs mMap.
        mMapView.onCreate(savedInstanceState);
        setUpMap();
        getBikeStationsFromIntent();
        drawBikeStations();
        // Passing the already-selected id highlights its marker and shows its polygon without
        // un-highlighting anything. Distance and route are skipped until a location fix exists.
        resetSelectedBikeStation(mSelectedStationId);
        displayBikeStationDetails(mBikeStations.get(mSelectedStationId));
        refreshUnlockButton();
        // Adds the "location incorrect" action. It is visible only while wifi is off, and
        // WifiStateChangedEvent toggles it afterwards.
        navigationBar.addRightView(getString(R.string.bike_station_location_incorrect), l -> onClickLocationIncorrect());
        if (!NetworkUtil.isWifiEnabled(getContext())) {
            showWifiTips();
            navigationBar.getRightView().setVisibility(View.VISIBLE);
        } else {
            navigationBar.getRightView().setVisibility(View.GONE);
        }

        // Reaching the end of the slider starts the lock flow in onSlideView.
        slideView.setOnFinishListener(new SlideView.OnFinishListener() {
            @Override
            public void onFinish() {
                onSlideView();
            }
        });

        // Builds the fine text as the configured currency formatting followed by the in-scope
        // parking fine without trailing zeros. It stays empty when there are no app settings, and
        // the fine is 0 when parkingFine is missing.
        String strPortage = "";
        if(AppSettings.getInstance().getAppSettings() != null)
        {
            double value = 0;
            if(AppSettings.getInstance().getAppSettings().parkingFine != null)
            {
                value = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
            }
            strPortage = AppSettings.getInstance().getCustomFormatting()
                    + NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleRemovedTrailZero(value));
        }
        String strTip = String.format(getString(R.string.bike_stations_not_reach_tip), strPortage);
        // Finds the fine text and the quoted word in the formatted tip so both can be coloured
        // yellow. For example, a fine text of length 2 found at index 10 gets a span from 10 to
        // 12.
        int indexPortage = strTip.indexOf(strPortage);
        String strReach = "“到达”";
        int indexReach = strTip.indexOf(strReach);
        SpannableStringBuilder style = new SpannableStringBuilder(strTip);
        //设置文字颜色
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)),indexReach, indexReach+strReach.length()
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)),indexPortage, indexPortage+strPortage.length()
                , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTVNotReachTip.setText(style);

        // The parking guide opens as a web page with the how-to-park URL and title.
        mIVHowToPark.setOnClickListener(v -> {
            String url = ApiClient.HOW_TO_PARK_URL;
            WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false
                    , getString(R.string.how_to_park_title)));
        });
    }

    /**
     * Entry point for both the slider and the help dialog's confirm button. It either sends a lock
     * request or shows the out-of-scope dialog.
     */
    private void onSlideView()
    {
        // 已到达所选车位、允许在运营范围外还车或不在运营范围之外, 则直接锁车
        if ((mSelectedStationId > 0 && validLocationOffsetCircle != null)
                || AppSettings.getInstance().getAppSettings() == null
                || AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope
                || !isOutOfRideArea())
        {
            // Locks directly when the selected station has a recorded arrival, when settings are
            // missing, when settings allow ending outside the operating scope, or when the rider
            // is not outside every ride area. Example: no recorded arrival, settings that forbid
            // ending outside scope, and a position inside one ride area still takes the lock path.
            if (mMyLocationMarker == null) {
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, 0, 0, 0);
            } else {
                // No arrival recorded at the selected station, so the current position is tested
                // against the other stations' polygons. The first one that contains it supplies
                // the station id.
                if (validLocationOffsetCircle == null) {
                    LatLng latLng = mMyLocationMarker.getPosition();
                    for (int i = 0; i < mBikeStationPolygons.size(); i++) {
                        long id = mBikeStationPolygons.keyAt(i);
                        BikeStation bikeStation = mBikeStations.get(id);
                        Polygon polygon = mBikeStationPolygons.get(id);
                        if (id != mSelectedStationId && polygon.contains(latLng)) {
                            requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, latLng.latitude, latLng.longitude, id);
                            return;
                        }
                    }
                    // No station polygon contains the rider, so the raw position is sent with
                    // station 0, and requestLockBluetooth leaves station 0 out of the command.
                    requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, latLng.latitude, latLng.longitude, 0);
                } else {
                    // Arrived: sends the centre recorded when the rider entered the selected
                    // polygon rather than the current fix, so drift after arriving does not move
                    // the reported position.
                    requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, validLocationOffsetCircle.getCenter().latitude, validLocationOffsetCircle.getCenter().longitude, mSelectedStationId);
                }
            }
        }
        else
        {
            // Outside every ride area with out-of-scope ending disallowed. No request is sent, and
            // both buttons put the switcher back on its first child and reset the slider so the
            // rider can try again.
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(R.string.out_of_scope_dialog_title)
                    .setMessage(R.string.out_of_scope_dialog_content)
                    .setCancelButton(R.string.contact_service, v -> {
                        Util.callServiceTel(getContext());
                        viewSwitcherLock.setDisplayedChild(0);
                        slideView.reset();
                    })
                    .setOkButton(R.string.i_konw, v -> {
                        viewSwitcherLock.setDisplayedChild(0);
                        slideView.reset();
                    })
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }

    /**
     * Shows the slider when the bike is unknown or of kind 2. Any other kind only logs
     * "non-Bluetooth bike", and the lock control stays hidden.
     */
    private void refreshUnlockButton() {
        setLockButtonVisible(false);
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        Bike curBike = BikeManager.getInstance().getCurBike();
        if (curBike != null && 2 != curBike.kind) {
            DebugLog.w("【找停车位】: 非蓝牙车");
        } else {

            setLockButtonVisible(true);
            slideView.reset();
            setSlideViewText(getString(R.string.slide_lock_bluetooth_button_single));
        }
    }

    private void setLockButtonVisible(boolean visible) {
        viewSwitcherLock.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setSlideViewText(String text) {
        final String SPACE = "             ";
        slideView.setSlideText(SPACE + text + "    ");
    }

    /**
     * Creates the loading dialog once with the route-calculation text and reuses it. Calling this
     * again while it is showing does nothing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogWithText(getContext());
            loadingDialog.setText(R.string.loading_calculate_route);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends a Lock command that also ends the order. Every retry offered by the error dialogs
     * calls back here with the same order, bike, position and station, changing only isForce.
     * Bikes whose kind is not 2 get no request.
     */
    private void requestLockBluetooth(final Order.Item order, final Bike bike, final boolean isForce, final double latitude, final double longitude, final long stationId) {
        try {
            if (2 != bike.kind) {
                DebugLog.w("【找停车位-锁车】: 非蓝牙车");
            } else {
                // Worked out before the request so the success callback knows whether to open the
                // finish screen or only show a toast.
                boolean isBillingSingle = BikeManager.orderIsSingleBike(order);
                showLoadingDialog(getContext());
                // Switches the lock area to its second child while the request runs. Every success
                // and failure path switches back to child 0 and resets the slider.
                viewSwitcherLock.setDisplayedChild(1);
                BikeCommand.Builder builder = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                        .bikeId(bike.id).bikeCode(bike.code).billingCode(order.billingCode).isForced(isForce).finishOrder(true).latitude(latitude).longitude(longitude);
                // Station ids of 0 or below are left out of the command; onSlideView uses 0 when
                // the position lies in no station.
                if (stationId > 0) builder.stationId(stationId);

                ApiClient.requestPostBikeCommand(builder.build())
                        .subscribe(new Action1<BikeCommandResponse>() {
                            @Override
                            public void call(BikeCommandResponse bikeCommandResponse) {
                                dismisLoading();
                                viewSwitcherLock.setDisplayedChild(0);
                                slideView.reset();
                                // Both outcomes close this screen. A single-bike order first opens
                                // the ride summary for the order id and its rewarding-ride id.
                                if (isBillingSingle) {
                                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id), order.rewardingRidingId);
                                    finish();
                                } else {
                                    ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                viewSwitcherLock.setDisplayedChild(0);
                                slideView.reset();
                                // Client-side failure (per the existing comment, a timeout from a
                                // poor network or a slow device): a timeout dialog is shown unless
                                // the activity is already finishing.
                                if (throwable instanceof ClientThrowable) {
                                    if (!isFinishing()) {
                                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false).setTitle(getString(R.string.unlock_time_out)).setMessage(getString(R.string.dialog_message_time_out_no_network)).setOkButton(getString(R.string.P0_4_D2_3), null).build();
                                        CommonDialog.show(getContext(), params);
                                    }
                                    // 网络环境差或者设备响应不及时，请求超时
                                } else if (throwable instanceof ServiceThrowable && ((ServiceThrowable) throwable).getCode() == 4701) {
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(true).setShowClose(true).setTitle(getString(R.string.dialog_title_error_code_4701)).setMessage(throwable.getMessage()).setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) { //: 4701 强制锁车
                                            requestLockBluetooth(order, bike, true, latitude, longitude, stationId);
                                        }
                                    }).setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) { //: 4701 打开WiFi后锁车
                                            // With wifi already on, the unforced retry is sent at
                                            // once. Otherwise a help dialog shows how to enable
                                            // wifi, and its button sends the same retry.
                                            if (NetworkUtil.isWifiEnabled(getContext())) {
                                                ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                            } else {
                                                HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                    }
                                                });
                                            }
                                        }
                                    }).build();
                                    CommonDialog.show(getContext(), params);
                                } else if (throwable instanceof ServiceThrowable && (((ServiceThrowable) throwable).getCode() == 4703 || ((ServiceThrowable) throwable).getCode() == 47031)) {
                                    double value = 0;
                                    if(AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null)
                                    {
                                        value = AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
                                    }
                                    String strPortage = NumericUtil.doubleRemovedTrailZero(value);
                                    String strMessage = String.format(getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getCustomFormatting() + strPortage);
                                    String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
                                    // 4703 reuses the 4701 title; 47031 gets the "no nearby
                                    // station" title.
                                    int titleRes = (4703 == ((ServiceThrowable) throwable).getCode()) ? R.string.dialog_title_error_code_4701 : R.string.toast_no_nearby_station;
                                    NoStationDialog.Params noStationParams = NoStationDialog.paramsBuilder(getContext())
                                            .setCancelable(false).setShowClose(true)
                                            .setTitle(titleRes)
                                            .setMessage(strMessage)
                                            .setCallService(R.string.no_bike_station_call_service)
                                            .setPhoneNumber(phoneNumber, l -> Util.callServiceTel(getContext()))
                                            .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                                            .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                                            .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                                            .setPortage(AppSettings.getInstance().getCustomFormatting(), strPortage)
                                            .setCancelButton(R.string.no_bike_station_pay_portage, l -> {
                                                // Fee payment for the in-scope case passes false.
                                                // The out-of-area branches below pass true.
                                                PortagePayActivity.launchFrom(BikeStationActivity.this, false);
                                            })
                                            .setOkButton(R.string.dialog_ok_error_code_4701, l -> {
                                                if (NetworkUtil.isWifiEnabled(getContext())) {
                                                    ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                    requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                } else {
                                                    HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                                        @Override public void onClick(View v) {
                                                            requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                        }
                                                    });
                                                }
                                            }).build();
                                    NoStationDialog.show(getContext(), noStationParams);
                                } else if (throwable instanceof ServiceThrowable && (((ServiceThrowable) throwable).getCode() == 47011)) { // no station
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(R.string.dialog_title_no_bike_station)
                                            .setMessage(R.string.dialog_message_no_bike_station)
                                            .setCancelButton(R.string.cancel, null)
                                            .setOkButton(R.string.lock_now, v -> {
                                                requestLockBluetooth(order, bike, true, latitude, longitude, stationId);
                                            })
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                } else if (throwable instanceof ServiceThrowable && 47032 == ((ServiceThrowable) throwable).getCode()) { //47032,"停车在非运营区"
                                    if(AppSettings.getInstance().getAppSettings() != null
                                            && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope == false)
                                    {
                                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                .setCancelable(true)
                                                .setTitle(R.string.out_of_scope_dialog_title)
                                                .setMessage(R.string.out_of_scope_dialog_content)
                                                .setCancelButton(R.string.contact_service, v -> Util.callServiceTel(getContext()))
                                                .setOkButton(R.string.i_konw, null)
                                                .build();
                                        CommonDialog.show(getContext(), params);
                                    }
                                    else
                                    {
                                        double value = 0;
                                        if(AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null)
                                        {
                                            value = AppSettings.getInstance().getAppSettings().parkingFine.originalOutScope;
                                        }
                                        String strPrice = NumericUtil.doubleRemovedTrailZero(value);
                                        String strMessage = String.format(getString(R.string.no_bike_station_out_of_area), AppSettings.getInstance().getCustomFormatting() + strPrice);
                                        String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
                                        NoStationDialog.Params noStationParams = NoStationDialog.paramsBuilder(getContext())
                                                .setCancelable(false).setShowClose(true)
                                                .setTitle(R.string.no_bike_station_out_of_area_title)
                                                .setTitleLeftDrawable(R.drawable.ic_out_of_area_warning)
                                                .setMessage(strMessage)
                                                .setCallService(R.string.no_bike_station_call_service)
                                                .setPhoneNumber(phoneNumber, l -> Util.callServiceTel(getContext()))
                                                .setImageId(R.drawable.ic_out_of_area_dialog_pic, null)
                                                .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                                                .setPortageWarning(getString(R.string.no_bike_station_portage_out_of_area_warning))
                                                .setPortage(AppSettings.getInstance().getCustomFormatting(), strPrice)
                                                .setCancelButton(R.string.no_bike_station_pay_portage, l -> {
                                                    PortagePayActivity.launchFrom(BikeStationActivity.this, true);
                                                })
                                                .setOkButton(R.string.dialog_ok_error_code_4701, l -> {
                                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                                        ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                        requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                    } else {
                                                        HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                                            @Override public void onClick(View v) {
                                                                requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                            }
                                                        });
                                                    }
                                                }).build();
                                        NoStationDialog.show(getContext(), noStationParams);
                                    }
                                } else if (throwable instanceof ServiceThrowable && 47033 == ((ServiceThrowable) throwable).getCode()) { //47033,"停车在停运区域"
                                    if(AppSettings.getInstance().getAppSettings() != null
                                            && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope == false)
                                    {
                                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                .setCancelable(true)
                                                .setTitle(R.string.out_of_scope_dialog_title)
                                                .setMessage(R.string.out_of_scope_dialog_content)
                                                .setCancelButton(R.string.contact_service, v -> Util.callServiceTel(getContext()))
                                                .setOkButton(R.string.i_konw, null)
                                                .build();
                                        CommonDialog.show(getContext(), params);
                                    }
                                    else
                                    {
                                        double value = 0;
                                        if(AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null)
                                        {
                                            value = AppSettings.getInstance().getAppSettings().parkingFine.originalOutScope;
                                        }
                                        String strPrice = NumericUtil.doubleRemovedTrailZero(value);
                                        String strMessage = String.format(getString(R.string.no_bike_station_out_of_area), AppSettings.getInstance().getCustomFormatting() + strPrice);
                                        String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
                                        NoStationDialog.Params noStationParams = NoStationDialog.paramsBuilder(getContext())
                                                .setCancelable(false).setShowClose(true)
                                                .setTitle(R.string.no_bike_station_out_of_area_title)
                                                .setTitleLeftDrawable(R.drawable.ic_out_of_area_warning)
                                                .setMessage(strMessage)
                                                .setCallService(R.string.no_bike_station_call_service)
                                                .setPhoneNumber(phoneNumber, l -> Util.callServiceTel(getContext()))
                                                .setImageId(R.drawable.ic_out_of_area_dialog_pic, null)
                                                .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                                                .setPortageWarning(getString(R.string.no_bike_station_portage_out_of_area_warning))
                                                .setPortage(AppSettings.getInstance().getCustomFormatting(), strPrice)
                                                .setCancelButton(R.string.no_bike_station_pay_portage, l -> {
                                                    PortagePayActivity.launchFrom(BikeStationActivity.this, true);
                                                })
                                                .setOkButton(R.string.dialog_ok_error_code_4701, l -> {
                                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                                        ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                        requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                    } else {
                                                        HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                                            @Override public void onClick(View v) {
                                                                requestLockBluetooth(order, bike, false, latitude, longitude, stationId);
                                                            }
                                                        });
                                                    }
                                                }).build();
                                        NoStationDialog.show(getContext(), noStationParams);
                                    }
                                }else if (throwable instanceof ServiceThrowable && 47034 == ((ServiceThrowable) throwable).getCode()) { // 47034 禁停区
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(R.string.forbidden_area_dialog_title)
                                            .setMessage(R.string.forbidden_area_dialog_content)
                                            .setCancelButton(R.string.contact_service, v -> Util.callServiceTel(getContext()))
                                            .setOkButton(R.string.cancel, null)
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                } else {
                                    // Any other error only shows its message as a toast. The
                                    // slider has already been reset, so the rider can slide again.
                                    ToastUtil.showToast(throwable.getMessage());
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request, such as a null bike or
            // order, closes the screen instead of leaving the slider stuck.
            e.printStackTrace();
            DebugLog.e(e.getMessage());
            finish();
        }
    }

    private void getBikeStationsFromIntent() {
        // Rebuilds the station map from the intent and turns the selected index into a station id.
        // Example: index 1 over stations with ids 12 and 15 selects 15.
        int selectedIndex = getIntent().getIntExtra(INTENT_KEY_SELECTED_INDEX, 0);
        mBikeStations.clear();
        ArrayList<BikeStation> bikeStations = getIntent().getParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS);
        if (bikeStations != null) {
            for (int i = 0; i < bikeStations.size(); i++) {
                BikeStation bikeStation = bikeStations.get(i);
                mBikeStations.put(bikeStation.id, bikeStation);
                if (selectedIndex == i) mSelectedStationId = bikeStation.id;
            }
        }
    }

    private void drawBikeStations() {
        // Each station gets one marker and one hidden polygon, both stored under its id so
        // selection can toggle them.
        for (int i = 0; i < mBikeStations.size(); i++) {
            BikeStation station = mBikeStations.get(mBikeStations.keyAt(i));
            Marker marker = createBikeStationMarker(station);
            mBikeStationMarkers.put(station.id, marker);
            Polygon polygon = createBikeStationPolygon(station);
            mBikeStationPolygons.put(station.id, polygon);
        }
    }

    private Marker createBikeStationMarker(BikeStation bikeStation) {
        LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude, false);
        // The station is attached to the marker so the listener can tell station markers from
        // forbidden-area markers by the attached object's type.
        MarkerOptions options = new MarkerOptions().title(bikeStation.name).snippet("totalSpaces = " + bikeStation.totalSpaces).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal))).position(latLng).zIndex(1).visible(true);
        Marker marker = mMap.addMarker(options);
        marker.setObject(bikeStation);
        return marker;
    }

    private Polygon createBikeStationPolygon(BikeStation bikeStation) {
        // Each point is a latitude then longitude pair. The polygon starts hidden;
        // resetSelectedBikeStation shows it on selection, and it is also used for arrival
        // containment tests.
        List<LatLng> latLngs = new ArrayList<>(bikeStation.points.length);
        for (int i = 0; i < bikeStation.points.length; i++) {
            latLngs.add(new LatLng(bikeStation.points[i][0], bikeStation.points[i][1], false));
        }
        PolygonOptions options = new PolygonOptions().addAll(latLngs).strokeColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke)).strokeWidth(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width)).fillColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_fill)).visible(false);
        return mMap.addPolygon(options);
    }

    @Deprecated private void configSelectedBikeStationPolygon(BikeStation bikeStation) {
        List<LatLng> latLngs = new ArrayList<>(bikeStation.points.length);
        for (int i = 0; i < bikeStation.points.length; i++) {
            latLngs.add(new LatLng(bikeStation.points[i][0], bikeStation.points[i][1], false));
        }
    }

    /**
     * All three callbacks act on station markers, recognised by the BikeStation attached in
     * createBikeStationMarker.
     */
    private final class AMapEventListener implements
            AMap.OnMarkerClickListener
            , AMap.InfoWindowAdapter
            , AMap.OnInfoWindowClickListener {

        /**
         * InfoWindow 点击事件
         */
        @Override public void onInfoWindowClick(Marker marker) {
            // Tapping the selected station's info window opens route navigation to it.
            if (BikeStation.class.isInstance(marker.getObject())) {
                onClickMapNaviMode();
            }
        }

        /**
         * {@link Marker} 点击事件
         */
        @Override public boolean onMarkerClick(Marker marker) {
            // Returns true for the marker types handled here so the map does not apply its own
            // click handling. Any other marker returns false.
            boolean result = true;
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation bikeStation = (BikeStation) marker.getObject();
                // Details are shown first. resetSelectedBikeStation then uses the old
                // mSelectedStationId to un-highlight the previous station before replacing it.
                displayBikeStationDetails(bikeStation);
                resetSelectedBikeStation(bikeStation.id);
            } else if (ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem.class.isInstance(marker.getObject())) {
                onClickForbiddenArea();
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Returning null keeps the default window frame, and the map asks getInfoContents for the
         * body instead.
         */
        @Override public View getInfoWindow(Marker marker) {
            return null;
        }

        /**
         * Only the selected station gets a popup. For every other marker this returns null.
         */
        @Override public View getInfoContents(Marker marker) {
            View popup = null;
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation bikeStation = (BikeStation) marker.getObject();
                if (bikeStation.id == mSelectedStationId) {
                    // 目的地：自行车停车站
                    popup = getLayoutInflater().inflate(R.layout.info_window_bike_station_distance,
                            null);
                    renderDistanceInfoWindow(bikeStation, popup);
                }
            }
            return popup;
        }

        private void renderDistanceInfoWindow(BikeStation bikeStation, View infoWindow) {
            TextView tvDistance = ((TextView) infoWindow.findViewById(R.id.tv_distance));
            // Whole metres only: 123.8 m is shown as "123".
            tvDistance.setText(String.valueOf((int) distanceToSelectedBikeStation));
            if(debugTextView != null) {
                debugTextView.setText("真实距离: " + String.valueOf(distanceToSelectedBikeStation) + "米");
            }

            // After arrival the window switches to the "arrived" background with its children
            // hidden, and the not-reached tip below the map is hidden. Otherwise distance, guide
            // animation and tip are shown.
            if(validLocationOffsetCircle != null) {
                infoWindow.setBackgroundResource(R.drawable.bg_bike_station_arrived);
                ViewUtil.hideAllChildrenViews((ViewGroup)infoWindow);
                mTVNotReachTip.setVisibility(View.GONE);
            } else {
                infoWindow.setBackgroundResource(R.drawable.bg_bike_station_distance);
                ViewUtil.showAllChildrenViews((ViewGroup)infoWindow);
                mTVNotReachTip.setVisibility(View.VISIBLE);
                ImageView ivGuide = (ImageView) infoWindow.findViewById(R.id.ivGuide);
                // The guide animation is stopped if already running and then started again, so it
                // replays each time the window is rendered.
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.bike_station_guide_drawable);
                if (animationDrawable != null) {
                    ivGuide.setImageDrawable(animationDrawable);
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * Needs a location fix. Re-showing the selected marker's info window makes the adapter render
     * the new distance.
     */
    private void calculateDistance(double endLat, double endLng) {
        if (mMyLocationMarker != null) {
            distanceToSelectedBikeStation = AMapUtils.calculateLineDistance(
                    mMyLocationMarker.getPosition(),
                    new LatLng(endLat, endLng, false)
            );
            mBikeStationMarkers.get(mSelectedStationId).showInfoWindow();
        }
    }

    /**
     * Selecting station 7 while 3 is selected gives marker 7 the selected icon and shows polygon
     * 7, restores marker 3's normal icon, hides polygon 3, and drops the arrival circle, which
     * belonged to station 3. Reselecting the same id keeps the circle.
     */
    private void resetSelectedBikeStation(long bikeStationId) {
        if(mBikeStationMarkers.get(bikeStationId) != null) {
            mBikeStationMarkers.get(bikeStationId).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_selected)));
        }

        if(mBikeStationPolygons.get(bikeStationId) != null) {
            mBikeStationPolygons.get(bikeStationId).setVisible(true);
        }

        if (bikeStationId != mSelectedStationId) {
            if(mBikeStationMarkers.get(mSelectedStationId) != null) {
                mBikeStationMarkers.get(mSelectedStationId).setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)));
            }

            if(mBikeStationPolygons.get(mSelectedStationId) != null) {
                mBikeStationPolygons.get(mSelectedStationId).setVisible(false);
            }

            removeLocationOffsetCircle();
        }
        // The id is stored before distance and route are calculated, because calculateDistance
        // reads mSelectedStationId to pick which info window to refresh.
        mSelectedStationId = bikeStationId;
        BikeStation selectedBikeStation = mBikeStations.get(mSelectedStationId);
        if (selectedBikeStation != null) {
            calculateDistance(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            calculateWalkRoute(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);  // 规划路径
        }
    }

    /**
     * With a null station both labels are cleared instead of showing stale text.
     */
    private void displayBikeStationDetails(@NonNull BikeStation bikeStation) {
        String address = "";
        String amount = "";
        if (bikeStation != null) {
            address = bikeStation.name;
            amount = String.valueOf(bikeStation.totalSpaces);
        }
        tvAddress.setText(address);
        tvAmount.setText(amount);
    }

    /**
     * Needs a location fix. The route is calculated on an io thread and handled on the main
     * thread. Each result, success or failure, dismisses the loading dialog and removes the
     * previous overlay first.
     */
    private void calculateWalkRoute(double lat, double lng) {
        if (mMyLocationMarker != null) {
            LatLng start = mMyLocationMarker.getPosition();
            LatLng end = new LatLng(lat, lng, false);
            showLoadingDialog();
            AMapServicesClient.calculateWalkRouteObservable(start, end)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WalkRouteResult>() {
                        @Override public void call(WalkRouteResult walkRouteResult) {
                            BikeStationActivity.this.dismissLoadingDialog();
                            clearWalkRouteOverlay();
                            if (walkRouteResult == null || ListUtil.isEmpty(walkRouteResult.getPaths())) {
                                ToastUtil.showToast(R.string.bike_station_route_analysis_failure);
                                return;
                            }
                            // Only the first walking path is drawn, and the map zooms to fit it.
                            WalkPath walkPath = walkRouteResult.getPaths().get(0); // 使用第一条步行路线
                            routeOverlay = new BikeStationWalkRouteOverlay(getContext(), mMap, walkPath,
                                    walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                            routeOverlay.addToMap();
                            routeOverlay.zoomToSpan();
                            int dis = (int) walkPath.getDistance();
                            int dur = (int) walkPath.getDuration();
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            BikeStationActivity.this.dismissLoadingDialog();
                            clearWalkRouteOverlay();
                            ToastUtil.showToast(R.string.bike_station_route_analysis_failure);
                        }
                    });
        }
    }

    /**
     * Removes the overlay from the map and forgets it, so a second call does nothing.
     */
    private void clearWalkRouteOverlay() {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    /**
     * Slides the wifi tip in and starts a single countdown that hides it. Calling again while it
     * is showing replays the animation but does not restart the timer.
     */
    private void showWifiTips() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_enter);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.VISIBLE);
        if (mWifiTipsCountDown == null) {
            mWifiTipsCountDown = new WifiTipsCountDown();
            mWifiTipsCountDown.start();
        }
    }

    /**
     * Cancels and drops the countdown, so a later showWifiTips starts a fresh one.
     */
    private void hideWifiTips() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_exit);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.GONE);
        if (mWifiTipsCountDown != null) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }
    }

    /**
     * Runs 5000 ms with 500 ms ticks. Only onFinish acts, hiding the wifi tip after five seconds.
     */
    private final class WifiTipsCountDown extends CountDownTimer {
        public WifiTipsCountDown() {
            super(5000, 500);
        }

        @Override public void onTick(long millisUntilFinished) {

        }

        @Override public void onFinish() {
            hideWifiTips();
        }
    }

    /**
     * Sensor updates are registered again on resume and re-attached to the rider's marker, which
     * may still be null before the first fix.
     */
    @Override protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }

    /**
     * Sensor updates stop while paused and are detached from the marker until onResume.
     */
    @Override protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
    }

    /**
     * Releases in order the dialog, both event buses, pending handler work, the map view and the
     * wifi-tip timer.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        SDKEventBus.getDefault().unregister(this);
        unregisterEventBus();
        mHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        if (mWifiTipsCountDown != null) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }
    }

    /**
     * The map view saves its own state into the same bundle that onCreate later passes back to
     * mMapView.onCreate.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /*-----------------------------EVENT-------------------------------*/

    public void onEvent(OrderStateEvent event) {
        // Sets the slider text again only for a confirmed single-bike order whose countdown has
        // reached 0, with an unlocked bike of kind 2.
        Order.Item order = event.order;
        Bike bike = event.bike;
        if (order != null
                && OrderStatus.Confirmed.equals(order.status)
                && BikeManager.orderIsSingleBike(order)
                && (order.countdown <= 0) // 到时间了
                && bike != null
                && !bike.isLocked
                && (2 == bike.kind)) {
            setSlideViewText(getString(R.string.slide_lock_bluetooth_button_single));
        }
    }

    /**
     * Fixes whose error code is not 0 are ignored. The marker is created or moved before
     * refreshForbiddenAreas and the sensor use it.
     */
    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation aMapLocation = event.aMapLocation;
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude(), false);
            configMyLocationCircle(latLng, aMapLocation.getAccuracy());
            configMyLocationMarker(latLng);
            refreshForbiddenAreas();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
            Polygon selectedPolygon = mBikeStationPolygons.get(mSelectedStationId);
            // Inside the selected polygon, the arrival circle is created, or moved to this fix.
            if (selectedPolygon != null && selectedPolygon.contains(latLng)) {
                // 多个车位的情况，地图无变化时，滑动解锁， 则需要在没进入之前 保存停车位点
                addLocationOffsetCircle(latLng);
                if(debugTextView2 != null) {
                    debugTextView2.setText("距离上次有效坐标: 0米.");
                }
            } else if(validLocationOffsetCircle != null && validLocationOffsetCircle.contains(latLng)) {
                if(debugTextView2 != null) {
                    debugTextView2.setText("距离上次有效坐标: " + AMapUtils.calculateLineDistance(validLocationOffsetCircle.getCenter(), latLng)  + "米");
                }
            } else {
                // Anywhere else the arrival is forgotten, so the next lock sends the current
                // position instead of a recorded one.
                removeLocationOffsetCircle();
                if(debugTextView2 != null) {
                    debugTextView2.setText("没有有效的位置记录");
                }
            }

            BikeStation selectedBikeStation = mBikeStations.get(mSelectedStationId);
            if (selectedBikeStation != null) calculateDistance(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            // 首次定位成功时移动镜头并规划路径
            if (!mHasSuccessfulPosition) {
                mHasSuccessfulPosition = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18f));
                if (selectedBikeStation != null) calculateWalkRoute(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            }
        }
    }

    /**
     * Only the disabled and enabled states act. The "location incorrect" action is shown while
     * wifi is off, and the help dialog's button is enabled only while wifi is on. Other wifi
     * states change nothing.
     */
    public void onEvent(WifiStateChangedEvent event) {
        switch (event.wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                navigationBar.getRightView().setVisibility(View.VISIBLE);
                if (mHelpDialog != null) {
                    mHelpDialog.enableButton(false);
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                navigationBar.getRightView().setVisibility(View.GONE);
                if (mHelpDialog != null) {
                    mHelpDialog.enableButton(true);
                }
                break;
        }
    }

    /**
     * Recentres on the rider when a fix exists. Otherwise it asks the location service to start
     * locating.
     */
    @SuppressWarnings("unused") @OnClick(R.id.btn_map_my_location) public void onClickMapMyLocation() {
        if (mMyLocationMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.changeLatLng(mMyLocationMarker.getPosition()));
        } else {
            //启动获取定位
            AMapLocationService.startLocation(getContext());
        }
    }

    /**
     * Opens navigation from the rider to the selected station's marker. It does nothing without a
     * fix or a selected marker.
     */
    @SuppressWarnings("unused") @OnClick(R.id.btn_map_navi_mode) public void onClickMapNaviMode() {
        if (mMyLocationMarker != null) {
            Marker marker = mBikeStationMarkers.get(mSelectedStationId);
            if (marker != null) {
                RouteNaviActivity.launchFrom(getContext(), mMyLocationMarker.getPosition(), marker.getPosition());
            }
        }
    }

    /**
     * Shown when a forbidden-area marker is tapped; it only explains the area.
     */
    private void onClickForbiddenArea() {
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setTitle(getString(R.string.forbidden_area_description_title))
                .setMessage(getString(R.string.forbidden_area_description_content))
                .setOkButton(getString(R.string.i_konw), null)  // null表示OK按钮点击之后,直接关闭Dialog
                .build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * Opens the help dialog unless it is already visible. Its confirm button clears the field and
     * runs the lock flow again. The second callback enables that button only when wifi is on.
     */
    private void onClickLocationIncorrect() {
        if (mHelpDialog == null || !mHelpDialog.isVisible()) {
            mHelpDialog = HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_open_wifi_to_locate_correct, getString(R.string.bike_station_btn_i_have_opened_wifi), (ignore) -> {
                mHelpDialog = null;
                onSlideView();
            }, () -> {
                if (mHelpDialog != null)
                    mHelpDialog.enableButton(NetworkUtil.isWifiEnabled(getContext()));
            });
        }
    }

    /*-----------------------------SUPPORT-------------------------------*/

    private void registerEventBus() {
        // Guarded so registering or unregistering twice does nothing. SDKEventBus is handled
        // separately in onCreate and onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setUpMap() {
        // Runs once. It disables zoom, rotate, tilt, compass and my-location controls, starts the
        // heading sensor, wires the listener, and moves the camera to the app's last known
        // location at zoom 18 when one exists.
        if (mMap == null) {
            mMap = mMapView.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setGestureScaleByMapCenter(true);
            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();
            mMap.setOnMarkerClickListener(mAMapEventListener);
            mMap.setInfoWindowAdapter(mAMapEventListener);
            mMap.setOnInfoWindowClickListener(mAMapEventListener);
            LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
            if(locationInfo!=null)
            {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude(), false), 18f));
            }
        }
    }

    /**
     * The radius is in metres and taken from the fix's accuracy. The circle is created on the
     * first fix and moved and resized after that.
     */
    private void configMyLocationCircle(LatLng latLng, double latRadius) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(latLng);
            mMyLocationCircle.setRadius(latRadius);
        } else {
            CircleOptions options = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(10, 0, 0, 180))
                    .strokeColor(Color.argb(180, 3, 145, 255))
                    .center(latLng)
                    .radius(latRadius)
                    .zIndex(0)
                    ;
            mMyLocationCircle = mMap.addCircle(options);
        }
    }

    /**
     * Created once and moved afterwards. It is made non-clickable, and the sensor helper turns it
     * to show the heading.
     */
    private void configMyLocationMarker(LatLng latLngCenter) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(latLngCenter);
        } else {
            MarkerOptions options = new MarkerOptions()
                    .title("My location")
                    .snippet("My location")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_my_location)))
                    .anchor(0.5f, 0.5f)
                    .zIndex(0)
                    .position(latLngCenter);
            mMyLocationMarker = mMap.addMarker(options);
            mMyLocationMarker.setClickable(false);
        }
    }

    /**
     * Moving an existing circle keeps the radius it was created with. A new circle uses
     * parkingFilteringParameters from settings when it is above 0 and 10 m otherwise. The circle
     * is never drawn; it is only used for containment tests and its centre.
     */
    private void addLocationOffsetCircle(LatLng center) {
        if(validLocationOffsetCircle != null) {
            validLocationOffsetCircle.setCenter(center);
            validLocationOffsetCircle.setVisible(false);
        } else {
            CircleOptions options = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.parseColor("#7fffff00"))
                    .strokeColor(Color.parseColor("#ffffff00"))
                    .center(center)
                    .radius((AppSettings.getInstance().getAppSettings().parkingFilteringParameters > 0)?AppSettings.getInstance().getAppSettings().parkingFilteringParameters:10.0)
                    .zIndex(0)
                    .visible(false);
            validLocationOffsetCircle = mMap.addCircle(options);
        }
    }

    /**
     * Removes the circle from the map and forgets it, so the rider no longer counts as arrived.
     */
    private void removeLocationOffsetCircle() {
        if(validLocationOffsetCircle != null) {
            validLocationOffsetCircle.remove();
            validLocationOffsetCircle = null;
        }
    }

    /**
     * Requests forbidden areas around the rider's first fix. The flag set before the call keeps
     * later fixes from requesting again.
     */
    private void refreshForbiddenAreas() {
        if(!showedForbiddenAreas
                && mMyLocationMarker != null
                && mMyLocationMarker.getPosition() != null) {
            showedForbiddenAreas = true;
            ApiClient.requestForbiddenAreas(mMyLocationMarker.getPosition().longitude, mMyLocationMarker.getPosition().latitude).subscribe(forbiddenAreasResponse -> {
                this.forbiddenAreasResponse = forbiddenAreasResponse;
                drawForbidden();
            }, throwable -> DebugLog.w("get forbidden areas exception: " + throwable.getMessage()));
        }
    }

    /**
     * Clears everything previously drawn, then adds for each item a polygon and a centre marker.
     * An empty item list leaves the map clear.
     */
    private void drawForbidden() {
        if (forbiddenAreasResponse != null && forbiddenAreasResponse.data != null) {
            if (ListUtil.isEmpty(forbiddenAreasResponse.data.items)) {
                clearForbidden();
            } else {
                clearForbidden();
                for(ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem item : forbiddenAreasResponse.data.items) {
                    LatLng[] highlightLatLng = new LatLng[1];
                    Polygon polygon = createForbiddenAreaPolygon(item,highlightLatLng);
                    if (polygon != null) {
                        forbiddenAreaList.add(polygon);
                    }
                    if(highlightLatLng[0] !=null)
                    {
                        Marker marker = createForbiddenMarker(highlightLatLng[0], item);
                        forbiddenMarkers.add(marker);
                    }

                }
            }
        }
    }

    private void clearForbidden() {
        clearForbiddenAreas();
        clearForbiddenMarkers();
    }

    /**
     * Polygons and outlines are hidden and then dropped from the lists, not removed from the map.
     */
    private void clearForbiddenAreas() {
        if (!ListUtil.isEmpty(forbiddenAreaList)) {
            for (Polygon po : forbiddenAreaList) {
                po.setVisible(false);
            }
            forbiddenAreaList.clear();
        }
        if (forbiddenAreaUseDottedLine && !ListUtil.isEmpty(forbiddenAreaPolylineList)) {
            for (Polyline line : forbiddenAreaPolylineList) {
                line.setVisible(false);
            }
            forbiddenAreaPolylineList.clear();
        }
    }

    private void clearForbiddenMarkers() {
        if (!ListUtil.isEmpty(forbiddenMarkers)) {
            for (Marker marker : forbiddenMarkers) {
                marker.remove();
            }
            forbiddenMarkers.clear();
        }
    }

    /**
     * Returns null when the map, the item or its points are missing. Otherwise it writes the
     * centre of the area's bounding box into the out array. Example: northeast (31.2, 121.5) and
     * southwest (31.0, 121.3) give (31.1, 121.4).
     */
    private Polygon createForbiddenAreaPolygon(ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem item, LatLng[] outHightLightLatLng) {
        Polygon rst = null;
        if(mMap == null) {
        } else if(item == null) {
        } else if(item.points == null) {
        } else {
            List<LatLng> latLngs = new ArrayList<>();
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();  // 禁停区边界, 用于计算中心点
            for(int i = 0; i < item.points.size(); i++) {
                double lat = item.points.get(i).latitude;
                double lng = item.points.get(i).longitude;
                LatLng ll = new LatLng(lat, lng, false);
                latLngs.add(ll);
                boundsBuilder.include(ll);
            }
            LatLngBounds bounds = boundsBuilder.build();
            if(bounds!=null && outHightLightLatLng!=null && outHightLightLatLng.length >= 1)
            {
                double midLng = (bounds.northeast.longitude + bounds.southwest.longitude)/2;
                double midLat = (bounds.northeast.latitude + bounds.southwest.latitude)/2;
                outHightLightLatLng[0] = new LatLng(midLat,midLng);
            }
            int strokeColor = ContextCompat.getColor(getContext(), R.color.black_20_percent);
            if(forbiddenAreaUseDottedLine && !ListUtil.isEmpty(latLngs)) {
                // The first point is appended so the dotted polyline closes the ring, and the
                // polygon's stroke becomes 0x0, transparent, so only the red dotted outline shows.
                latLngs.add(latLngs.get(0)); // 线框闭合起来
                strokeColor = 0x0;
                Polyline line = mMap.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .width(getResources().getDimensionPixelSize(R.dimen.forbidden_area_stroke_width))
                        .color(ContextCompat.getColor(getContext(), R.color.text_red))
                        .setDottedLine(true)
                        .visible(true)
                );
                forbiddenAreaPolylineList.add(line);
            }
            int fillColor = ContextCompat.getColor(getContext(), R.color.forbidden_area_bg_color);
            PolygonOptions options = new PolygonOptions()
                    .addAll(latLngs)
                    .strokeColor(strokeColor)
                    .strokeWidth(getResources().getDimensionPixelSize(R.dimen.forbidden_area_stroke_width))
                    .fillColor(fillColor)
                    .visible(true);
            rst = mMap.addPolygon(options);
        }
        return rst;
    }

    /**
     * The clickable marker carries the area item, which onMarkerClick recognises to show the
     * forbidden-area explanation.
     */
    private Marker createForbiddenMarker(LatLng latLng,ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem item) {
        MarkerOptions options = new MarkerOptions()
                .title(item.name)
                .snippet(item.name)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_forbidden_area2)))
                .zIndex(0)
                .position(latLng);
        Marker marker = mMap.addMarker(options);
        marker.setClickable(true);
        marker.setObject(item);
        return marker;
    }

    /**
     * True only when a fix exists, ride areas are known, and none of them contains the rider. With
     * no fix or no ride areas it returns false, so onSlideView lets the lock proceed.
     */
    private boolean isOutOfRideArea()
    {
        boolean ret = false;
        if (mMyLocationMarker != null) {
            LatLng latLng = mMyLocationMarker.getPosition();
            if(latLng != null)
            {
                List<Polygon> rideAreaList = MainApplication.getApplication().getRideAreaList();
                if(rideAreaList != null && !ListUtil.isEmpty(rideAreaList))
                {
                    ret = true;
                    for (Polygon polygon : rideAreaList) {
                        if(polygon != null && polygon.contains(latLng))
                        {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

}
