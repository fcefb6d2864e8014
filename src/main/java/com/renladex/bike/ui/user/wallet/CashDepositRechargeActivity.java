/*
 * Shows the cash deposit a user must pay, along with the alternatives to paying it, and lets the
 * user pay it or go on to refund it. onCreate fills the must-pay list and calls refresh, which
 * loads app settings, shows the amount, builds the alternatives list and, when a threshold is
 * positive, loads an ad. Every onResume asks for fresh user info, and the result comes back
 * through onEvent, which sets each item's label and click target from the deposit state and the
 * credit authorisation status. recharge pays the deposit with a chosen payment method. An ad tap
 * sets the application's filter-cards flag, and onDestroy clears it.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.enums.EnmDepositState;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.dialog.RechargeDialog;
import com.renladex.bike.ui.faq.UserGuideDetailsActivity;
import com.renladex.bike.ui.user.CreditAuthorizedActivity;
import com.renladex.bike.ui.user.RechargeSuccessActivity;
import com.renladex.bike.ui.weight.DepositItem;
import com.renladex.bike.ui.weight.DepositView;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class CashDepositRechargeActivity extends UserInfoBaseActivity {
    @BindView(R.id.must_cash_depositview)
    DepositView mustCashDepositView;
    @BindView(R.id.no_cash_depositview)
    DepositView noCashDepositView;
    @BindView(R.id.tv_freeDepositTime)
    TextView tvFreeDepositTime;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.sdvAd)
    SimpleDraweeView sdvAd;
    @BindView(R.id.rlAd)
    ScaleRelativeLayout srlAd;
    private String orderId;

    /**
     * Starts this screen with no extras, so everything it shows comes from app settings and user
     * info fetched after it opens.
     */
    public static void launchFrom(Context context) {
        final Intent intent = new Intent(context, CashDepositRechargeActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.title_my_deposit);
        getNavigationBar().useWhiteBgTheme();
        setContentView(R.layout.activity_cash_deposit_recharge);
        ButterKnife.bind(this);

        mustCashDepositView.setDepositItemObjects(DepositView.Companion.getMustpositItemObjects());
        refresh();
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the labels and targets that onEvent sets reflect
        // a payment or refund made elsewhere.
        UserInfoRequester.refreshUserInfo();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Resets the flag that an ad tap turns on, so it does not stay set after this screen
        // closes.
        MainApplication.getApplication().setFilterCards(false);
    }

    /**
     * Uses the user info delivered after refreshUserInfo to relabel the items and rebind their
     * click handlers; if a lookup returns null, that item is left as it was.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        if(event.userInfo != null){
            // Applies the tip only when both its text and colour are present; the colour must be
            // in a form Color.parseColor accepts, such as "#RRGGBB".
            if(TextUtils.isEmpty(event.userInfo.freeForegiftTips) == false
                    && TextUtils.isEmpty(event.userInfo.freeForegiftTipsColor) == false){
                tvFreeDepositTime.setText(event.userInfo.freeForegiftTips);
                tvFreeDepositTime.setTextColor(Color.parseColor(event.userInfo.freeForegiftTipsColor));
            }

            EnmDepositState enmDepositState = UserUtils.parseDepositState(event.userInfo);
            DepositItem cashItem = mustCashDepositView.getItemViewByKind(DepositView.Companion.getCash());
            if(cashItem != null){
                // Deposit states not listed in this switch leave the cash item's label and handler
                // unchanged.
                switch (enmDepositState){
                    case UNPAID_FREE_NORMAL:
                    case UNPAID_UNFREE_PRIZE:
                    case UNPAID_UNFREE_NORMAL:
                        cashItem.getTvName().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.deposit_refund_anytime, 0);
                        cashItem.getTvGo().setText(R.string.P2_1_D1_3);
                        // For unpaid states, tapping opens a RechargeDialog whose chosen option
                        // view carries a Deposit.PaymentMehod as its tag, and that tag is cast and
                        // passed to recharge.
                        mustCashDepositView.setGoCashOnClockListener(v -> {
                            RechargeDialog.Companion.create(CashDepositRechargeActivity.this,
                                    v1 -> recharge((Deposit.PaymentMehod) v1.getTag())).show();
                        });
                        break;
                    // Each paid state sends the user to CashDepositRefundActivity; only the label
                    // changes, so the user can tell a normal, frozen or returning deposit apart.
                    case PAID_UNFREE_NORMAL:
                    case PAID_FREE_NORMAL:
                        cashItem.getTvGo().setText(R.string.go_view);
                        mustCashDepositView.setGoCashOnClockListener(v -> CashDepositRefundActivity.launchFrom(CashDepositRechargeActivity.this));
                        break;
                    case PAID_FREE_FREEZE:
                    case PAID_UNFREE_FREEZE:
                        cashItem.getTvGo().setText(R.string.wallet_deposit_freeze);
                        mustCashDepositView.setGoCashOnClockListener(v -> CashDepositRefundActivity.launchFrom(CashDepositRechargeActivity.this));
                        break;
                    case PAID_FREE_RETURNING:
                    case PAID_UNFREE_RETURNING:
                        cashItem.getTvGo().setText(R.string.wallet_deposit_returning);
                        mustCashDepositView.setGoCashOnClockListener(v -> CashDepositRefundActivity.launchFrom(CashDepositRechargeActivity.this));
                        break;
                }
            }
            DepositItem jdItem = noCashDepositView.getItemViewByKind(DepositView.Companion.getJd());
            DepositItem lianDouRecharge = noCashDepositView.getItemViewByKind(DepositView.Companion.getLiandou());
            if(lianDouRecharge != null){
                lianDouRecharge.getTvGo().setText(R.string.gorecharge);
            }
            DepositItem seasonTicks = noCashDepositView.getItemViewByKind(DepositView.Companion.getSeasonticks());
            if(seasonTicks != null){
                seasonTicks.getTvGo().setText(R.string.gobuy);
            }
            if(jdItem != null){
                // The credit screen opens on tap whatever the authorisation status; the switch
                // below changes only the colour and text.
                noCashDepositView.setJdOnClickListener(v -> {
                    CreditAuthorizedActivity.Companion.launchFrom(CashDepositRechargeActivity.this);
                });
                switch (event.userInfo.jdCreditAuthStatus){
                    case Unbound:
                    case Failure:
                    case Pending:
                        jdItem.getTvGo().setTextColor(getResources().getColor(R.color.text_light_gray));
                        jdItem.getTvGo().setText(R.string.go_authorized);
                        break;
                    case Authorized:
                        jdItem.getTvGo().setTextColor(Color.parseColor("#07cd5f"));
                        jdItem.getTvGo().setText(R.string.yihuomianyaqixing);
                        break;
                    case ScoreLimited:
                        jdItem.getTvGo().setTextColor(getResources().getColor(R.color.text_light_gray));
                        jdItem.getTvGo().setText(R.string.yishouquanweihuomianyaqixing);
                        break;
                }
            }
        }
    }

    /**
     * Pays the deposit. The amount is foregiftAmount from the cached settings, and the city code
     * is empty when no last location is known. Both the success and error paths dismiss the
     * loading dialog opened here.
     */
    private void recharge(Deposit.PaymentMehod payMethod) {
        showLoadingDialog(getContext());
        LocationInfo info = MainApplication.getApplication().getLastCityInfo();
        String cityCode = (info == null) ? "" : info.getCityCode();
        ApiClient.requestRecharhe(this,
                Deposit.newInstance(Deposit.Kind.Foregift,
                        String.valueOf(AppSettings.getInstance().getAppSettings().foregiftAmount),
                        payMethod, cityCode))
                .subscribe(responseModel -> {
                    dismisLoading();
                    // On success, the screen opens the success page and closes, and the user info
                    // refresh lets other listeners see the new deposit state.
                    if (responseModel.success) {
                        RechargeSuccessActivity.launchFrom(CashDepositRechargeActivity.this);
                        finish();
                        UserInfoRequester.refreshUserInfo();
                        return;
                    }

                    // An unsuccessful response shows a non-cancelable dialog whose OK button has
                    // no listener, so the user stays on this screen and can try again.
                    final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.recharge_failure)
                            .setMessageGravityCenter(true)
                            .setOkButton(R.string.P1_1_D1_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                }, new ErrorCodeAction(getContext()) {
                    @Override public void call(Throwable throwable) {
                        dismisLoading();
                        // Service error code 4631 shows the server's own message, and OK closes
                        // this screen. Any other error goes to ErrorCodeAction's default handling.
                        if (throwable instanceof ServiceThrowable && 4631 ==((ServiceThrowable) throwable).getCode()) {
                            final CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                    .setCancelable(false)
                                    .setMessage(throwable.getMessage())
                                    .setOkButton(R.string.P1_1_D1_3, view -> CashDepositRechargeActivity.this.finish())
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            super.call(throwable);
                        }
                    }
                });
    }

    /**
     * Loads app settings and builds both deposit lists from them. If the settings or their data
     * are null, the screen keeps its initial items and the amount stays blank.
     */
    private void refresh() {
        AppSettings.getInstance().requestAppSettings(true)
                .subscribe(new Action1<com.renladex.bike.model.response.AppSettings>() {
                    @Override
                    public void call(com.renladex.bike.model.response.AppSettings appSettings) {
                        if (appSettings == null || appSettings.data == null) {
                            return;
                        }

                        // Sets the must-pay items again, because the settings have now arrived.
                        mustCashDepositView.setDepositItemObjects(DepositView.Companion.getMustpositItemObjects());
                        // The currency's custom formatting is placed before the amount, so a unit
                        // of "¥" with an amount of "99" shows "¥99". With no currency or no
                        // formatting, only the number is shown.
                        String cashStr = NumericUtil.doubleRemovedTrailZero(appSettings.data.foregiftAmount);
                        String unit="";
                        if(appSettings.data.currency != null && appSettings.data.currency.customFormatting != null) {
                            unit=appSettings.data.currency.customFormatting;
                        }
                        tvAmount.setText(unit+cashStr);
                        // The first two flags come from numeric thresholds being above zero. The
                        // gift card and season ticket switches are passed through unchanged.
                        List<DepositView.DepositItemObject> items = DepositView.Companion.createNoMustItem(appSettings.data.depositAmount4NeedNotForegift>0, appSettings.data.jdCreditThreshold>0, appSettings.data.giftCardSwitch, appSettings.data.seasonticketSwitch);
                        noCashDepositView.setDepositItemObjects(items);
                        // 鼓励免押背景
                        if (appSettings.data.depositAmount4NeedNotForegift > 0) {
                            // Uses the same condition as the first flag above, so the ad is
                            // requested only when that alternative is offered.
                            refreshAd();
                        }
                        // The help text opens the free-deposit guide with id 0 and the key
                        // "FreeDepositDescription"; the listener is replaced each time the
                        // settings load.
                        findViewById(R.id.tv_question).setOnClickListener(v -> {
                            UserGuideDetailsActivity.launchActivity(CashDepositRechargeActivity.this, 0L, getString(R.string.title_freedeposit), "FreeDepositDescription");
                        });
                    }
                }, new ErrorCodeAction(this) {
                    // A ClientThrowable shows the network error dialog. Its first listener closes
                    // the screen and its second calls refresh again, which repeats the whole
                    // settings request. Other errors use the default handling.
                    @Override public void call(Throwable throwable, boolean isDefaultErrorCode) {
                        Throwable e = throwable;
                        e.printStackTrace();
                        if (e instanceof ClientThrowable) {
                            NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refresh();
                                }
                            });
                        } else {
                            super.call(throwable, isDefaultErrorCode);
                        }
                    }
                });
    }

    /**
     * Fetches the "Depositads" ad group and shows its first ad in the ad container. On failure it
     * only dismisses the loading dialog and logs.
     */
    private void refreshAd() {
        showLoadingDialog(this);
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("Depositads"))
                .subscribe(adGroupsResponse -> {
                    dismisLoading();
                    final AdGroupsResponse.Data data = adGroupsResponse.data;
                    if (data == null || data.items == null) {
                        return;
                    }

                    Ads topAd = null;

                    // Picks the first group whose position matches the requested one. topAd stays
                    // null when no group matches or the group has no ads, and then the container's
                    // visibility is left alone.
                    for (final AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("Depositads".equals(adGroup.adPosition)) {
                            topAd = ListUtil.getFirst(adGroup.ads);
                            break;
                        }
                    }

                    if (null != topAd) {
                        srlAd.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(sdvAd, topAd.data.imageUrl);
                        final Ads finalTopAd = topAd;
                        // throttleFirst ignores further taps within 800 ms of an accepted tap, so
                        // a double tap opens the ad only once. The filter flag is set before the
                        // ad opens, and onDestroy clears it.
                        RxView.clicks(sdvAd)
                                .throttleFirst(800L, TimeUnit.MILLISECONDS)
                                .subscribe(v -> {
                                    MainApplication.getApplication().setFilterCards(true);
                                    OpenAdsIntent.openIntent(this, finalTopAd);
                                });
                    }
                }, throwable -> {
                    dismisLoading();
                    DebugLog.w("请求广告失败：" + throwable.getMessage());
                });
    }
}
