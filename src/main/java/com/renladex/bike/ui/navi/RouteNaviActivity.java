/*
 * Runs on-screen walking navigation between two map points passed in the launching intent, using
 * the AMap navigation SDK, a voice-guidance controller and a compass image turned by the
 * orientation sensor. launchFrom packs the start and end points; onCreate inflates the screen,
 * reads the points, configures the navigation view and registers listeners on the shared
 * navigation engine. When the engine reports it is initialised, a walking route is calculated, and
 * a successful calculation starts real GPS guidance. Arrival shows a confirmation dialog that
 * closes the screen. Lifecycle calls are forwarded to the navigation view, and the sensor listener
 * is active only between onResume and onPause.
 */
package com.renladex.bike.ui.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;

/**
 * 导航
 */
public class RouteNaviActivity extends FragmentActivity implements SensorEventListener {

    /**
     * Extra keys written by launchFrom and read by getIntentData; the two must stay identical.
     */
    private static final String INTENT_KEY_START_POSITION = "start_position";
    private static final String INTENT_KEY_END_POSITION = "end_position";

    private static final boolean IS_EMULATOR_NAVI_TYPE = false;


    /**
     * Views bound by ButterKnife.bind in onCreate; they are null before that call.
     */
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.navi_view)
    AMapNaviView mAMapNaviView;
    @BindView(R.id.navi_compass)
    ImageView ivNaviCompass;

    /**
     * Shared engine from AMapNavi.getInstance; mStart and mEnd are filled by getIntentData before
     * setupNavi registers the listener that routes between them.
     */
    private AMapNavi mAMapNavi;
    private NaviLatLng mStart;
    private NaviLatLng mEnd;
    private TTSController mTtsManager;
    private SensorManager mSensorManager;
    /**
     * Angle, already negated, that the compass image was last rotated to; the next animation
     * starts from it.
     */
    private float currentDegree = 0f;

    /**
     * Start and end must be non-null, because getIntentData reads their coordinates without a
     * check.
     */
    public static void launchFrom(Context context, LatLng start, LatLng end) {

        final Intent intent = new Intent(context, RouteNaviActivity.class);
        intent.putExtra(INTENT_KEY_START_POSITION, start);
        intent.putExtra(INTENT_KEY_END_POSITION, end);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout holds the navigation bar and a content container; the route layout is
        // inflated into that container, so binding must come after both inflations for every id to
        // resolve.
        setContentView(R.layout.llloginsdk_ui_base);
        LayoutInflater.from(this).inflate(R.layout.activity_route_navi, (ViewGroup) findViewById(R.id.llloginsdk_content));
        ButterKnife.bind(this);
        navigationBar.setTitleText("辅助导航");

        // Points must be read before setupNavi, because the engine listener it registers
        // calculates the route from mStart and mEnd.
        getIntentData();
        setupNavi(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    private void getIntentData() {

        // A missing extra comes back as null and the coordinate reads below then throw.
        final LatLng start = (LatLng) getIntent().getParcelableExtra(INTENT_KEY_START_POSITION);
        final LatLng end = (LatLng) getIntent().getParcelableExtra(INTENT_KEY_END_POSITION);

        mStart = new NaviLatLng(start.latitude, start.longitude);
        mEnd = new NaviLatLng(end.latitude, end.longitude);
    }

    private void setupNavi(Bundle savedInstanceState) {

        // The voice controller is initialised before it is added as a navigation listener, so it
        // is ready when guidance text arrives.
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();

        // The saved state is passed on to the navigation view, as its lifecycle requires.
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setNaviMode(0);
        mAMapNaviView.setAMapNaviViewListener(mAMapNaviViewListener);
        // Options are read, changed and then written back; none of the changes apply until
        // setViewOptions.
        final AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal));
        options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_route_start));
        options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_start_point));
        options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_four_corners));
        // The view's own compass is turned off; the compass shown is the image rotated in
        // onSensorChanged. Traffic display and jam-based rerouting are off as well.
        options.setCompassEnabled(false);
        options.setTrafficLayerEnabled(false);
        options.setTrafficLine(false);
        options.setReCalculateRouteForTrafficJam(false);
        mAMapNaviView.setViewOptions(options);

        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Both listeners get every engine callback: this activity's listener drives route
        // calculation and start, and the voice controller speaks the guidance.
        mAMapNavi.addAMapNaviListener(mAMapNaviListener);
        mAMapNavi.addAMapNaviListener(mTtsManager);
        mAMapNavi.setEmulatorNaviSpeed(20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        // The orientation sensor reports azimuth in values[0]; registering here and unregistering
        // in onPause limits updates to while the screen is visible.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);

        // Speech is stopped on pause so guidance is not spoken while the screen is hidden.
        mTtsManager.stopSpeaking();
        mAMapNaviView.onPause();

    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen directly: cancel only dismisses the dialog, and OK
        // finishes the activity. The navigation view's back button is routed here too.
        final CommonDialog.Params params = CommonDialog.paramsBuilder(this)
                .setCancelable(true)
                .setMessage("确定退出导航？")
                .setCancelButton("取消", null)
                .setOkButton("确定", v -> finish())
                .build();
        CommonDialog.show(this, params);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown goes from the view to the engine (stop, then destroy) and ends with the voice
        // controller.
        mAMapNaviView.onDestroy();


        mAMapNavi.stopNavi();
        mAMapNavi.destroy();

        mTtsManager.destroy();
    }


    /**
     * Only the back click acts; the other callbacks just log.
     */
    private final AMapNaviViewListener mAMapNaviViewListener = new AMapNaviViewListener() {

        @Override
        public void onNaviSetting() {
            DebugLog.d("...");
        }

        @Override
        public void onNaviCancel() {
            DebugLog.d("...");
        }

        @Override
        public boolean onNaviBackClick() {
            DebugLog.d("...");
            // The back click reuses the confirmation dialog, and returning true reports the click
            // as handled.
            onBackPressed();
            return true;
        }

        @Override
        public void onNaviMapMode(int i) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviTurnClick() {
            DebugLog.d("...");
        }

        @Override
        public void onNextRoadClick() {
            DebugLog.d("...");
        }

        @Override
        public void onScanViewButtonClick() {
            DebugLog.d("...");
        }

        @Override
        public void onLockMap(boolean b) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviViewLoaded() {
            DebugLog.d("...");
        }
    };

    /**
     * Drives the sequence init, then walking route calculation, then real navigation, with a
     * dialog on arrival; failures are only logged and leave the screen without a route.
     */
    private final AMapNaviListener mAMapNaviListener = new AMapNaviListener() {

        @Override
        public void onInitNaviFailure() {
            DebugLog.w("导航初始化失败");
        }

        @Override
        public void onInitNaviSuccess() {
            DebugLog.d("...");
            // The result arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
            mAMapNavi.calculateWalkRoute(mStart, mEnd);
        }

        @Override
        public void onStartNavi(int i) {
            DebugLog.d("...");
        }

        @Override
        public void onTrafficStatusUpdate() {
            DebugLog.d("...");
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            DebugLog.d("...");
        }

        @Override

        public void onGetNavigationText(int type, String text) {
            DebugLog.d("...");
        }

        @Override
        public void onEndEmulatorNavi() {
            DebugLog.d("...");
        }

        @Override
        public void onArriveDestination() {
            DebugLog.d("...");

            // The dialog cannot be cancelled, so the confirm button, which finishes the activity,
            // is the only way to dismiss it.
            final CommonDialog.Params params = new CommonDialog.Params.Builder(RouteNaviActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.dialog_title_navi_arrive_destination)
                    .setOkButton(R.string.confirm, v -> RouteNaviActivity.this.finish())
                    .build();
            CommonDialog.show(RouteNaviActivity.this, params);

        }

        @Override
        public void onCalculateRouteSuccess() {
            DebugLog.d("...");
            // 1: real GPS navigation
            mAMapNavi.startNavi(1);
        }

        @Override
        public void onCalculateRouteFailure(int errorCode) {
            // Only a warning is logged; navigation never starts and the screen stays open.
            DebugLog.w("路线规划失败");
        }

        @Override
        public void onReCalculateRouteForYaw() {
            DebugLog.d("...");
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            DebugLog.d("...");
        }

        @Override
        public void onArrivedWayPoint(int i) {
            DebugLog.d("...");
        }

        @Override
        public void onGpsOpenStatus(boolean b) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            DebugLog.d("...");
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            DebugLog.d("...");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            DebugLog.d("...");
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            DebugLog.d("...");
        }

        @Override
        public void hideCross() {
            DebugLog.d("...");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
            DebugLog.d("...");
        }

        @Override
        public void hideLaneInfo() {
            DebugLog.d("...");
        }

        @Override
        public void onCalculateMultipleRoutesSuccess(int[] ints) {
            DebugLog.d("...");
        }

        @Override
        public void notifyParallelRoad(int i) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            DebugLog.d("...");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            DebugLog.d("...");
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            DebugLog.d("...");
        }

        @Override
        public void onPlayRing(int i) {
            DebugLog.d("...");
        }

    };

    /**
     * Rounds the azimuth to whole degrees and rotates the image around its centre from the last
     * angle to the negated azimuth. Example: currentDegree 0, azimuth 90.4 gives a rotation from 0
     * to -90 over 210 ms, kept afterwards by setFillAfter, and stores -90; a next azimuth of 95
     * then animates from -90 to -95. A change from 359 to 0 animates from -359 to 0, nearly a full
     * turn.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float degree = Math.round(event.values[0]);
        RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(210);
        ra.setFillAfter(true);
        ivNaviCompass.startAnimation(ra);
        currentDegree = -degree;
    }

    /**
     * Accuracy changes are ignored; every reading is used as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Tapping the compass intro area shows a help dialog with the compass illustration and one
     * button labelled from the i_konw string.
     */
    @OnClick({R.id.navi_compass_intro_layout})
    public void onClickNaviCompassIntroLayout() {
        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_navi_compass, getString(R.string.i_konw), null);
    }

}
