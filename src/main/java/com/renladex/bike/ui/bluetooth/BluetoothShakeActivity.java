/*
 * Drives a shake-to-unlock screen: while the screen is shown, an accelerometer listener watches
 * for a strong shake. Each accepted shake vibrates the phone and plays a two-part animation, and
 * when the upper half's animation ends, BluetoothUnlockActivity opens with an empty device list. A
 * manual path instead opens BluetoothDeviceDialog and subscribes to a Bluetooth scan filtered by
 * the current confirmed order's lock code and an RSSI window. Sorted results go into that dialog,
 * or a not-found dialog is shown. The sensor listener is registered in onResume (or once the
 * first-use help dialog closes) and removed in onStop, onDestroy and while a manual scan runs. The
 * shouldFind flag, the dialog reference and findSubscription are shared across these callbacks to
 * decide when shake detection resumes and when the scan stops.
 */
package com.renladex.bike.ui.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BluetoothAdapter;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.CarGuideView;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.polidea.rxandroidble.RxBleConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * 摇一摇界面
 */
public class BluetoothShakeActivity extends BaseUiActivity implements BluetoothAdapter.ConnetClickListener {

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared by the binding's
     * unbind, so they are null outside that span.
     */
    @BindView(R.id.sd_gif)
    SimpleDraweeView sdGif;
    @BindView(R.id.ll_shake)
    LinearLayout llShake;
    @BindView(R.id.iv_top)
    ImageView shakeTop;
    @BindView(R.id.iv_bottom)
    ImageView shakeBottom;
    /**
     * 一侧的门全开
     */
    @BindView(R.id.iv_bluetooth_shake_full)
    ImageView ivShakeFull;
    /**
     * 摇晃动画容器
     */
    @BindView(R.id.rl_shake_ani)
    View rlShakeAni;
    /**
     * 没有反应按钮
     */
    @BindView(R.id.tv_shake_none_response)
    View shakeNoneResponse;
    /**
     * 输入车身号码
     */
    @BindView(R.id.tv_input_bikecode)
    TextView tvInputBikeCode;
    /**
     * 没有找到车，搜索蓝牙
     */
    @BindView(R.id.tv_find_bluetooth_self)
    TextView tvFindBluetoothSelf;
    /**
     * Receives the CarGuideView content in onCreate.
     */
    @BindView(R.id.dialog_car_guide)
    FrameLayout dialogCarGuide;

    /**
     * Duration in milliseconds of each step of the shake animation: the first translation runs
     * 0–250 ms and the second starts at a 250 ms offset, so one shake plays for 500 ms.
     */
    private static final long opentime = 250;
    /**
     * Same value as opentime; used as the duration of the first translation step in both halves.
     */
    private static final long closeime = opentime;
    private Vibrator vibrator;
    /**
     * Looked up lazily in preShakeAndGif and reused, so unregistering targets the same sensor that
     * was registered.
     */
    private Sensor sensor = null;
    private android.hardware.SensorManager sensorManager;

    @Deprecated private static final int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.bluetooth_unlock_title);
        setContentView(R.layout.activity_bluetooth_shake);
        // Binding must come before any view field is touched; startHelpGif and the click
        // subscriptions below read them.
        ButterKnife.bind(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // The right-hand button reopens the same help dialog shown on first use.
        navigationBar.addRightView(getString(R.string.how_to_unlock), this::howToUnlock);

        startHelpGif();

        // throttleFirst keeps only the first click in each 800 ms window, so a double tap opens
        // GetBikeCodeActivity once.
        RxView.clicks(tvInputBikeCode)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(v -> onClickInputBikeCode());

        // Same 800 ms throttle, so a double tap does not open two device dialogs and start two
        // scans.
        RxView.clicks(tvFindBluetoothSelf)
                .throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(v -> onClickFindBluetoothSelf());

        // Any failure building the guide view is caught and printed, so the screen still opens
        // without it.
        try {
            dialogCarGuide.addView(CarGuideView.INSTANCE.onCreateView(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Set on every resume; onStop clears it so a device dialog dismissed after the screen is
        // hidden does not re-register the sensor.
        shouldFind = true;
        // On the first-use path the sensor is registered only when the help dialog is dismissed,
        // so shaking while reading the help does not start the unlock animation.
        if (SharedPreferencesUtil.hasFirstUseBluetoothUnlock(this)) {
            //弹出帮助对话框
            HelpDialogFragment.showDialog(getSupportFragmentManager(),
                    R.drawable.dialog_help_how_bluettooth_unlock,
                    getString(R.string.P0_4_D2_3),
                    null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    startHelpGif();
                    preShakeAndGif();
                }
            });

            SharedPreferencesUtil.setHasUsedBluetton(this);
        }
        else {
            preShakeAndGif();
        }
    }

    /**
     * Takes a View to match the right-view click callback; unlike the first-use path it leaves the
     * sensor as it is.
     */
    private void howToUnlock(View view) {
        HelpDialogFragment.showDialog(getSupportFragmentManager(),
                R.drawable.dialog_help_how_bluettooth_unlock,
                getString(R.string.P0_4_D2_3),
                null);
    }

    /**
     * Opens GetBikeCodeActivity with purpose 2 and forwards this screen's CREATEORDER extra
     * unchanged; also reached from the not-found dialog's cancel button.
     */
    public void onClickInputBikeCode() {
        Intent activityIntent = new Intent(getContext(), GetBikeCodeActivity.class);
        activityIntent.putExtra("bike_code_purpose", 2);
        activityIntent.putExtra("CREATEORDER", getIntent().getStringExtra("CREATEORDER"));
        startActivity(activityIntent);
    }

    /**
     * Stops shake detection, opens the device list dialog and starts a scan. The dismiss callback
     * resumes shake detection and ends the scan only while shouldFind is true, so after onStop the
     * sensor stays off.
     */
    public void onClickFindBluetoothSelf() {
        noPreShakeAndGif();
        bluetoothDeviceDialog = BluetoothDeviceDialog.showDialog(getSupportFragmentManager(), null, this, dialog -> {
            bluetoothDeviceDialog = null;
            if (shouldFind) {
                preShakeAndGif();
                if (findSubscription != null && !findSubscription.isUnsubscribed()) {
                    findSubscription.unsubscribe();
                }
            }
        });
        // Stored so the dismiss callback, the empty-result branch and the error handler can stop
        // this scan.
        findSubscription = findDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INPUT_BIKE_CODE) {
                data.getStringExtra("bike_code");
            }
        }
    }

    /**
     * Returns the current bike's lockCode only when there is an order in Confirmed status and a
     * current bike; with no order, or an order in another status, null is handed to the device
     * filter.
     */
    private String getCurLockCode() {
        return (BikeManager.getInstance().getCurOrder() == null || BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed)
                || BikeManager.getInstance().getCurBike() == null ? null : BikeManager.getInstance().getCurBike().lockCode;
    }

    /**
     * Same order check as getCurLockCode, but returns the current bike itself, which may still be
     * null.
     */
    private Bike getCurBike() {
        return (BikeManager.getInstance().getCurOrder() == null || BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed)
                ? null : BikeManager.getInstance().getCurBike();
    }

    /**
     * Resets the screen to its help state: the asset GIF shown and the shake animation views and
     * no-response link hidden. Called from onCreate and again when the first-use help dialog
     * closes.
     */
    private void startHelpGif() {
        sdGif.setVisibility(View.VISIBLE);//gif
        ivShakeFull.setVisibility(View.GONE);//单侧的门全开
        rlShakeAni.setVisibility(View.GONE);//摇晃动画容器
        sdGif.setVisibility(View.VISIBLE);//gif
        Uri uri = Uri.parse("asset:///bluetooth_shake.gif");
        // setAutoPlayAnimations makes the GIF start as soon as it loads, with no manual start
        // call.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        sdGif.setController(controller);
        shakeNoneResponse.setVisibility(View.GONE);
    }

    /**
     * Registers the accelerometer listener at normal rate unless the activity is finishing. Called
     * from onResume, on dismissal of the help and device dialogs, and from the not-found dialog's
     * OK button.
     */
    private void preShakeAndGif() {
        if (sensorManager != null && !isFinishing()) {
            if (sensor == null) {
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Removes the listener for the cached sensor, so shakes are ignored during a manual scan and
     * after the screen stops.
     */
    private void noPreShakeAndGif() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener, sensor);
        }
    }
    /**
     * True between onResume and onStop; dialog dismissals check it before re-enabling shake
     * detection.
     */
    private boolean shouldFind = false;
    @Override
    protected void onStop() {
        // Cleared before the dialog is dismissed below, so its dismiss callback sees false and
        // does not re-register the sensor.
        shouldFind = false;
        noPreShakeAndGif();
        try {
            // Any exception from dismissing here is ignored so that super.onStop still runs.
            if (bluetoothDeviceDialog != null) {
                bluetoothDeviceDialog.dismiss();
                bluetoothDeviceDialog = null;
            }
        } catch (Exception ignore) {

        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.i("onDestroy");
        // Stops any vibration still running from the last shake.
        if (vibrator != null) {
            vibrator.cancel();
        }
        CarGuideView.INSTANCE.onDestroy();
        noPreShakeAndGif();
        // Ends a scan still in progress so its results are not posted to a destroyed screen.
        if (findSubscription != null && !findSubscription.isUnsubscribed()) {
            findSubscription.unsubscribe();
        }
    }

    /**
     * 摇一摇
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        // Time of the last accepted shake; starting at 0 lets the first strong reading pass the
        // 1000 ms check.
        private long lastTime = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            //摇一摇提示被显示出来时，摇一摇不再生效
            if ((bluetoothDeviceDialog != null && bluetoothDeviceDialog.isAdded())) {
                return;
            }
            //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            float[] values = event.values;
            // Absolute values make a swing in either direction count, and each axis is tested
            // alone against 17, e.g. x = -18.2 becomes 18.2 and triggers even if y and z are
            // small.
            float x = Math.abs(values[0]);
            float y = Math.abs(values[1]);
            float z = Math.abs(values[2]);
            if (x > 17 || y > 17 || z > 17) {
                long currentTime = System.currentTimeMillis();
                // At most one accepted shake per second: after one at time T, readings at T+600 ms
                // are dropped and one at T+1000 ms or later is accepted.
                if (currentTime - lastTime >= 1000) {
                    lastTime = currentTime;
                    // Pattern {0, 300} means no delay, then 300 ms of vibration; -1 means it does
                    // not repeat.
                    vibrator.vibrate(new long[]{0, 300}, -1);
                    shakeAnimStart();
                    // Once shown, the no-response link stays visible until startHelpGif hides it
                    // again.
                    shakeNoneResponse.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Hides the GIF, shows the two-part container and starts both halves together; only the upper
     * set carries startListener, so its end drives navigation.
     */
    private void shakeAnimStart() {
        sdGif.setVisibility(View.GONE);
        ivShakeFull.setVisibility(View.GONE);
        rlShakeAni.setVisibility(View.VISIBLE);
        shakeTop.startAnimation(getUpAnim());
        shakeBottom.startAnimation(getDownAnim());
    }

    /**
     * ButterKnife wires this to the no-response link; it shows the help dialog with the
     * shake_noe_response image.
     */
    @OnClick(R.id.tv_shake_none_response)
    public void shakeNoeResponse() {
        HelpDialogFragment dialog = HelpDialogFragment.showDialog(getSupportFragmentManager(),
                R.drawable.shake_noe_response,
                getString(R.string.P0_4_D2_3),
                null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * Builds the upper half's motion: the first translation moves it up by 80% of its own height
     * over 250 ms, and the second, delayed 250 ms, is a +80% translation over another 250 ms, so
     * the set spans 500 ms.
     */
    public AnimationSet getUpAnim() {
        AnimationSet animup = new AnimationSet(true);
        // 上半部分上移（门开）
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.8f);
        mytranslateanimup0.setDuration(closeime);
        // 上半部分回位（门关）
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        mytranslateanimup1.setDuration(opentime);
        mytranslateanimup1.setStartOffset(opentime);
        mytranslateanimup1.setInterpolator(new AccelerateInterpolator(1.0f));

        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        // Only the upper set has a listener, so each shake leads to one navigation when this half
        // finishes.
        animup.setAnimationListener(startListener);
        return animup;
    }

    /**
     * Mirror of getUpAnim for the lower half: +80% first, then -80% after a 250 ms offset, with no
     * listener attached.
     */
    public AnimationSet getDownAnim() {

        AnimationSet animdn = new AnimationSet(true);

        // 下半部分下移（门开）
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        mytranslateanimdn0.setDuration(closeime);

        // 下半部分回位（门关）
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.8f);
        mytranslateanimdn1.setDuration(opentime);
        mytranslateanimdn1.setStartOffset(opentime);
        mytranslateanimdn1.setInterpolator(new AccelerateInterpolator(1.0f));

        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        return animdn;
    }

    /**
     * 蓝牙设备列表对话框
     */
    BluetoothDeviceDialog bluetoothDeviceDialog;
    /**
     * The current manual scan; unsubscribed on an empty result, an error, dialog dismissal while
     * shown, or destroy.
     */
    private Subscription findSubscription;
    private RxBleConnection rxBleConnection;
    /**
     * 摇一摇界面摇动过后的滚动动画
     */
    private Animation.AnimationListener startListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            //动画执行完毕后进入蓝牙开锁界面
            ivShakeFull.setVisibility(View.GONE);
            rlShakeAni.setVisibility(View.GONE);
            animation.reset();
            // The shake path passes an empty device list, so no scan results reach
            // BluetoothUnlockActivity from here.
            BluetoothUnlockActivity.launchForm(getContext(), new ArrayList<LLBluetoothDevice>());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Passes the single device picked from the list; used by connect.
     */
    private void startUnlockActivity(LLBluetoothDevice llBluetoothDevice) {
        BluetoothUnlockActivity.launchForm(BluetoothShakeActivity.this, llBluetoothDevice);
    }


    /**
     * Handles scan errors: after the base handling, the scan is stopped and the device dialog
     * closed. Client errors show a time-out dialog, and unknown errors add the not-found dialog
     * after the base handling.
     */
    private ErrorCodeAction findDeviceErrorAction = new ErrorCodeAction(this){
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            if (!findSubscription.isUnsubscribed()) {
                findSubscription.unsubscribe();
            }
            if (bluetoothDeviceDialog != null) {
                bluetoothDeviceDialog.dismiss();
                bluetoothDeviceDialog = null;
            }
        }
        @Override
        public void callClient(ClientThrowable throwable, boolean isDispute) {
            CommonDialog.Params loadingParams = new CommonDialog.Params.Builder(BluetoothShakeActivity.this)
                    .setTitle(BluetoothShakeActivity.this.getString(R.string.unlock_time_out))
                    .setMessage(BluetoothShakeActivity.this.getString(R.string.dialog_message_time_out_no_network))
                    .setOkButton(BluetoothShakeActivity.this.getString(R.string.P0_4_D2_3), null).build();
            CommonDialog.show(BluetoothShakeActivity.this, loadingParams);
        }

        @Override
        public void callUnKnow(Throwable throwable, boolean isDispute) {
            super.callUnKnow(throwable, isDispute);
            showNoneBluetoothDevice(getContext());
        }
    };

    /**
     * Stops shake detection, then subscribes to the scan for the current order's lock code and
     * bike. UI work is posted through llShake, so it runs on the view's UI thread whatever thread
     * the scan emits on.
     */
    private Subscription findDevice() {
        noPreShakeAndGif();
        return findDevice(getCurLockCode(), getCurBike()).subscribe(llBluetoothDevices -> {
            llShake.post(new Runnable() {
                @Override
                public void run() {
                    // The loading indicator is dismissed on every emission, empty or not.
                    BluetoothShakeActivity.this.dismisLoading();
                }
            });
            // Sorted in place with RssiComparator before the size check, so the dialog receives
            // the list in that order.
            Collections.sort(llBluetoothDevices, new LLBluetoothDevice.RssiComparator());
            // An empty list ends the scan and replaces the device dialog with the not-found
            // dialog.
            if (llBluetoothDevices.size() == 0) {
                if (!findSubscription.isUnsubscribed()) {
                    findSubscription.unsubscribe();
                }
                llShake.post(() -> {
                    if (bluetoothDeviceDialog != null) {
                        bluetoothDeviceDialog.dismiss();
                        bluetoothDeviceDialog = null;
                    }
                    showNoneBluetoothDevice(BluetoothShakeActivity.this);
                });
            } else {
                // If the dialog has already been dismissed (field null), these results are
                // dropped.
                llShake.post(() -> {
                    if (bluetoothDeviceDialog != null) {
                        bluetoothDeviceDialog.addDevices(llBluetoothDevices);
                    }
                });
            }
        }, findDeviceErrorAction);
    }

    /**
     * Called by the device list adapter when the user chooses a device.
     */
    @Override
    public void connect(LLBluetoothDevice llBluetoothDevice) {
        startUnlockActivity(llBluetoothDevice);
    }

    /**
     * Builds the scan filter with max 0 and min -70 RSSI by default. When app settings carry
     * bluetoothReceptionRange, both ends come from searchMax and searchMin instead, e.g. a
     * searchMin of -80 replaces -70, and the filter is also pointed at lockCode.
     */
    public Observable<List<LLBluetoothDevice>> findDevice(String lockCode, Bike lockCodeBike) {
        int maxRssi = 0;
        int minRssi = -70;
        if (AppSettings.getInstance().getAppSettings() != null
                && AppSettings.getInstance().getAppSettings().bluetoothReceptionRange != null) {
            maxRssi = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.searchMax;
            minRssi = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.searchMin;
        }
        return BluetoothLock.findBikeWithBluetooth(this,
                new LLBluetoothDeviceFilter(this).maxRssi(maxRssi).minRssi(minRssi).pointLockCode(lockCode),
                lockCodeBike);
    }

    /**
     * OK turns shake detection back on; the cancel button goes to bike code entry instead and
     * leaves the sensor off.
     */
    private void showNoneBluetoothDevice(Context context) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(context)
                .setTitle(R.string.bluetooth_shake_unfind_device)
                .setMessage(R.string.bluetooth_shake_please_close_bike_re_unlock)
                .setOkButton(R.string.i_konw, v -> preShakeAndGif())
                .setCancelButton(R.string.unfind_device_scan_unlock, v -> {
                    onClickInputBikeCode();
                })

                .build();
        CommonDialog.show(context, params);
    }
}
