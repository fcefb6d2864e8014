/*
 * Drives the home-screen top panel while a ride is active, switching between a per-time view and a
 * package view that counts down. refresh() reads the current order, bike and reward data from
 * BikeManager. It then picks a sub-panel and starts one Rx timer that updates the display on the
 * main thread. Both timers share timeSubscribe, so starting one cancels the other, and reset()
 * stops it. Ending a package goes through modifyOrder (cancelDailyBike) or a Bluetooth lock
 * command (requestLockBluetooth). Their error codes lead to dialogs that can retry the same call
 * with isForced set.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RewardingBikeResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 骑行中的首页顶部面板
 * Home top panel shown while a bike is in use, for both time-billed and package orders.
 */
public class HomeTopBikeUsing extends LinearLayout {

    /**
     * Snapshot of the current order, set by refresh() and replaced by showHomeTopDailyUsing(); the
     * timers and the cancel request read from it.
     */
    private Order.Item order;
    private Bike bike;
    /**
     * Reward data from BikeManager; its description is shown only when its id matches the bike's
     * rewardingRidingId.
     */
    private RewardingBikeResponse.Data rewardingData;

    /**
     * Last non-empty marquee text from setMarquee(); refresh() falls back to it when there is no
     * matching reward description, and reset() clears it.
     */
    private String mMarquee;

    @BindView(R.id.batteryview)
    BatteryView batteryView;

    @BindView(R.id.singleusing)
    HomeTopSingleUsing homeTopSingleUsingBike;

    @BindView(R.id.dailyusing)
    HomeTopDailyUsing homeTopDailyUsing;

    @BindView(R.id.lable1)
    LabelEditTextView lable1;

    @BindView(R.id.lable2)
    LabelEditTextView lable2;

    @BindView(R.id.viewswitcher)
    FrameLayout viewSwitcher;

    @BindView(R.id.tv_bike_status)
    TextView tvBikeStatus; // 展示单车状态

    @BindView(R.id.tv_appeal)
    TextView tvAppeal;

    private HomeTopPopWindow homeTopPopWindow;

    /**
     * The single active timer subscription, shared by countSingleBikeTime and countDailyBikeTime;
     * each unsubscribes the previous one before storing its own.
     */
    Subscription timeSubscribe;
    private boolean stopCountTime;

    /**
     * Billing code copied from the order in refresh(); the per-time timer uses it each tick to
     * look up rules and price.
     */
    private String billingCode;

    /**
     * Activity instance taken once at construction; it is used as the host for dialogs, tab
     * selection and launching the finish screen.
     */
    private MainActivity activity;
    public CommonDialog bikeFinishDialog;
    /**
     * Kept so that a new expiry dialog first dismisses one still showing, leaving at most one
     * open.
     */
    private CommonDialog packageTimeBikeFinishDialog;

    public HomeTopBikeUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopBikeUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view and binds the fields; every bound view is non-null only
     * after ButterKnife.bind.
     */
    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).
                inflate(R.layout.layout_home_top_using_bike, this);
        ButterKnife.bind(this, this);
        // The finish button reads the order and bike from BikeManager at click time, not the
        // cached fields, and always sends an unforced lock first.
        homeTopDailyUsing.getFinishBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false);
            }
        });
    }

    /**
     * Sets up the per-time sub-panel: hides the package view and the first label, shows the bike
     * code, and starts the elapsed-time pricing timer.
     */
    private void showHomeTopSingleUsingBike() {
        homeTopSingleUsingBike.setVisibility(View.VISIBLE);
        homeTopDailyUsing.setVisibility(View.GONE);
        lable1.setVisibility(View.GONE);
        lable1.setLableText(getContext().getString(R.string.P1_0_4_S1_1));
        lable2.setLableText(getContext().getString(R.string.P2_3_S1_2));

        // A fixed label chosen by kind (2 versus any other) is the fallback; a non-empty bike.name
        // replaces it.
        String bikeName = bike.kind == 2 ? "电踏车" : "自行车";
        if (!TextUtils.isEmpty(bike.name)) {
            bikeName = bike.name;
        }

        // The status text takes the temp-parking wording when BikeManager reports this bike id as
        // temporarily parked.
        if (BikeManager.getInstance().isBikeTempParking(bike.id)) {
            tvBikeStatus.setText(getContext().getString(R.string.temp_parking_recharging, bikeName)); // 临时停车中
        } else {
            tvBikeStatus.setText(getContext().getString(R.string.single_bike_recharging, bikeName));
        }
        // Reads the code from BikeManager's current bike rather than the cached field.
        lable2.setText(BikeManager.getInstance().getCurBike().code);

        // Reward bikes hide the bike-code label.
        if (bike.isRewardingBike()) {
            lable2.setVisibility(GONE);
        } else {
            lable2.setVisibility(View.VISIBLE);
        }
        homeTopSingleUsingBike.refresh();

        // The per-time timer counts from the order's start time converted to milliseconds.
        countSingleBikeTime(TimeUtil.getMillis(order.startedAt));
    }

    /**
     * Entry point for redrawing: snapshots state from BikeManager, then routes by billing code:
     * per-time, package still running, or package already expired.
     */
    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        rewardingData = BikeManager.getInstance().getCurRewarding();

        // Runs 200 ms later, so it reads the fields as they stand then, including any mMarquee set
        // in the meantime.
        postDelayed(() -> {
            TextView tvMarquee = (TextView) findViewById(R.id.tv_use_bike_marquee);
            String content = "";
            if (!TextUtils.isEmpty(mMarquee)) {
                content = mMarquee;
            }
            // A reward description overrides the stored marquee only when the reward id equals the
            // bike's rewardingRidingId and the description is non-empty.
            if (rewardingData != null && bike != null && rewardingData.id == bike.rewardingRidingId) {
                if (!TextUtils.isEmpty(rewardingData.description)) {
                    content = rewardingData.description;
                }
            }
            if (TextUtils.isEmpty(content)) {
                tvMarquee.setVisibility(View.GONE);
            } else {
                tvMarquee.setVisibility(View.VISIBLE);
                // The text is repeated with padding so the selected TextView can scroll it
                // continuously.
                String showMarquee = autoAppendSpace(content);
                tvMarquee.setText(showMarquee);
                tvMarquee.setSelected(true);
            }
        }, 200);

        billingCode = order.billingCode;
        // Only kind 2 shows the battery view and the marquee line. For other kinds the marquee is
        // hidden here, but the delayed block may show it again.
        if (bike.kind == 2) {
            batteryView.setVisibility(VISIBLE);
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
            findViewById(R.id.tv_use_bike_marquee).setVisibility(VISIBLE);
        } else {
            batteryView.setVisibility(GONE);
            findViewById(R.id.tv_use_bike_marquee).setVisibility(GONE);
        }
        if (order != null) {
            // isSingleBike decides from the billing code. Every non-single code is treated as a
            // package with a countdown.
            if (BikeManager.getInstance().isSingleBike(billingCode)) {
                showHomeTopSingleUsingBike();
                lable1.setText(getContext().getString(R.string.P1_0_1_S5_6));
            } else {
                // A package whose countdown is already zero or below is switched over to per-time
                // billing instead of showing 00:00:00.
                if (order.countdown <= 0) {
                    retrunToSingleBike();
                } else {
                    showHomeTopDailyUsing(order);
                }
            }
        } else {
            reset();
        }
    }

    /**
     * Clears the stored marquee and stops whichever timer is running; the sub-panels are left as
     * they are.
     */
    public void reset() {
        mMarquee = null;
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
    }

    /**
     * Shows the package sub-panel for the given order, labels it with the current rental rule
     * name, and starts the countdown from order.countdown.
     */
    public void showHomeTopDailyUsing(Order.Item order) {
        this.order = order;
        homeTopSingleUsingBike.setVisibility(View.GONE);
        homeTopDailyUsing.setVisibility(View.VISIBLE);

        lable1.setVisibility(View.VISIBLE);
        lable1.setLableText(getContext().getString(R.string.P1_6_S1_5));
        // getCurRentalBillingRules() is dereferenced directly, so BikeManager must hold a rule set
        // when a package order is shown.
        lable1.setText(BikeManager.getInstance().getCurRentalBillingRules().name);
        lable2.setLableText(getContext().getString(R.string.P2_3_S1_2));
        lable2.setText(order.bikeCode);

        homeTopDailyUsing.refresh();

        // Locked bikes get wording filled from a string resource for the kind; unlocked bikes get
        // the fixed kind label used in the per-time panel.
        if (bike.isLocked()) {
            tvBikeStatus.setText(getContext().getString(R.string.packge_bike_locked, bike.kind == 2 ? getContext().getString(R.string.bluetooth_bike) : getContext().getString(R.string.scan_bike)));
        } else {
            tvBikeStatus.setText(getContext().getString(R.string.package_bike_unlock, bike.kind == 2 ? "电踏车" : "自行车"));
        }

        countDailyBikeTime(order.countdown);
    }

    /**
     * Forwards the pop window to both sub-panels. cancelDailyBike's success path and
     * retrunToSingleBike use it without a null check, so it must be set before either runs.
     */
    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
        homeTopSingleUsingBike.setHomeTopPopWindow(homeTopPopWindow);
        homeTopDailyUsing.setHomeTopPopWindow(homeTopPopWindow);
    }

    /**
     * Ends the package order by sending a Completed status through BikeManager.modifyOrder.
     * fromUser only changes how error 471 is handled; isForced is passed to the server as given.
     */
    public void cancelDailyBike(final boolean fromUser, boolean isForced) {
        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        order.billingCode = this.order.billingCode;
        order.id = "" + this.order.id;
        // The request object is a separate request model; only billing code, id as a string,
        // status and the forced flag are sent.
        order.status = OrderStatus.Completed;
        order.isForced = isForced;

        BikeManager.getInstance()
                .modifyOrder(order)
                .subscribe(new Action1<PutAndPostOrderResponse>() {
                    @Override
                    public void call(PutAndPostOrderResponse getOrderResponse) {
                        // On success BikeManager state is refreshed, the pop window is reset, and
                        // the finish screen opens with the returned order id and reward riding id.
                        MainActivity.getInstance().dismisLoading();
                        BikeManager.getInstance().refresh(null,null);
                        homeTopPopWindow.reset();
                        BikeFinishActivity.launchForm(activity, getOrderResponse.data.id + "", getOrderResponse.data.rewardingRidingId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MainActivity.getInstance().dismisLoading();
                        // Code 471 from the timer path (fromUser false) is silent and only marks
                        // the cached bike as unlocked. From a user action it shows the server
                        // message in a dialog instead.
                        if (throwable instanceof ServiceThrowable) {
                            ServiceThrowable bikeThrowable = (ServiceThrowable) throwable;
                            if (bikeThrowable.getCode() == 471 && !fromUser) {
                                bike.isLocked = false;
                                return;
                            } else if (bikeThrowable.getCode() == 471 && fromUser) {
                                DialogUtil.showDialogOk(activity, bikeThrowable.getMessage(), getResources().getString(R.string.P0_4_D2_3), true, null);
                                return;
                            } else if (bikeThrowable.getCode() == 4702) {
                                // Code 4702 opens a dialog whose confirm button calls this method
                                // again with fromUser and isForced both true.
                                showNotStopIegalLocation();
                                return;
                            }
                        }
                        // Any other failure, including non-service errors, ends in a toast with
                        // the throwable's message.
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }


    /**
     * Turns an expired package into a per-time ride on the client. It rewrites the current order's
     * start, creation time and billing code, appends a matching bill, then restarts the ride
     * display through the pop window.
     */
    private void retrunToSingleBike() {
        String billingCode;
        // Kind 1 maps to "Time30" and any other kind to "Time30B"; the chosen code drives both the
        // order and the new bill.
        if (bike.kind == 1) {
            billingCode = "Time30";
        } else {
            billingCode = "Time30B";
        }
        activity.selectTab(bike.kind, false, bike.franchiseeId);
        // Edits the object returned by getCurOrder() in place. The per-time ride is timed from the
        // package's willCompleteAt, so time after expiry counts as per-time use.
        Order.Item item = BikeManager.getInstance().getCurOrder();
        item.startedAt = order.willCompleteAt;
        item.createdAt = order.willCompleteAt;
        item.billingCode = billingCode;

        // The bill records whether the user holds a season ticket, which later zeroes its unit
        // price.
        Order.Bill bill = new Order.Bill();
        bill.billingCode = billingCode;
        bill.usedSeasonTicket = BikeManager.getInstance().isSeasonTickUser();
        bill.startedAt = item.startedAt;

        // Defaults of unitLength 1 and unitPrice 0 stay in place when no rule exists for the code.
        bill.unitLength = 1;
        bill.unitPrice = 0;
        // When a rule is found, unitLength comes from it, and unitPrice is taken from it only for
        // users without a season ticket.
        if (MainActivity.getInstance().getRentaBillingRuleByCode(billingCode) != null) {
            bill.unitLength = MainActivity.getInstance().getRentaBillingRuleByCode(billingCode).unitLength;
            bill.unitPrice = bill.usedSeasonTicket ? 0 : MainActivity.getInstance().getRentaBillingRuleByCode(billingCode).unitPrice;
        }

        BikeManager.getInstance().getCurOrder().bills.add(bill);

        // Control then passes to the pop window, which is expected to bring the panel back through
        // refresh on the per-time path.
        homeTopPopWindow.startBike();
    }

    /**
     * Package countdown: each tick shows the remaining seconds as hh:mm:ss. At zero it either
     * completes the order or warns the user, then stops itself.
     */
    private void countDailyBikeTime(double endTime) {
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
        // Values are delivered on the main thread because the callback touches views and dialogs.
        timeSubscribe = TimerObservable.createReverseSecObservable(endTime).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                int continueTime = integer;
                // Example: 3725 remaining seconds displays as 01:02:05.
                if (continueTime > 0) {
                    String hour = String.format("%02d", getHour(continueTime));
                    String min = String.format("%02d", getMin(continueTime));
                    String s = String.format("%02d", getSec(continueTime));
                    homeTopDailyUsing.timeView.setTime(hour, min, s);
                } else {
                    // From here on the package is over, and the display is pinned at zero.
                    homeTopDailyUsing.timeView.setTime("00", "00", "00");

                    final boolean fromuser = false; //showDialog action from user or not.

                    // A locked bike is completed automatically with isForced true and fromUser
                    // false, so a 471 reply only marks the bike unlocked without a dialog.
                    if (bike.isLocked) {
                        cancelDailyBike(fromuser, true); //bike is locked, finish order.
                    } else {
                        String title = getContext().getString(R.string.packgetime_has_finished);
                        // For an unlocked bike, any earlier expiry dialog is closed before a new
                        // one shows willCompleteAt formatted as MM-dd HH:mm.
                        if (packageTimeBikeFinishDialog != null && packageTimeBikeFinishDialog.isShowing()) {
                            packageTimeBikeFinishDialog.dismiss();
                        }
                        packageTimeBikeFinishDialog = DialogUtil
                                .showDialogOk(
                                        activity,
                                        String.format(title, TimeUtil.getFormattedTime(order.willCompleteAt, "MM-dd HH:mm")),
                                        getContext().getString(R.string.P1_0_1_D5_2),
                                        getResources().getString(R.string.P0_4_D2_3),
                                        true,
                                        null);
                        // User info is reloaded after the expiry notice is shown.
                        UserInfoRequester.refreshUserInfo();
                    }

                    // Unsubscribing inside the callback ensures the expiry handling runs once for
                    // this timer.
                    if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
                        timeSubscribe.unsubscribe();
                    }
                }
            }
        });
    }



    /**
     * Shown for error 4702; confirming retries the completion as a forced user action, and
     * cancelling does nothing.
     */
    private void showNotStopIegalLocation() {
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setTitle(R.string.dialog_title_error_code_4702)
                .setMessage(GoBikeHtml.fromHtml(getContext(), R.string.dialog_message_error_code_4702))
                .setOkButton(R.string.dialog_ok_error_code_4702, v -> cancelDailyBike(true, true))
                .setCancelButton(R.string.P1_1_S1_2, null)
                .build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * Per-time timer: the callback treats each value as seconds since startTime and redraws the
     * price line. sample() passes at most one value per two-second window.
     */
    private void countSingleBikeTime(long startTime) {
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
        // Any running timer, including a package countdown, is cancelled first so only one writes
        // to the panel.
        timeSubscribe = TimerObservable.createSurplusSecObservable(startTime)
                .sample(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The minute count rounds up and starts at 1: 59 s gives 1, 60 s gives 2.
                        int min = integer / 60 + 1;

                        int unitInterval = 0;
                        double unitPrice = 0;
                        double newPrice = 0;

                        // Still inside the season ticket's free duration: rules are looked up at
                        // zero used time, the running price stays 0, and the free flag is passed
                        // as true.
                        if (AppSettings.getInstance().getAppSettings().seasonTicketFreeDuration - integer > 0 && MainApplication.getApplication().getUserInfo().hasSeasonTicket()) {
                            final int usedTime = 0;

                            RentalBillingRules.BillRuleItem billRuleItem = BikeManager.getInstance().getCurBillRules(billingCode, usedTime);
                            unitInterval = billRuleItem.unitInterval;
                            unitPrice = billRuleItem.unitPrice;
                            homeTopSingleUsingBike.setDriveMessage(NumericUtil.doubleRemovedTrailZero(unitPrice), min + "", NumericUtil.doubleRemovedTrailZero(newPrice), unitInterval, true);
                        } else {
                            // After the free period, used time excludes it. Example: free duration
                            // 1800 and 2000 s elapsed give 200 s billed. Users without a ticket
                            // are billed for all elapsed seconds.
                            int usedTime = MainApplication.getApplication().getUserInfo().hasSeasonTicket() ?
                                    (int) (integer - AppSettings.getInstance().getAppSettings().seasonTicketFreeDuration) : integer;
                            RentalBillingRules.BillRuleItem billRuleItem = BikeManager.getInstance().getCurBillRules(billingCode, usedTime);
                            unitInterval = billRuleItem.unitInterval;
                            unitPrice = billRuleItem.unitPrice;
                            // The running price comes from BikeManager for the billed seconds
                            // under the current billing code.
                            newPrice = BikeManager.getInstance().calculateOrderPrice(usedTime, billingCode);
                            homeTopSingleUsingBike.setDriveMessage(NumericUtil.doubleRemovedTrailZero(unitPrice), min + "", NumericUtil.doubleRemovedTrailZero(newPrice), unitInterval, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * getHour, getMin and getSec split a second count for the countdown: 3725 gives 1, 2 and 5.
     */
    private int getHour(int sec) {
        return sec / 3600;
    }

    private int getMin(int sec) {
        return (sec % 3600) / 60;
    }

    private int getSec(int sec) {
        return (sec % 3600) % 60;
    }

    private String getString(int res) {
        return getContext().getString(res);
    }

    /**
     * Sends a Bluetooth lock command that also finishes the order; forced is passed through and
     * set to true only by the 4701 dialog's cancel button.
     */
    private void requestLockBluetooth(final Order.Item order, final Bike bike, boolean forced) {
        // Only a Confirmed order with a non-null, unlocked kind 2 bike proceeds; anything else is
        // logged and ignored.
        if (order == null || !OrderStatus.Confirmed.equals(order.status) || bike == null || bike.isLocked() || !(2 == bike.kind)) {
            DebugLog.w("【找停车位-锁车】: 订单或单车状态有误.");
            return;
        }
        MainActivity.getInstance().showLoadingDialog(getContext());
        // The original button label is captured so both outcomes can restore it after the
        // processing text.
        final CharSequence normalText = homeTopDailyUsing.getFinishBtn().getText();
        homeTopDailyUsing.getFinishBtn().setEnabled(false);
        homeTopDailyUsing.getFinishBtn().setText(getString(R.string.bike_stations_lock_button_processing));
        // The command carries the bike id and code, the order's billing code, the forced flag and
        // finishOrder set to true.
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.billingCode)
                .isForced(forced)
                .finishOrder(true).build();
        ApiClient.requestPostBikeCommand(bikeCommand)
                .subscribe(new Action1<BikeCommandResponse>() {
                    @Override
                    public void call(BikeCommandResponse bikeCommandResponse) {
                        // On success the finish button is hidden but re-enabled with its label
                        // restored, ready if it becomes visible again.
                        MainActivity.getInstance().dismisLoading();
                        homeTopDailyUsing.getFinishBtn().setVisibility(View.INVISIBLE);
                        homeTopDailyUsing.getFinishBtn().setEnabled(true);
                        homeTopDailyUsing.getFinishBtn().setText(normalText);
                        ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MainActivity.getInstance().dismisLoading();
                        homeTopDailyUsing.getFinishBtn().setEnabled(true);
                        homeTopDailyUsing.getFinishBtn().setText(normalText);
                        // A client-side failure shows a non-cancelable timeout dialog with no
                        // retry.
                        if (throwable instanceof ClientThrowable) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.unlock_time_out))
                                    .setMessage(getString(R.string.dialog_message_time_out_no_network))
                                    .setOkButton(getString(R.string.P0_4_D2_3), null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else if (throwable instanceof ServiceThrowable
                                && 4701 == ((ServiceThrowable) throwable).getCode()) {
                            // Error 4701 offers two retries: the cancel-side button retries with
                            // forced true, and the confirm-side button retries unforced.
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setShowClose(true)
                                    .setTitle(getString(R.string.dialog_title_error_code_4701))
                                    .setMessage(throwable.getMessage())
                                    .setCancelButton(R.string.dialog_cancel_error_code_4701, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestLockBluetooth(order, bike, true);
                                        }
                                    })
                                    .setOkButton(getString(R.string.dialog_ok_error_code_4701), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When Wi-Fi is already on, the unforced retry runs
                                            // straight away after a toast.
                                            if (NetworkUtil.isWifiEnabled(getContext())) { //wifi已打开
                                                ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                requestLockBluetooth(order, bike, false);
                                            } else {
                                                // Otherwise a help dialog is shown first, and its
                                                // button triggers the unforced retry.
                                                HelpLockBtAfterOpenWifiDialogFragment.showDialog(activity.getSupportFragmentManager(),
                                                        R.drawable.dialog_help_lock_bt_after_open_wifi,
                                                        getString(R.string.wifi_already_enabled_lock_bt),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                //{now Wifi enable} 帮助用户锁车
                                                                requestLockBluetooth(order, bike, false);
                                                            }
                                                        });
                                            }
                                        }
                                    }).build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            // All other errors are shown as a toast with the throwable's message.
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * This setter and the three methods after it forward to the per-time sub-panel only, and skip
     * the call when that view is not bound.
     */
    public void setOnTroubleClickListener(View.OnClickListener l) {
        if (homeTopSingleUsingBike != null) {
            homeTopSingleUsingBike.setOnClickTroubleTip(l);
        }
    }

    public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener l) {
        if (homeTopSingleUsingBike != null) {
            homeTopSingleUsingBike.setOnReportFailureListener(l);
        }
    }

    public void setOnShowCountDownListener(HomeTopSingleUsing.OnShowCountDownListener l) {
        if (homeTopSingleUsingBike != null) {
            homeTopSingleUsingBike.setOnShowCountDownListener(l);
        }
    }

    public void endReportCountDown() {
        if (homeTopSingleUsingBike != null) {
            homeTopSingleUsingBike.endLimitCountDown();
        }
    }

    /**
     * Stores a new marquee and shows it; an empty value only hides the view and keeps the stored
     * text.
     */
    public void setMarquee(String marquee) {
        TextView tvMarquee = (TextView) findViewById(R.id.tv_use_bike_marquee);
        if (TextUtils.isEmpty(marquee)) {
            tvMarquee.setVisibility(View.GONE);
        } else {
            // The text is rewritten only when an earlier value exists and differs. On the first
            // call the view is not rewritten here, and refresh()'s delayed block later fills it
            // from mMarquee.
            if (mMarquee != null && !marquee.equals(mMarquee)) {
                String showMarquee = autoAppendSpace(marquee);
                tvMarquee.setText(showMarquee);
            }
            tvMarquee.setVisibility(View.VISIBLE);
            tvMarquee.setSelected(true);
            mMarquee = marquee;
        }
    }


    /**
     * Adds a run of full-width spaces after the text and repeats the result three times; empty
     * input is returned unchanged.
     */
    private String autoAppendSpace(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            StringBuilder builder = new StringBuilder();
            builder.append(origin).append("　　　　　　　　");
            String result = builder.toString();
            StringBuilder builder11 = new StringBuilder();
            // Example: "Hi" becomes "Hi" plus eight full-width spaces, repeated three times.
            for (int i = 0; i < 3; i++) {
                builder11.append(result);
            }
            origin = builder11.toString();
        }
        return origin;
    }
}
