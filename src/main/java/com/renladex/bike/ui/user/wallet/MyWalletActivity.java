/*
 * Shows the wallet screen: the Liandou balance, the remaining season ticket time, the ride ticket
 * count, the cash red packet amount and the deposit state. It also wires each row to the screen it
 * opens. onCreate fills the fixed texts, draws the cached UserInfo once and then asks
 * UserInfoRequester for a refresh. onEvent redraws from the UserInfo each update event carries.
 * Every redraw goes through refreshUserInfoDisplay: reset sets the default recharge handler and
 * hides the deposit views, then the balance rows are drawn, and setDepositState picks which
 * deposit views show and what a deposit row tap does.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.enums.EnmDepositState;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MyRedPacketActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.UserUtils;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.concurrent.TimeUnit;

/**
 * Every click handler here is an RxView click stream with throttleFirst(800 ms), so only the first
 * tap in each 800 ms window gets through and a quick double tap opens one screen or dialog.
 */
public class MyWalletActivity extends UserInfoBaseActivity {

    @BindView(R.id.liandou_amount)
    TextView tvLiandouAmount;// 联豆金额
    @BindView(R.id.btn_liandou_recharge)
    TextView btnLiandouRecharge;// 联豆充值按钮
    @BindView(R.id.rlSeasonTicket)
    RelativeLayout rlSeasonTicket;//有效期内季卡
    @BindView(R.id.tvSeasonTicket)
    TextView tvSeasonTicket;//有效期内季卡剩余时间
    @BindView(R.id.rlRideTicket)
    RelativeLayout rlRideTicket;// 骑行券
    @BindView(R.id.tvRideTicket)
    TextView tvRideTicket;// 可使用骑行券数量
    @BindView(R.id.rlRedPacket)
    RelativeLayout rlRedPacket;// 现金红包
    @BindView(R.id.tvRedPacket)
    TextView tvRedPacket;// 现金币数量

    @BindView(R.id.rlDeposit)
    RelativeLayout rlDeposit;// 押金
    @BindView(R.id.tvUnPaid)
    TextView tvUnPaid;//未支付金额
    @BindView(R.id.tvPaid)
    TextView tvPaid;//已支付金额
    @BindView(R.id.tvDepositFree)
    TextView tvDepositFree;//减免押金
    @BindView(R.id.tvDepositState)
    TextView tvDepositState;//押金状态
    @BindView(R.id.tvGoDepositFree)
    TextView tvGoDepositFree;//去免押金
    /**
     * Container whose child views are all hidden at the start of every setDepositState case,
     * before that case shows its own views.
     */
    @BindView(R.id.flDepositState1)
    FrameLayout flDepositState1;
    /**
     * Second container cleared the same way as flDepositState1 in every setDepositState case,
     * including NONE.
     */
    @BindView(R.id.flDepositState2)
    FrameLayout flDepositState2;

    /**
     * Link whose taps, throttled in onCreate, open AccountDetailsActivity.
     */
    @BindView(R.id.wallet_see_detail)
    TextView wallet_see_detail;


    /**
     * Starts the wallet as a plain new activity from any Context.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses FLAG_ACTIVITY_CLEAR_TOP, so if a wallet activity is already in the task, the activities
     * above it are finished and it comes to the top instead of a new one stacking on them.
     */
    public static void launchCleanTop(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.wallet_name);
        getNavigationBar().usePurple3BgTheme();
        // Adds a bus card button on the right of the bar; tapping it opens BusCardActivity from
        // the tapped view's context.
        getNavigationBar().addRightView
                (getString(R.string.wallet_bus_card),
                        R.color.buscard_btn, new FrameLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                                        .LayoutParams.WRAP_CONTENT),
                        view -> BusCardActivity.launchFrom(view.getContext()));
        getNavigationBar().getRightView().setBackgroundResource(R.drawable.btn_buscard);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        // Builds the usage text from the currency's customFormatting followed by the exchange
        // rate. If the settings are absent both parts stay empty and the string is formatted with
        // "", and with no currency only the sign is dropped.
        AppSettings.Data appSetting = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings();
        String sign = "";
        String rs = "";
        if (appSetting != null) {
            rs = NumericUtil.doubleRemovedTrailZero(appSetting.creditExchangeRate);
            if (appSetting.currency != null) {
                sign = appSetting.currency.customFormatting;
            }
        }
        String str = sign + rs;
        String result = getString(R.string.my_wallet_usage_and_price, str);

        TextView tv = (TextView) findViewById(R.id.liandou_usage);
        tv.setText(result);
        // Opens the account detail screen, throttled like every other tap here.
        RxView.clicks(wallet_see_detail)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
            AccountDetailsActivity.launchFrom(MyWalletActivity.this);
        });

        // Draws the cached user info at once so the screen is not blank while the refresh request
        // runs; a null cache only runs reset.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Puts the screen into its base state before each redraw: the recharge button gets a handler
     * that opens LiandouRechargeActivity, and state NONE hides the children of both deposit
     * containers.
     */
    private void reset() {
        RxView.clicks(btnLiandouRecharge)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> LiandouRechargeActivity.launchFrom(getContext()));
        setDepositState(EnmDepositState.NONE);
    }

    /**
     * Runs reset first, so a null userInfo still leaves a blank deposit area and a working
     * recharge button; every other field is drawn only for non-null input.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo == null) {
            return;
        }
        // Overdraft is parsed from a string with 0 passed as the fallback. Any value above 0 is
        // shown as a negative balance, e.g. overdraft 5 gives "-" plus the formatted 5. Otherwise
        // creditAmount is shown.
        double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
        NumericUtil.parseDoubleFromString(userInfo.foregift, 0);
        String strUnPaidAmount;
        if (overdraft > 0) {
            strUnPaidAmount = "-" + NumericUtil.doubleRemovedTrailZero(overdraft);
        } else {
            strUnPaidAmount = NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount);
        }
        tvLiandouAmount.setText(strUnPaidAmount);
        // A season ticket tap opens the purchase screen only when LoginLibrary reports a signed-in
        // user; otherwise it starts sign-in.
        RxView.clicks(rlSeasonTicket)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> {
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        BuySeasonTicksActivity.launchFrom(getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                });
        // The countdown is divided by 60 and rounded up to whole minutes. h is full hours and d is
        // full days. m is the minute remainder once an hour is reached, otherwise all the minutes.
        // Example: 90061 gives 1502 min, h=25, m=2, d=1, so the days-and-hours text shows 1 day 1
        // hour and the minutes are dropped.
        if (userInfo.seasonTicketCountDown > 0) {
            int totalMin = (int) Math.ceil(userInfo.seasonTicketCountDown / 60D);
            int h = totalMin / 60;
            int m = h > 0 ? totalMin % 60 : totalMin;
            int d = h / 24;
            if (d > 0) {
                // Exactly one day with no spare hours or minutes, e.g. 86400 → 1440 min, h=24,
                // m=0, is shown in hours as "24" rather than as one day.
                if (d == 1 && m == 0 && h % 24 == 0) {
                    tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_only_hour,
                            String.valueOf(h)));
                } else {
                    if (h % 24 > 0) {
                        tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_max_day,
                                String.valueOf(d), String.valueOf(h % 24)));
                    } else {
                        tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_only_day,
                                String.valueOf(d)));
                    }
                }
            } else {
                // Under a day: below an hour shows minutes only (3000 → 50 min), a whole hour
                // shows hours only, and otherwise hours and minutes (5400 → 90 min → 1 h 30 min).
                if (h < 1) {
                    tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_only_min,
                            String.valueOf(totalMin)));
                } else {
                    if (m == 0) {
                        tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_only_hour,
                                String.valueOf(h)));
                    } else {
                        tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_max_hour,
                                String.valueOf(h), String.valueOf(m)));
                    }
                }
            }
        } else {
            // A countdown of 0 or less shows zero days.
            tvSeasonTicket.setText(getString(R.string.wallet_season_ticks_time_only_day,
                    String.valueOf(0)));
        }
        tvRideTicket.setText(getString(R.string.common_unit_zhang, String.valueOf(userInfo
                .couponsCount)));
        RxView.clicks(rlRideTicket)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> MyRideTicketActivity.launchFrom(this));
        String cash = NumericUtil.doubleRemovedTrailZero(userInfo.cashAmount) + getString(R.string
                .rmb);
        tvRedPacket.setText(cash);
        RxView.clicks(rlRedPacket)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> MyRedPacketActivity.launchFrom(this));
        // Without real-name verification, the recharge button also gets a handler that opens
        // authentication, on top of the one set in reset.
        if (!userInfo.isRealNameVerified) {
            RxView.clicks(btnLiandouRecharge)
                    .throttleFirst(800L, TimeUnit.MILLISECONDS)
                    .subscribe(aVoid -> goAuthenticationActivity(AuthenticationActivity.AuthType
                            .AUTH));
        }
        // The deposit state is derived from the whole UserInfo by UserUtils.parseDepositState, and
        // setDepositState then draws it.
        EnmDepositState state = UserUtils.parseDepositState(userInfo);
        setDepositState(state);
    }

    private void goAuthenticationActivity(AuthenticationActivity.AuthType type) {
        AuthenticationActivity.launchForm(getContext(), type);
    }

    /**
     * Opens the cash deposit recharge screen; most deposit row taps end here.
     */
    private void goCashDepositRechargeActivity() {
        CashDepositRechargeActivity.launchFrom(getContext());
    }

    /**
     * Binds the recharge button to an OK/Cancel dialog whose first text is formatted with the
     * configured foregiftAmount; l is passed on as the dialog's listener. The settings are read at
     * tap time, not at bind time.
     */
    private void displayGoCashDepositRecharge(View.OnClickListener l) {
        RxView.clicks(btnLiandouRecharge)
                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> DialogUtil.showDialogOkCancel(getContext(),
                        getString(R.string
                                .P2_1_D1_1, NumericUtil.doubleRemovedTrailZero(com.renladex.bike.settings.AppSettings
                                        .getInstance().getAppSettings().foregiftAmount)),
                        getString(R.string
                                .P1_0_D2_2),
                        getString(R.string.P2_1_D1_3), l));
    }

    /**
     * Each case first hides the children of both containers, then shows only that state's views
     * and sets the deposit row tap. The unpaid cases and PAID_UNFREE_NORMAL read the UserInfo held
     * by MainApplication, not the object passed to refreshUserInfoDisplay.
     */
    private void setDepositState(EnmDepositState state) {
        switch (state) {
            case UNPAID_UNFREE_NORMAL:// 未付-未减免-正常状态
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvUnPaid.setVisibility(View.VISIBLE);
                UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                // A known, unverified user is sent to authentication first; a verified user, or no
                // cached user at all, goes to deposit recharge.
                if (userInfo != null && !userInfo.isRealNameVerified) {
                    RxView.clicks(rlDeposit)
                            .throttleFirst(800L, TimeUnit
                                    .MILLISECONDS)
                            .subscribe(aVoid -> goAuthenticationActivity
                                    (AuthenticationActivity.AuthType.AUTH));
                } else {
                    RxView.clicks(rlDeposit)
                            .throttleFirst(800L, TimeUnit
                                    .MILLISECONDS)
                            .subscribe(aVoid -> goCashDepositRechargeActivity()
                            );
                }
                break;
            // Same tap rule as the first unpaid case, plus the free-deposit label, whose tap shows
            // the free-user dialog.
            case UNPAID_FREE_NORMAL: //未付-免押-正常状态
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositFree.setVisibility(View.VISIBLE);
                tvUnPaid.setVisibility(View.VISIBLE);
                RxView.clicks(tvDepositFree)
                        .throttleFirst(800L, TimeUnit.MILLISECONDS)
                        .subscribe(aVoid -> showFreeUserDialog());  //点击弹出免押用户弹框提示
                UserInfo user1 = MainApplication.getApplication().getUserInfo();
                if (user1 != null && !user1.isRealNameVerified) {
                    RxView.clicks(rlDeposit).throttleFirst(800L,
                            TimeUnit.MILLISECONDS).subscribe(aVoid -> goAuthenticationActivity
                            (AuthenticationActivity.AuthType.AUTH));
                } else {
                    RxView.clicks(rlDeposit)
                            .throttleFirst(800L, TimeUnit
                                    .MILLISECONDS)
                            .subscribe(aVoid -> goCashDepositRechargeActivity()
                            );
                }
                break;
            // Unpaid with the go-free-deposit label visible; the deposit row uses the same
            // verification check as the other unpaid cases.
            case UNPAID_UNFREE_PRIZE:// 未付-未减免-已抽奖
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvUnPaid.setVisibility(View.VISIBLE);//未付提示金额
                tvGoDepositFree.setVisibility(View.VISIBLE);
                UserInfo user2 = MainApplication.getApplication().getUserInfo();
                if (user2 != null && !user2.isRealNameVerified) {
                    RxView.clicks(rlDeposit)
                            .throttleFirst(800L, TimeUnit
                                    .MILLISECONDS)
                            .subscribe(aVoid -> goAuthenticationActivity
                                    (AuthenticationActivity.AuthType.AUTH));
                } else {
                    RxView.clicks(rlDeposit)
                            .throttleFirst(800L, TimeUnit
                                    .MILLISECONDS)
                            .subscribe(aVoid -> goCashDepositRechargeActivity());
                }
                break;
            case PAID_UNFREE_NORMAL: // 已付-未减免-正常 或欠费
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvPaid.setVisibility(View.VISIBLE);
                tvGoDepositFree.setVisibility(View.VISIBLE);
                UserInfo user3 = MainApplication.getApplication().getUserInfo();
                // With no cached user, the deposit row gets no handler in this state.
                if (user3 != null) {
                    double overdraft = NumericUtil.parseDoubleFromString(user3.overdraft, 0);  // 欠费金额
                    double foregift = NumericUtil.parseDoubleFromString(user3.foregift, 0);  // 押金

                    // The arrears dialog is chosen only when overdraft is strictly above foregift,
                    // e.g. 120 against 99. With 30 against 99, or equal values, the row opens
                    // deposit recharge.
                    if (overdraft > foregift) {  //欠费金额 > 押金
                        RxView.clicks(rlDeposit)
                                .throttleFirst(800L, TimeUnit
                                        .MILLISECONDS).subscribe(aVoid -> showDepositArrearsDialog
                                ());
                    } else {
                        RxView.clicks(rlDeposit)
                                .throttleFirst(800L, TimeUnit
                                        .MILLISECONDS)
                                .subscribe(aVoid -> goCashDepositRechargeActivity());
                    }
                }
                break;
            // Frozen deposit: the status text is set to the freeze string, and a tap still opens
            // deposit recharge.
            case PAID_UNFREE_FREEZE: // 已付-未减免-冻结
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositState.setVisibility(View.VISIBLE);
                tvGoDepositFree.setVisibility(View.VISIBLE);
                tvDepositState.setText(getString(R.string.wallet_deposit_freeze));
                RxView.clicks(rlDeposit).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> goCashDepositRechargeActivity());
                break;
            case PAID_UNFREE_RETURNING: // 已付-未减免-退款中
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositState.setVisibility(View.VISIBLE);
                tvGoDepositFree.setVisibility(View.VISIBLE);
                tvDepositState.setText(getString(R.string.wallet_deposit_returning));
                RxView.clicks(rlDeposit).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> goCashDepositRechargeActivity());
                break;
            // Paid and free-deposit: both labels show, the free label opens the free-user dialog,
            // and the row opens recharge.
            case PAID_FREE_NORMAL: // 已付-免押-正常
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositFree.setVisibility(View.VISIBLE);
                tvPaid.setVisibility(View.VISIBLE);
                RxView.clicks(tvDepositFree).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> showFreeUserDialog());  //点击弹出免押用户弹框提示
                RxView.clicks(rlDeposit).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> goCashDepositRechargeActivity());
                break;
            // Frozen and free-deposit: the free label and the freeze status text show, with the
            // same two tap targets as PAID_FREE_NORMAL.
            case PAID_FREE_FREEZE: // 已付-免押-冻结
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositFree.setVisibility(View.VISIBLE);
                RxView.clicks(tvDepositFree).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> showFreeUserDialog());
                RxView.clicks(rlDeposit).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> goCashDepositRechargeActivity());
                tvDepositState.setVisibility(View.VISIBLE);
                tvDepositState.setText(getString(R.string.wallet_deposit_freeze));
                break;
            case PAID_FREE_RETURNING: // 已付-免押-退款中
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                tvDepositFree.setVisibility(View.VISIBLE);
                RxView.clicks(tvDepositFree).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> showFreeUserDialog());
                RxView.clicks(rlDeposit).throttleFirst(800L,
                        TimeUnit.MILLISECONDS).subscribe(aVoid -> goCashDepositRechargeActivity());
                tvDepositState.setVisibility(View.VISIBLE);
                tvDepositState.setText(getString(R.string.wallet_deposit_returning));
                break;
            // Used by reset: only clears both containers and sets no deposit row handler.
            case NONE:
                ViewUtil.hideAllChildrenViews(flDepositState1);
                ViewUtil.hideAllChildrenViews(flDepositState2);
                break;
            default:
                break;
        }
    }

    /**
     * One-button notice for free-deposit users; the OK button has a null listener, so it only
     * closes the dialog.
     */
    private void showFreeUserDialog() {//免押用户
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setMessage(getString(R.string.wallet_deposit_free_user))
                .setOkButton(getString(R.string.i_konw), null)
                .build();
        CommonDialog.show(this, params);
    }

    /**
     * Freeze notice whose cancel-side button calls the service line through Util.callServiceTel;
     * the OK button has a null listener.
     */
    private void showDepositFreezeDialog() {//冻结
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setMessage(getString(R.string.wallet_deposit_freeze_tip))
                .setCancelButton(getString(R.string.wallet_deposit_call_service),
                        v -> Util.callServiceTel(this))
                .setOkButton(getString(R.string.i_konw), null)
                .build();
        CommonDialog.show(this, params);
    }

    /**
     * One-button notice for a deposit that is being refunded.
     */
    private void showDepositReturningDialog() {//退款中
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setMessage(getString(R.string.wallet_deposit_returning_tip))
                .setOkButton(getString(R.string.i_konw), null)
                .build();
        CommonDialog.show(this, params);
    }

    /**
     * Arrears notice in which the OK button opens LiandouRechargeActivity and the cancel-side
     * button only dismisses it.
     */
    private void showDepositArrearsDialog() {
        CommonDialog.Params params = new CommonDialog.Params.Builder(this)
                .setMessage(getString(R.string.wallet_deposit_arrears_tip))
                .setCancelButton(getString(R.string.i_konw), null)
                .setOkButton(getString(R.string.wallet_recharge_now),
                        v -> LiandouRechargeActivity.launchFrom(getContext()))
                .build();
        CommonDialog.show(this, params);
    }
}
