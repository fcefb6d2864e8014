/*
 * Runs the unlock screen for one bike. It reads the bike from the launching intent, picks a
 * Bluetooth or QR layout by bike kind, checks the current order, then posts an unlock command.
 * Once the command is accepted, two paths race to confirm success: an EventBus order push handled
 * in onEvent, and a ten-second polling loop on the main handler that checks the user's ongoing
 * order and the bike's lock state. The successViaPush and successViaPoll flags let each path skip
 * the success steps once the other has set its flag. A CountDownTimer sized by the server's
 * countdown drives the progress bar; when it expires, one bike lookup picks the failure dialog.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.UnlockFailedWhenTempParkingDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.layout.AbsUnlockBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockBtBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockQrBikeLayout;
import com.renladex.bike.util.LocalFilePlayer;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class UnlockBikeActivity extends BaseActivity {
    private static final int MAX_WAITING_SECONDS = 120;
    /**
     * Intent extra key for the go-on-riding flag. When true, unlock errors open the
     * continue-riding dialog with retry and fault report, the Bluetooth success sound is skipped,
     * and the Bluetooth timeout dialog gains a retry button.
     */
    private static final String INTENT_KEY_FOR_GO_ON_RIDING = "isForGoOnRiding";
    /**
     * Category item id sent as the single feedback item in processErrorReport.
     */
    private static final String FAILURE_CATEGORY_ITEM_ID = "27";

    /**
     * Carries the self-rescheduling polling runnable; removeCallbacksAndMessages(null) on it is
     * how the loop is stopped on success, on countdown end and on destroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only when the intent bike's kind is 2. It selects UnlockBtBikeLayout, the Bluetooth
     * network-failure dialog, the bottom ad request and the success sound.
     */
    private boolean mIsBluetoothLayout;
    private AbsUnlockBikeLayout mUnlockBikeLayout;
    private FrameLayout mFrameLayout;
    @Deprecated
    private String mBikeCode;
    @NonNull
    private Bike mBikeViaIntent;
    /**
     * Reset to null before each request and set only when the command succeeds before any push. A
     * push that arrives first leaves it null when displayUnlockSuccess passes it to the layout.
     */
    private BikeCommandResponse bikeCommandResponse;
    private CountDownTimer mCountDownTimer;
    private Subscription pollSubscription;
    /**
     * Filled asynchronously by requestBottomAds. It stays null when the ad request fails or no
     * group has the expected position.
     */
    private Ads mBottomAd;
    private boolean successViaPush;
    private boolean successViaPoll;
    private boolean isForGoOnRiding;

    @Deprecated
    public static void launchFrom(final Context context, final String bikeCode) {
        launchFrom(context, bikeCode, null, false);
    }

    public static void launchFrom(final Context context, @NonNull final Bike bike) {
        launchFrom(context, bike.code, bike, false);
    }

    public static void launchFrom(final Context context, @NonNull final Bike bike, final boolean isForGoOnRiding){
        launchFrom(context, bike.code, bike, isForGoOnRiding);
    }

    /**
     * Starts the activity only for a signed-in user with a non-empty login mobile; otherwise it
     * opens sign-in and returns without launching. The code and the bike travel as separate
     * extras.
     */
    private static void launchFrom(final Context context, final String bikeCode, final Bike bike, final boolean isForGoOnRiding) {
        final String mobile = LoginLibrary.getInstance().getUserLoginMobile();
        if (TextUtils.isEmpty(mobile) || !LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        Intent intent = new Intent(context, UnlockBikeActivity.class);
        intent.putExtra("bike_code", bikeCode);
        intent.putExtra("parcelable_bike", bike);
        intent.putExtra(INTENT_KEY_FOR_GO_ON_RIDING, isForGoOnRiding);
        context.startActivity(intent);
    }

    /**
     * Order matters: EventBus is registered before the request, so a push is not missed. The
     * layout must exist before checkBikeOrdered, because requestUnlockBike starts its animation.
     * The Bluetooth code display and the ad request follow the request.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        mFrameLayout = new FrameLayout(getContext());
        setContentView(mFrameLayout);

        retreiveIntentData();
        // retreiveIntentData has already called finish; skipping the rest avoids dereferencing the
        // null bike. onDestroy still unregisters from EventBus.
        if (mBikeViaIntent == null) {
            // Activity is already finishing; nothing to unlock
            return;
        }
        initLayout();
        checkBikeOrdered(mBikeViaIntent, mBikeCode);
        if (mIsBluetoothLayout) {
            mUnlockBikeLayout.displayBikeCode(mBikeCode, mBikeViaIntent.isRewardingBike());
            requestBottomAds();
        }
    }

    private void initLayout() {
        // Kind 2 means the Bluetooth layout; every other kind gets the QR layout.
        mIsBluetoothLayout = mBikeViaIntent != null && 2 == mBikeViaIntent.kind;
        mUnlockBikeLayout = mIsBluetoothLayout ? new UnlockBtBikeLayout(getContext()) : new UnlockQrBikeLayout(getContext());
        mFrameLayout.addView(mUnlockBikeLayout);
    }

    @Override
    protected void onDestroy() {
        // Tears down every asynchronous piece the activity owns: the polling runnable, the
        // countdown, the in-flight poll chain, then the EventBus registration.
        mHandler.removeCallbacksAndMessages(null);
        stopTimer();
        unsubscribePolling();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Back is swallowed for the whole screen lifetime; the user leaves only through dialog buttons
     * that finish or open MainActivity.
     */
    @Override
    public void onBackPressed() {
        // 开锁过程中不能点大部或返回建
    }

    /**
     * Push path. Only a Confirmed status acts; other statuses are logged and ignored. The order id
     * is not compared with anything. Setting successViaPush also makes a later command response or
     * error return early, so no countdown or polling starts.
     */
    public void onEvent(OrderPushEvent event) {
        OrderPush.Data data = event.getOrderPushData();
        DebugLog.v("order id: " + data.id);
        if (OrderStatus.Confirmed.equals(data.status)) {
            successViaPush = true;
            if (!successViaPoll) {
                cleanUpWhenSuccess();
                displayUnlockSuccess();
                goOnRidingUnlockSuccess();
            }
        }
    }

    /**
     * A missing parcelable bike shows a toast and finishes; the bike code extra is read only when
     * the bike exists.
     */
    private void retreiveIntentData() {
        mBikeViaIntent = getIntent().getParcelableExtra("parcelable_bike");
        isForGoOnRiding = getIntent().getBooleanExtra(INTENT_KEY_FOR_GO_ON_RIDING, false);

        if (mBikeViaIntent == null) {
            ToastUtil.showToast("数据错误");
            finish();
        } else {
            // 此区域应该是已经过时的代码
            mBikeCode = getIntent().getStringExtra("bike_code");
        }

    }

    /**
     * Also the retry entry point from the go-on-riding dialogs. An empty code shows a dialog that
     * finishes. If a current order is Confirmed, is not single-bike and its bikeCode differs, it
     * blocks with a dialog: an order on "A" versus intent bike "B" stops here, while the same code
     * "A" proceeds. Otherwise it looks up the rental billing rules and sends their code, or ""
     * when none exist.
     */
    private void checkBikeOrdered(@NonNull Bike bike, @Deprecated final String bikeCode) {
        if (TextUtils.isEmpty(bike.code)) {
            DebugLog.w("bikeCode cannot be empty");
            DialogUtil.showDialogOk(getContext(), getString(R.string.dialog_title_invalid_bike_code), getString(R.string.P0_4_D2_3), false, v -> finish());
            return;
        }

        final Order.Item order = BikeManager.getInstance().getCurOrder();
        DebugLog.d(order != null ? order.toString() : "Order is null.");
        if (order != null && OrderStatus.Confirmed.equals(order.status) && !BikeManager.orderIsSingleBike(order) && !order.bikeCode.equals(bike.code)) {
            DialogUtil.showDialogOk(getContext(), getString(R.string.P1_2_D5_1), getString(R.string.P0_4_D2_3), false, v -> finish());
        } else {
            String billingCode = "";
            if (BikeManager.getInstance().getCurRentalBillingRules(bike) != null) {
                billingCode = BikeManager.getInstance().getCurRentalBillingRules(bike).code;
            }
            requestUnlockBike(bike, bike.code, billingCode);
        }
    }

    /**
     * Clears the previous response so a retry never reuses stale data. It builds an Unlock command
     * with the bike and billing codes; kind 2 bikes also set isForced. The login mobile is passed
     * through StringUtils.getLastSubString with 4, and that result is uploaded instead of the full
     * number.
     */
    private void requestUnlockBike(final @NonNull Bike bike, @Deprecated final String bikeCode, final String billingCode) {
        startBikeAnimation();
        bikeCommandResponse = null;
        final BikeCommand.Builder commandBuilder = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock).bikeCode(bike.code).billingCode(billingCode);
        if (2 == bike.kind) {
            commandBuilder.isForced(true);
        }

        final String uploadMobile = StringUtils.getLastSubString(LoginLibrary.getInstance().getUserLoginMobile(), 4);
        // On success, unless the push already won, it stores the response, starts the countdown
        // with the server's countDown seconds, then schedules polling.
        ApiClient.requestPostBikeCommand(commandBuilder.build(), uploadMobile).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(final BikeCommandResponse response) {
                DebugLog.i("bike command response");
                if (successViaPush) {
                    DebugLog.i("unlock succeed from push");
                    return;
                } else {
                    bikeCommandResponse = response;
                    waitForPushMessage(response.data.countDown);
                    startPolling();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                if (successViaPush) {
                    DebugLog.i("unlock succeed from push");
                    return;
                } else {
                    // The error branch stops the animation, then checks go-on-riding first so that
                    // flag overrides every error type.
                    stopBikeAnimation();
                    if (isForGoOnRiding) {
                        goOnRidingUnlockFailed();
                    } else if (throwable instanceof ClientThrowable) {
                        // 网络连接超时
                        if (mIsBluetoothLayout) {
                            showBtNetworkFailureDialog();
                        } else {
                            showQrNetworkFailureDialog();
                        }
                    } else if (throwable instanceof ServiceThrowable) {
                        final int statusCode = ((ServiceThrowable) throwable).getCode();
                        final String message = throwable.getMessage();
                        // Status 477 shows the server message in the unlock-failure dialog. Every
                        // other service code gets a non-cancelable dialog, with up to 10 message
                        // lines, whose OK finishes unless the switch below replaces it.
                        if (statusCode == 477) {
                            // 弹窗提示
                            showUnlockQrFailureDialog(message);
                        } else {
                            CommonDialog.Params.Builder builder = new CommonDialog.Params.Builder(getContext()).setCancelable(false);
                            builder.setMessage(message).setMaxMessageLines(10);
                            builder.setOkButton(R.string.P0_4_D2_3, v -> finish());
                            switch (statusCode) {
                                case 480: {
                                    // For 480 only the cancel button finishes; the replaced OK
                                    // button just shows a still-developing toast.
                                    builder.setCancelButton(R.string.P0_4_D2_3, v -> finish()).setOkButton(R.string.P1_2_D3_3, (view) -> ToastUtil.showToast(R.string.debug_toast_still_developing));
                                    break;
                                }
                                case 481: {
                                    builder.setTitle(R.string.P1_2_D7_1);
                                    break;
                                }
                            }
                            CommonDialog.show(getContext(), builder.build());
                        }
                    } else {
                        // Any throwable that is neither client nor service falls back to the
                        // generic failure message.
                        showUnlockQrFailureDialog(getString(R.string.unlock_failure_message));
                    }

                }
            }
        });
    }

    /**
     * The first check runs 10 s after the command succeeds, and the runnable reposts itself every
     * 10 s. Each tick unsubscribes the previous chain, so at most one chain stays subscribed. The
     * chain needs four conditions in turn: an ongoing order id above 0, that order's first item
     * Confirmed with code equal to mBikeCode, the bike found, and the bike not locked. Any failed
     * filter or error ends that tick silently, and the next tick tries again.
     */
    private void startPolling() {
        final long period = TimeUnit.SECONDS.toMillis(10L);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unsubscribePolling();
                final LocationInfo curCityInfo = MainApplication.getApplication().getServiceCityInfo();
                // With no service city info the user-info call gets an empty city code.
                final String cityCode = curCityInfo == null ? "" : curCityInfo.getCityCode();

                pollSubscription = ApiClient
                        .getUserInfo(cityCode)
                        .filter(userInfoResponse -> userInfoResponse.data.ongoingOrderId > 0)
                        .flatMap(userInfoResponse -> {
                            final com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
                            order.orderId = String.valueOf(userInfoResponse.data.ongoingOrderId);
                            // The activity's toString is passed as the first argument, the same
                            // string cancelUnlockRequest hands to the request queue's cancelAll.
                            return ApiClient.requestGetOrder(getContext().toString(), order);
                        }).filter(getOrderResponse ->
                                {
                                    final Order.Item orderItem = ListUtil.getFirst(getOrderResponse.data.items);
                                    return orderItem != null && OrderStatus.Confirmed.equals(orderItem.status) && mBikeCode.equals(orderItem.bikeCode);
                                })
                        .flatMap(getOrderResponse -> {
                            final com.renladex.bike.model.request.Bike bikeReq = new com.renladex.bike.model.request.Bike();
                            bikeReq.bikeCode = mBikeCode;
                            return ApiClient.requestGetBikes(getContext().toString(), bikeReq);
                        }).filter(getBikesResponse -> {
                            final Bike bike = ListUtil.getFirst(getBikesResponse.data.items);
                            return bike != null && !bike.isLocked;
                        }).subscribe(new Subscriber<GetBikesResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(final Throwable e) {

                            }

                            @Override
                            public void onNext(final GetBikesResponse getBikesResponse) {
                                final Bike bike = ListUtil.getFirst(getBikesResponse.data.items);
                                // The flag is set before the push check. Only this path starts
                                // track upload, with the bike id parsed to a long, falling back to
                                // 0 when the id does not parse.
                                successViaPoll = true;
                                if (!successViaPush) {
                                    cleanUpWhenSuccess();
                                    displayUnlockSuccess();
                                    goOnRidingUnlockSuccess();
                                    AMapLocationService.startUploadTrack(MainApplication.getApplication(), NumericUtil.parseLongFromString(bike.id, 0L));
                                }
                            }
                        });
                // Reposts after subscribing. Removing handler callbacks stops future ticks, but
                // only unsubscribePolling drops a chain already in flight.
                mHandler.postDelayed(this, period);
            }
        }, period);
    }

    /**
     * countDown is in seconds and the tick interval is 1/100 of the total, so the bar advances
     * about one percent per tick. For example, 60 gives 60000 ms with a tick every 600 ms. A
     * countDown of 0 makes Android's CountDownTimer call onFinish at once, going straight to the
     * final bike lookup.
     */
    private void waitForPushMessage(/* seconds */int countDown) {
        final long maxWaitingTime = countDown * 1000;
        mCountDownTimer = new CountDownTimer(maxWaitingTime, maxWaitingTime / 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                final long progress = maxWaitingTime - millisUntilFinished;
                // Float division keeps the fraction. For example, 45000 ms left of 60000 gives a
                // progress of 15000 and prints 25%.
                final int percentage = (int) (progress / (float) maxWaitingTime * 100);
                DebugLog.v("Waiting for unlock result: " + percentage + "%.");
                mUnlockBikeLayout.setProgress(percentage);
            }

            @Override
            public void onFinish() {
                DebugLog.d("倒计时结束.");
                unsubscribePolling();
                mHandler.removeCallbacksAndMessages(null);

                final com.renladex.bike.model.request.Bike bikeReq = new com.renladex.bike.model.request.Bike();
                bikeReq.bikeCode = mBikeCode;
                ApiClient.requestGetBikes(getContext().toString(), bikeReq)
                        .subscribe(new Action1<GetBikesResponse>() {
                            @Override
                            public void call(final GetBikesResponse getBikesResponse) {
                                stopBikeAnimation();
                                final Bike bike = ListUtil.getFirst(getBikesResponse.data.items);
                                if (bike != null && bike.isLocked) { // 自行车还是锁定状态，开锁失败
                                    if (2 == bike.kind) {
                                        if (bike.isFaulty) {
                                            showUnlockBtFailureDialog();
                                        } else {
                                            showUnlockBtTimeoutDialog();
                                        }
                                    } else {
                                        if (bike.isNewLockStatus) {
                                            showUnlockQrFailureDialog(getString(R.string.unlock_failure_message));
                                        } else {
                                            showUnlockQrTimeoutDialog();
                                        }
                                    }
                                } else {
                                    // Reached when the lookup returns no bike, or a bike that is
                                    // no longer locked.
                                    showQrNetworkFailureDialog();
                                }
                            }
                        }, new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(final Throwable throwable) {
                                stopBikeAnimation();
                                // Same precedence as the command error: go-on-riding first, then
                                // client errors by layout; anything else goes to ErrorCodeAction's
                                // default handling.
                                if (isForGoOnRiding) {
                                    goOnRidingUnlockFailed();
                                } else if (throwable instanceof ClientThrowable) {
                                    if (mIsBluetoothLayout) {
                                        showBtNetworkFailureDialog();
                                    } else {
                                        showQrNetworkFailureDialog();
                                    }
                                } else {
                                    super.call(throwable);
                                }

                            }
                        });
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Does nothing when no poll has started yet or the chain is already unsubscribed, so every
     * cleanup path can call it.
     */
    private void unsubscribePolling() {
        if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Cancels every queued request tagged with the activity's toString, which covers the requests
     * polling and the timeout lookup issue.
     */
    private void cancelUnlockRequest() {
        SDKApiClient.getInstance().getmRequestQueue().cancelAll(getContext().toString());
    }

    private void startBikeAnimation() {
        mUnlockBikeLayout.startBikeAnimation();
    }

    private void stopBikeAnimation() {
        mUnlockBikeLayout.stopBikeAnimation();
    }

    /**
     * Nulling the field makes repeated calls from success and from onDestroy no-ops.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Shared by both success paths. It stops the animation, timer, poll chain, polling loop and
     * pending tagged requests, so no timeout dialog can follow a success. It then records the
     * bike's franchisee as the ongoing one.
     */
    private void cleanUpWhenSuccess() {
        // 停止动画，停止定时器
        stopBikeAnimation();
        stopTimer();
        unsubscribePolling();
        mHandler.removeCallbacksAndMessages(null);
        cancelUnlockRequest();
        if (mBikeViaIntent != null) {
            FranchiseeManager.getInstance().setOnGoingFranchiseeId(mBikeViaIntent.franchiseeId);
        }
    }

    private void displayUnlockSuccess() {
        // bikeCommandResponse is null here if the push arrived before the command response, and
        // mBottomAd is null if ads failed or have not arrived yet.
        mUnlockBikeLayout.displayUnlockSuccess(bikeCommandResponse, mBikeViaIntent.isRewardingBike());
        mUnlockBikeLayout.displayBottomAd(mBottomAd);
        // The sound and the rewarding refresh apply only to the Bluetooth layout; go-on-riding
        // unlocks stay silent.
        if (mIsBluetoothLayout) {
            if(!isForGoOnRiding) {
                LocalFilePlayer.getIns().playAssets("unlock_success.mp3");
            }
            if (mBikeViaIntent.isRewardingBike()) {
                BikeManager.getInstance().refreshCurRewarding(mBikeViaIntent.rewardingRidingId);
            }
        }
    }

    /**
     * Runs on every success path regardless of isForGoOnRiding. It clears the temp-parking flag
     * for the bike whenever its id is non-empty.
     */
    private void goOnRidingUnlockSuccess() {
        final String bikeId = mBikeViaIntent.id;
        if (!TextUtils.isEmpty(bikeId)) {
            BikeManager.getInstance().setBikeTempParking(mBikeViaIntent.id, false);
        }
    }

    /**
     * Close finishes the activity and cancel opens the fault report. OK reruns checkBikeOrdered,
     * which repeats the order check and sends a fresh unlock command.
     */
    private void goOnRidingUnlockFailed() {
        final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setShowClose(true)
                .setCloseClickListener(view -> finish())
                .setTitle(R.string.go_on_riding_unlock_failed)
                .setMessage(R.string.go_on_riding_unlock_failed_tip)
                .setCancelButton(R.string.P1_11_D1_3, view -> processErrorReport())
                .setOkButton(R.string.try_again, view -> checkBikeOrdered(mBikeViaIntent, mBikeCode)).build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * The commit button shows loading and sends one feedback item with the fixed category id and
     * the bike code. On success it finishes, toasts and opens the finish screen for the current
     * order if one exists; on failure it toasts and finishes. Either way the activity ends.
     */
    private void processErrorReport() {
        final UnlockFailedWhenTempParkingDialog.Params params = UnlockFailedWhenTempParkingDialog.paramsBuilder(getContext())
                .setCancelable(false)
                .setCloseListener(view -> finish())
                .setCommitButton(R.string.btn_report_error_finish_riding, view -> {
                    showLoadingDialog(UnlockBikeActivity.this);
                    List<FeedbakRequest.FeedBackRequestItem> feedBackRequestModelList = new ArrayList<>();
                    FeedbakRequest.FeedBackRequestItem feedBackRequestModel = new FeedbakRequest.FeedBackRequestItem();
                    feedBackRequestModel.categoryItemId = FAILURE_CATEGORY_ITEM_ID;
                    feedBackRequestModel.bikeCode = mBikeViaIntent.code;
                    feedBackRequestModelList.add(feedBackRequestModel);
                    // The array is sized to the list, so toArray fills it in place.
                    FeedbakRequest.FeedBackRequestItem[] items = new FeedbakRequest.FeedBackRequestItem[feedBackRequestModelList.size()];
                    final FeedbakRequest feedbakRequest = FeedbakRequest.instance(feedBackRequestModelList.toArray(items));
                    ApiClient.feedback(getContext().toString(), feedbakRequest).subscribe(new Action1<ResponseModel>() {
                        @Override
                        public void call(final ResponseModel responseModel) {
                            dismisLoading();
                            finish();
                            ToastUtil.showToast(R.string.report_error_finish_riding_succeed);
                            if (BikeManager.getInstance().getCurOrder() != null) {
                                BikeFinishActivity.launchForm(getContext(), String.valueOf(BikeManager.getInstance().getCurOrder().id), BikeManager.getInstance().getCurOrder().rewardingRidingId);
                            }
                        }
                    }, new ErrorCodeAction(getContext()) {
                        @Override
                        public void call(final Throwable throwable) {
                            UnlockBikeActivity.this.dismisLoading();
                            ToastUtil.showToast(R.string.report_error_finish_riding_fail);
                            UnlockBikeActivity.this.finish();
                        }
                    });

                }).build();

        UnlockFailedWhenTempParkingDialog.show(getContext(), params);
    }

    /**
     * Used for QR bikes on network errors and when the timeout lookup finds no locked bike. Its
     * only button opens MainActivity rather than calling finish.
     */
    private void showQrNetworkFailureDialog() {
        final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.unlock_time_out)
                .setMessage(R.string.please_check_bike)
                .setOkButton(R.string.return_to_home, view -> MainActivity.launchFrom(getContext())).build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * Bluetooth variant: its only button finishes the activity.
     */
    private void showBtNetworkFailureDialog() {
        final CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.unlock_time_out)
                .setMessage("请确认您的网络处于连接状态。")
                .setOkButton(R.string.i_konw, (view) -> finish()).build();
        CommonDialog.show(this, params);
    }

    private void showUnlockQrTimeoutDialog() {
        final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.unlock_time_out_long_waiting)
                .setMessage(R.string.please_check_bike_long_waiting)
                .setOkButton(R.string.P0_4_D2_3, view -> finish()).build();

        CommonDialog.show(getContext(), params);
    }

    /**
     * Only go-on-riding unlocks get a retry button that reruns checkBikeOrdered; otherwise the
     * single button opens MainActivity.
     */
    private void showUnlockBtTimeoutDialog() {
        final CommonDialog.Params.Builder builder = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle("开锁超时了")
                .setMessage("请尝试重新开锁。");
        if(isForGoOnRiding) {
            builder.setCancelButton(R.string.return_to_home, view -> MainActivity.launchFrom(getContext()))
                    .setOkButton(R.string.re_unlock, view -> checkBikeOrdered(mBikeViaIntent, mBikeCode));
        } else {
            builder.setOkButton(R.string.return_to_home, view -> MainActivity.launchFrom(getContext()));
        }
        final CommonDialog.Params params = builder.build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * The cancel button opens MainActivity, and the button labelled re_unlock calls finish without
     * sending a new request.
     */
    private void showUnlockQrFailureDialog(final String message) {
        final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.unlock_failure)
                .setMessage(message)
                .setCancelButton(R.string.return_to_home, view -> MainActivity.launchFrom(getContext()))
                .setOkButton(R.string.re_unlock, view -> finish()).build();

        CommonDialog.show(getContext(), params);
    }

    /**
     * The customer-service variant appears only when the current order is Confirmed and not
     * single-bike. Its message is formatted with the phone number from app settings, and its OK
     * finishes before dialing. Otherwise a plain dialog finishes on OK.
     */
    private void showUnlockBtFailureDialog() {
        final Order.Item order = BikeManager.getInstance().getCurOrder();
        final boolean showCallCustomerService = order != null && !BikeManager.orderIsSingleBike(order) && OrderStatus.Confirmed.equals(order.status);
        final CommonDialog.Params params;
        if (showCallCustomerService) {
            params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.dialog_title_lock_error)
                    .setMessage(getString(R.string.dialog_message_lock_error_format, AppSettings.getInstance().getAppSettings().tel))
                    .setCancelButton(R.string.return_home, view -> MainActivity.launchFrom(getContext()))
                    .setOkButton(R.string.call_customer_service, view -> {
                        finish();
                        Util.callServiceTel(getContext());
                    }).build();
        } else {
            params = new CommonDialog.Params.Builder(getContext())
                    .setCancelable(false)
                    .setTitle("开锁失败了")
                    .setMessage("单车可能出现了故障，请尝试开锁其他单车。")
                    .setOkButton(R.string.i_konw, view -> finish()).build();
        }

        CommonDialog.show(getContext(), params);
    }

    /**
     * Requested only for the Bluetooth layout. onErrorResumeNext turns failures into an empty
     * stream, so onError is normally not reached. The first group whose position is
     * "UnlockSuccessBottomSuspend" ends the search, and its first ad is kept only when its list is
     * non-empty.
     */
    private void requestBottomAds() {
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(throwable -> Observable.empty()).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                DebugLog.w(e.getMessage());
            }

            @Override
            public void onNext(final AdGroupsResponse adGroupsResponse) {
                final AdGroupsResponse.Data data = adGroupsResponse.data;
                if (data == null || (data.items == null)) return;
                for (AdGroupsResponse.Data.AdGroup item : data.items) {
                    if ("UnlockSuccessBottomSuspend".equals(item.adPosition)) {
                        final List<Ads> adsList = item.ads;
                        if (!ListUtil.isEmpty(adsList)) {
                            mBottomAd = ListUtil.getFirst(adsList);
                        }
                        return;
                    }
                }
            }
        });
    }
}
