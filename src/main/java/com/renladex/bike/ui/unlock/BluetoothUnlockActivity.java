/*
 * Runs one Bluetooth unlock attempt for a bike and shows its progress, outcome and any follow-up
 * dialogs. The lock is taken from the launching intent or, if none was passed, found by a filtered
 * scan. unlock() posts an unlock command to the server, builds a BluetoothLock from the returned
 * key and waits for the lock's notification within the server's countdown. The fields
 * bikeCommandResponse, startAnimTime, waitTime and subscriptions are shared by the command
 * callback, the progress runnable and the failure handler. A success updates the order and returns
 * to the main screen, and each failure path ends in a dialog.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.enums.LockStatus;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.renladex.bike.util.LocalFilePlayer;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleGattException;
import com.polidea.rxandroidble.exceptions.BleGattOperationType;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BluetoothUnlockActivity extends BaseUiActivity {
    private static final String LLBLUETOOTHDEVICE = "LLBLUETOOTHDEVICE";

    /**
     * Wraps one device in a list so both launch paths use the same intent extra.
     */
    public static void launchForm(Context context, LLBluetoothDevice device) {
        List<LLBluetoothDevice> objects = new ArrayList<>();
        objects.add(device);
        launchForm(context, objects);

    }

    /**
     * If no mobile number is stored or the user is signed out, it opens sign-in and starts
     * nothing. The cast needs the list to be an ArrayList at runtime, which the single-device
     * overload provides.
     */
    public static void launchForm(Context context, List<LLBluetoothDevice> device) {
        String lastLogin = LoginLibrary.getInstance().getUserLoginMobile();

        if (TextUtils.isEmpty(lastLogin) || !LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        Intent intent = new Intent(context, BluetoothUnlockActivity.class);
        intent.putParcelableArrayListExtra(LLBLUETOOTHDEVICE, (ArrayList<? extends Parcelable>) device);
        context.startActivity(intent);
    }

    /**
     * Set to true on success, but no code shown here reads it.
     */
    private boolean unlock = false;
    @BindView(R.id.sdvAd)
    SimpleDraweeView mSDVAd;
    @BindView(R.id.llBikeCode)
    LinearLayout mLLBikeCode;
    @BindView(R.id.tvBikeCode)
    TextView mTVBikeCode;
    private List<LLBluetoothDevice> device;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.anim)
    ImageView ivAnim;
    @BindView(R.id.iv_success)
    ImageView ivSuccess;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    @BindView(R.id.unlock_progress)
    ProgressBar progressBar;
    @BindView(R.id.vs_state)
    ViewSwitcher vsState;

    /**
     * A Handler created on the main thread, so aniRunnable ticks and updates the progress bar on
     * the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Reset by startUnlockAnim and by the timeout retry. The runnable and the command callback
     * measure elapsed time from it.
     */
    long startAnimTime = System.currentTimeMillis();
    /**
     * Holds the command request and the lock subscription. The failure handler, the success path
     * and onDestroy unsubscribe every entry.
     */
    private List<Subscription> subscriptions;
    private BikeCommandResponse bikeCommandResponse;
    /**
     * Holds elapsed seconds after the command response, until aniRunnable next overwrites it with
     * elapsed milliseconds.
     */
    private long waitTime;
    private LLBluetoothDevice curDevice;
    private Vibrator vibrator;
    private RxBleConnection rxBleConnection;
    private Ads mBottomAd;
    /**
     * Advances the bar one step per tick. Before the command response it ticks every 200 ms. After
     * the response it is paced to reach 80% of max in about 40% of the countdown, then to fill the
     * rest over the remaining countdown. Example with max 100, countDown 10 s, progress 5 and 1000
     * ms elapsed: (10000*0.4 - 1000) / (80 - 5) = 40 ms per tick. At 80 with 4000 ms elapsed:
     * (10000 - 4000) / 20 = 300 ms per tick.
     */
    private Runnable aniRunnable = new Runnable() {
        private int speed = 0;
        private int fastSpeed = 0;
        private int slowSpeed = 0;

        @Override
        public void run() {
            progressBar.setProgress(progressBar.getProgress() + 1); // 每次递增 1

            if (bikeCommandResponse != null) {
                waitTime = System.currentTimeMillis() - startAnimTime;

                int thresholdLimit = (int) (progressBar.getMax() * 0.8);

                // fastSpeed is computed only once. If 40% of the countdown has already passed,
                // fastSpeed stays 0, so the bar jumps to the threshold and the next tick is posted
                // with no delay.
                if (thresholdLimit > progressBar.getProgress() && fastSpeed == 0) {
                    int forecastResidueTime = (int) ((bikeCommandResponse.data.countDown * 1000 * 0.4) - waitTime);

                    if (forecastResidueTime > 0) {
                        fastSpeed = forecastResidueTime / (thresholdLimit - progressBar.getProgress());
                    } else {
                        progressBar.setProgress(thresholdLimit);
                    }
                    speed = fastSpeed;
                } else if (slowSpeed == 0 && thresholdLimit <= progressBar.getProgress()) {
                    int residuePorgeress = progressBar.getMax() - thresholdLimit;

                    if (residuePorgeress > 0) {
                        slowSpeed = (int) ((bikeCommandResponse.data.countDown * 1000 - waitTime) / residuePorgeress);
                        speed = slowSpeed;
                    } else {
                        handler.removeCallbacks(this);
                    }
                }
            } else {
                speed = 200;
            }

            handler.postDelayed(this, speed);
        }
    };
    /**
     * Set when the lock sends any reply. Once set, later errors are only used to cancel
     * subscriptions, so no second dialog is shown.
     */
    private boolean hasGetBluetoothNotify;
    /**
     * Shared error handler for the lock subscription. It first cancels all pending work, then
     * reports code "8000" and shows a dialog that depends on the error type, unless a lock reply
     * has already arrived.
     */
    private Action1<Throwable> unlockFailedAction = new Action1<Throwable>() {
        @Override
        public void call(final Throwable throwable) {
            throwable.printStackTrace();

            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed())
                    subscription.unsubscribe();
            }

            if (!hasGetBluetoothNotify) {
                reportBikeError("8000");
            } else {
                return;
            }

            // The lock did not answer before the countdown ran out. The server's view of the bike
            // decides the outcome: an unlocked bike counts as a success, anything else shows the
            // timeout dialog. The action itself is passed as the request tag.
            if (throwable instanceof TimeoutException) {
                // 调服务器接口,如果服务器返回已解锁,则开锁成功
                Bike bike = new Bike();
                bike.bikeCode = bikeCommandResponse.data.bikeCode;

                ApiClient.requestGetBikes(this, bike).subscribe(getBikesResponse -> {
                    com.renladex.bike.model.response.Bike bike1 = ListUtil.getFirst(getBikesResponse.data.items);

                    if (bike1 != null && !bike1.isLocked) {
                        stopUnlockAnim();
                        ivAnim.post(() -> unlockSuccess());
                    } else {
                        ivAnim.post(() -> showUnlockTimeoutDialog());
                    }
                }, throwable1 -> {
                    ivAnim.post(() -> showUnlockTimeoutDialog());
                });
                throwable.printStackTrace();
                return;
            } else if (throwable instanceof BleDisconnectedException) {
                // 有可能蓝牙连接状态被改变了
                ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
                throwable.printStackTrace();
                return;
            } else if (throwable instanceof BleGattException) {
                BleGattException gattException = (BleGattException) throwable;

                if (gattException.getBleGattOperationType() == BleGattOperationType.CONNECTION_STATE) {
                    ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
                    return;
                }
            } else if (throwable instanceof InvalidKeyException) { // 秘钥长度不够
                CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                        .setTitle("秘钥长度不够")
                        .setMessage(throwable.getMessage())
                        .setOkButton("我知道了", v -> finish())
                        .build();
                CommonDialog.show(getContext(), params);
                return;
            }

            // Every error type not handled above ends here.
            ivAnim.post(() -> showUnlockError());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before unlock() or any failure handling adds to or iterates the list.
        subscriptions = new ArrayList<>();
        navigationBar.setTitleText(R.string.bluetooth_unlock_title);
        navigationBar.hideBackView();
        setContentView(R.layout.activity_bluetooth_unlock);
        ButterKnife.bind(this);
        device = getIntent().getParcelableArrayListExtra(LLBLUETOOTHDEVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Started before any device or network work, so startAnimTime marks the start of the whole
        // attempt.
        startUnlockAnim();

        // With no device passed in, it scans within an RSSI window: 0 to -50 by default, or the
        // range from app settings when one is set. The scan is pinned to the current order's lock
        // code, which is null unless that order is confirmed.
        if (device == null || device.size() == 0) {
            int shakeMax = 0;
            int shakeMin = -50;

            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().bluetoothReceptionRange != null) {
                shakeMax = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.shakeMax;
                shakeMin = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.shakeMin;
            }

            BluetoothLock.findDevice(BluetoothUnlockActivity.this, new LLBluetoothDeviceFilter(BluetoothUnlockActivity.this).pointLockCode(getCurLockCode()).maxRssi(shakeMax).minRssi(shakeMin)).flatMap(new Func1<Map<String, LLBluetoothDevice>, Observable<List<LLBluetoothDevice>>>() {
                @Override
                public Observable<List<LLBluetoothDevice>> call(Map<String, LLBluetoothDevice> stringLLBluetoothDeviceMap) {
                    // The map values are sorted with the device's RSSI comparator, and the first
                    // one is unlocked.
                    List<LLBluetoothDevice> devices = new ArrayList<>(stringLLBluetoothDeviceMap.values());
                    Collections.sort(devices, new LLBluetoothDevice.RssiComparator());
                    return Observable.just(devices);
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe((devices) -> {
                device = devices;
                if (devices != null && devices.size() > 0) {
                    unlock(device.get(0));
                } else {
                    ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
                }
            }, throwable -> {
                ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
            });
        } else {
            unlock(device.get(0));
        }

        // Fetched in parallel, so the ad shows on success only if this request has finished by
        // then.
        requestBottomAds();
    }

    /**
     * Back is ignored, so the screen is left only through dialog buttons or a success redirect.
     */
    @Override
    public void onBackPressed() {

    }

    private void requestBottomAds() {
        AdGroup adGroup = AdGroup.newInstance("BikeAdvertGroup");
        // Network errors become an empty stream, so onNext is skipped and mBottomAd stays null.
        ApiClient.requestGetAdGroupsObservable(adGroup).onErrorResumeNext(throwable -> Observable.empty()).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DebugLog.w(e.getMessage());
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                AdGroupsResponse.Data data = adGroupsResponse.data;
                if (data != null && data.items != null) {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        // Uses the first non-empty ad of the first group with this position and
                        // stops searching after that group.
                        if ("UnlockSuccessBottomSuspend".equals(adGroup.adPosition)) {
                            List<Ads> ads = adGroup.ads;
                            if (!ListUtil.isEmpty(ads))
                                mBottomAd = ListUtil.getFirst(ads);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the ad, its data or its image URL is missing, so the view keeps its layout
     * visibility.
     */
    public void displayBottomAd(Ads ad) {
        if (ad == null || ad.data == null || TextUtils.isEmpty(ad.data.imageUrl)) return;
        mSDVAd.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(mSDVAd, ad.data.imageUrl, true);
    }


    /**
     * The code row is shown only when the server reports the bike as a rewarding bike. It is
     * hidden for an empty code or a failed request, and left as is otherwise. It can be called
     * twice per attempt: once with the scanned bike's code and once with the code from the command
     * response.
     */
    public void displayBikeCode(String bikeCode) {
        if (TextUtils.isEmpty(bikeCode)) {
            mLLBikeCode.setVisibility(View.GONE);
        } else {
            Bike bike = new Bike();
            bike.bikeCode = bikeCode;
            final Object reqTag = new Object();
            ApiClient.requestGetBikes(reqTag, bike).subscribe(new Action1<GetBikesResponse>() {
                @Override
                public void call(GetBikesResponse getBikesResponse) {
                    if (getBikesResponse == null || getBikesResponse.data == null)
                        return;

                    com.renladex.bike.model.response.Bike bikeResp = ListUtil.getFirst(getBikesResponse.data.items);
                    if (bikeResp != null && bikeResp.isRewardingBike()) {
                        mLLBikeCode.setVisibility(View.VISIBLE);
                        mTVBikeCode.setText(bikeCode);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mLLBikeCode.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs one attempt against a device and can be called again by the timeout retry.
     */
    private void unlock(final LLBluetoothDevice device) {
        curDevice = device;
        if (curDevice != null && curDevice.bike != null) {
            displayBikeCode(curDevice.bike.code);
        }
        // The lock code is derived from the BLE device name with its first three characters
        // dropped, so a name shorter than three characters throws here. In single-bike mode the
        // billing code is fixed; otherwise it comes from the current rental billing rules for this
        // bike.
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock).lockCode(LLBluetoothDevice.getLockCode(device.device.getName().substring(3)))
                .billingCode(BikeManager.getInstance().isSingleBike() ? ("Time30B") : (BikeManager.getInstance().getCurRentalBillingRules(device.bike).code))
                .build();

        // Only the last four characters of the login mobile are sent with the command.
        String uploadMobile = StringUtils.getLastSubString(LoginLibrary.getInstance().getUserLoginMobile(), 4);
        subscriptions.add(ApiClient.requestPostBikeCommand(bikeCommand, uploadMobile).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(final BikeCommandResponse response) {
                bikeCommandResponse = response;
                // Elapsed whole seconds since the attempt started, taken from the countdown below.
                // Example: countDown 15 with 3 s gone gives a 12 s lock timeout.
                waitTime = (System.currentTimeMillis() - startAnimTime) / 1000;


                final BluetoothLock lock = new BluetoothLock(getContext(), device, MainApplication.bleClient, response.data.blueKey);
                // Registers the lock with BikeManager so code outside this screen can use it after
                // the unlock.
                BikeManager.getInstance().setCurBluetoothLock(lock);

                if (bikeCommandResponse.data != null && !TextUtils.isEmpty(bikeCommandResponse.data.bikeCode)) {
                    displayBikeCode(bikeCommandResponse.data.bikeCode);
                }
                subscriptions.add(lock.unlock().timeout((bikeCommandResponse.data.countDown - waitTime), TimeUnit.SECONDS).subscribe((bytes) -> {
                    hasGetBluetoothNotify = true;

                    ivAnim.post(() -> {

                        // On the first reply from the lock, every pending subscription is
                        // cancelled, including the timeout, before the hex reply is examined.
                        for (Subscription sb : subscriptions) {
                            if (!sb.isUnsubscribed()) sb.unsubscribe();
                        }

                        stopUnlockAnim();

                        String code = AESUtils.toHex(bytes);

                        // Reply "0200" takes the success path. Every other reply is reported to
                        // the server, and "0100" gets its own dialog while all other codes get the
                        // generic error dialog.
                        if ("0200".equals(code.trim())) {
                            unlockSuccess();
                        } else if (!"0100".equals(code.trim())) {
                            reportBikeError(code);

                            ivAnim.post(() -> showUnlockError());
                        } else {
                            reportBikeError(code);

                            ivAnim.post(() -> DialogUtil.showDialogOk(getContext(), "Fuck!!!" + "Why response the code:" + (code), ",I can do nothing for you", "Try again", false, v -> {
                                finish();
                            }));
                        }
                    });
                }, unlockFailedAction));

            }
        }, new ErrorCodeAction(this) {
            @Override
            public void onClickCancel(Throwable throwabl) {
                super.onClickCancel(throwabl);
                finish();
            }

            @Override
            public void onClickOK(Throwable throwable) {
                super.onClickOK(throwable);
                finish();
            }

            @Override
            public void callService(ServiceThrowable throwable, boolean dispose) {
                super.callService(throwable, dispose);
                if (!dispose) {
                    ToastUtil.showToast(throwable.getMessage());
                    finish();
                }
            }

            @Override
            public void callClient(ClientThrowable throwable, boolean dispose) {
                super.callClient(throwable, dispose);
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                        .setTitle(getString(R.string.unlock_time_out))
                        .setMessage(getString(R.string.dialog_message_time_out_no_network))
                        .setOkButton(getString(R.string.P0_4_D2_3), v -> finish())
                        .build();
                CommonDialog.show(getContext(), params);
            }
        }));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopUnlockAnim();
        for (Subscription sb : subscriptions) {
            if (!sb.isUnsubscribed()) sb.unsubscribe();
        }
    }

    /**
     * Needs bikeCommandResponse and curDevice to be set, since updateOrderStates and the bike-code
     * text read them. On the timeout path it is reached from the server check, without any lock
     * reply.
     */
    private void unlockSuccess() {
        displayBottomAd(mBottomAd);
        unlock = true;
        updateOrderStates();
        startUnlockSuccessAnim();
        // The pattern alternates pauses and buzzes, and a repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{100, 200, 100, 200, 100, 200}, -1);
        tvState.setText(R.string.unlock_success);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.has_unlock_success));
        SpannableString span = new SpannableString(bikeCommandResponse.data.bikeCode);
        // Enlarges only the bike code in the combined label.
        span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.big_title_1), false), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append("  ");
        ssb.append(span);
        tvBikeCode.setText(ssb);
        LocalFilePlayer.getIns().playAssets("unlock_success.mp3");
        // For a rewarding bike the current reward is refreshed. In all cases the bike's franchisee
        // is marked as ongoing.
        if (curDevice != null && curDevice.bike != null) {
            if (curDevice.bike.isRewardingBike())  //handle reward usable
            {
                BikeManager.getInstance().refreshCurRewarding(curDevice.bike.rewardingRidingId);
            }
            FranchiseeManager.getInstance().setOnGoingFranchiseeId(curDevice.bike.franchiseeId);
        }
    }

    /**
     * Reads the bike code from the command response, so it must not run before that response has
     * arrived. Results and errors are ignored.
     */
    private void reportBikeError(String code) {   //解锁失败等各种失败信息
        ReportBikeError reportBikeError = new ReportBikeError();
        reportBikeError.BikeCode = bikeCommandResponse.data.bikeCode;
        reportBikeError.Code = ReportBikeError.ErrorType.UnlockError;
        reportBikeError.Data = code;

        ApiClient.reportUnlockError(reportBikeError).subscribe(new Action1<ResponseModel>() {
            @Override
            public void call(ResponseModel responseModel) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Marks the order's lock as open on the server. The main screen opens 1.2 s later whether or
     * not the update succeeds.
     */
    private void updateOrderStates() {
        Order bike = new Order();
        bike.orderId = bikeCommandResponse.data.orderId;
        bike.lockStatus = LockStatus.Open; // 解锁成功
        bike.lockCode = LLBluetoothDevice.getLockCode(curDevice.device.getName().substring(3));
        ApiClient.updateBike(bike).subscribe(getBikesResponse -> {
            ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200);
        }, throwable -> {
            ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200);
        });
    }

    /**
     * Shows the progress child of the switcher and restarts the bar at zero. The runnable's
     * computed speeds are not reset.
     */
    private void startUnlockAnim() {
        startAnimTime = System.currentTimeMillis();

        vsState.setDisplayedChild(0);
        Drawable drawable = ivAnim.getDrawable();

        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).start();
        }

        progressBar.setProgress(0);
        handler.post(aniRunnable);
    }

    /**
     * Removes only pending ticks; the bar keeps its current value.
     */
    private void stopUnlockAnim() {
        Drawable drawable = ivAnim.getDrawable();

        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).stop();
        }

        handler.removeCallbacks(aniRunnable);
    }

    /**
     * Fills the bar and switches to the success child before starting its animation.
     */
    private void startUnlockSuccessAnim() {
        progressBar.setProgress(progressBar.getMax());
        vsState.setDisplayedChild(1);
        Drawable drawable = ivSuccess.getDrawable();

        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private String getCurLockCode() {
        return getCurBike() != null ? BikeManager.getInstance().getCurBike().lockCode : null;
    }

    /**
     * onGoing
     */
    private com.renladex.bike.model.response.Bike getCurBike() {
        return BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Confirmed
                ? BikeManager.getInstance().getCurBike() : null;
    }

    /**
     * The OK button closes the screen. The other button opens the bike-code entry screen with
     * purpose 2, passes on this intent's CREATEORDER extra, and then closes this screen.
     */
    private void showNoneBluetoothDevice(Context context) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(context).setTitle(R.string.unlock_un_find_device)
                .setMessage(R.string.bluetooth_shake_please_close_bike_re_unlock)
                .setOkButton(R.string.i_konw, (v) -> finish())
                .setCancelButton(R.string.unfind_device_scan_unlock, v -> {
                    Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 2);
                    intent.putExtra("CREATEORDER", getIntent().getStringExtra("CREATEORDER"));
                    startActivity(intent);
                    finish();
                })
                .build();
        CommonDialog.show(context, params);
    }

    private void showUnlockError() {
        // A confirmed order that is not single-bike gets the lock-error dialog with the support
        // number from app settings. Every other case gets the generic failure dialog.
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Confirmed && !BikeManager.orderIsSingleBike(BikeManager.getInstance().getCurOrder())) {
            CommonDialog.show(getContext(), CommonDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_title_lock_error)
                    .setMessage(getString(R.string.dialog_message_lock_error_format, AppSettings.getInstance().getAppSettings().tel))
                    .setCancelButton(R.string.return_home, (v) -> MainActivity.launchFrom(getContext()))
                    .setOkButton(R.string.call_customer_service, v -> {
                        finish();
                        Util.callServiceTel(getContext());
                    })
                    .build());
        } else {
            CommonDialog.show(getContext(), CommonDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_unlock_failed)
                    .setMessage("单车可能出现了故障,请尝试开锁其他单车")
                    .setOkButton("我知道了", v -> finish())
                    .build());
        }
    }

    /**
     * Retry resets the start time and sends a new command for the first device in the list. The
     * progress runnable keeps the speeds it had already computed.
     */
    private void showUnlockTimeoutDialog() {
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle("开锁超时了")
                .setMessage("请尝试重新开锁")
                .setCancelButton("返回首页", v -> MainActivity.launchFrom(this))
                .setOkButton("重新开锁", v -> {
                    startAnimTime = System.currentTimeMillis();
                    unlock(device.get(0));
                })
                .build();
        CommonDialog.show(getContext(), params);
    }
}
