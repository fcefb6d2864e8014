/*
 * Confirms a bike rental or package subscription before an order is made. onCreate reads the
 * launch extras (bike code, billing code, request code, unlock flag), fills the labels from the
 * billing rules and wires the confirm button. refresh runs on every resume and on each user-info
 * update. It recomputes the price and the balance, and enables confirm only when the balance
 * covers the price and the rules box is checked. A confirm click either hands the billing code on
 * to the Bluetooth or code-entry screen, or posts a pending order and returns the bike code as
 * this activity's result.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.FranchiseeManager;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class BikeConfirmActivity extends UserInfoBaseActivity {
    @BindView(R.id.tv_price) TextView tvPrice;
    @BindView(R.id.btn_confirm) Button btn_confirm;
    @BindView(R.id.tv_unloked_time) TextView tvUnlockTime;
    @BindView(R.id.tv_rent_explain) TextView tvDailyRentIntro;
    @BindView(R.id.laindou_balance) TextView tvBalance;
    @BindView(R.id.cb_has_read_rule) CheckBox hasReadRules;
    @BindView(R.id.tv_wallet_balance) TextView tvWalletBalance;

    @BindView(R.id.tv_package_time_type) TextView tvPackageTimeType;
    /**
     * Credit amount minus overdraft, recomputed in refresh and read by the checkbox listener when
     * it decides whether confirm is enabled.
     */
    private double balance;
    /**
     * Taken from the REQUESTCODE extra, or -1 when absent, and used to pick the confirm branch.
     */
    private int requestCode;

    @BindView(R.id.tv_bikecode) TextView tvBikeCode;

    String bikeCode;
    String createOrderBillinCode;

    private static final String BIKECODE = "BIKECODE";
    private static final String SHOULDUNLOCK = "SHOULDUNLOCK";
    private static final String REQUESTCODE = "REQUESTCODE";
    public static final String CREATEORDER = "CREATEORDER";

    /**
     * These two values are compared with requestCode in the confirm click; any other value leads
     * to subscribe.
     */
    public static int REQUESTCODE_SCAN = 1;
    public static int REQUESTCODE_BLUETOOTH = 2; // 蓝牙

    /**
     * Sets only the bike code, so requestCode falls back to -1 and confirm posts an order with a
     * null billing code.
     */
    public static void launchForm(Context context, String bikeCode) {
        Intent intent = new Intent(context, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikeCode);
        context.startActivity(intent);
    }

    public static void launchFormForResult(Activity context, String bikeCode, String createOrderBillinCode, int requestCode) {
        launchFormForResult(context, bikeCode, createOrderBillinCode, false, requestCode);
    }

    /**
     * The request code is also put in the extras because the started activity has no other way to
     * read it, and onCreate branches on it.
     */
    public static void launchFormForResult(Activity context, String bikeCode, String createOrderBillinCode, boolean unlockAfterSubscribe, int requestCode) {
        Intent intent = new Intent(context, BikeConfirmActivity.class);
        intent.putExtra(BIKECODE, bikeCode);
        intent.putExtra(CREATEORDER, createOrderBillinCode);
        intent.putExtra(SHOULDUNLOCK, unlockAfterSubscribe);
        intent.putExtra(REQUESTCODE, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_confirm);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P1_6_S1_1);
        navigationBar.addRightView(getString(R.string.P1_6_S1_2), new View.OnClickListener() {
            @Override public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        }).setTextColor(getResources().getColor(R.color.yellow_2));
        tvDailyRentIntro.setText(Html.fromHtml(getString(R.string.P1_6_S1_8)));
        hasReadRules.setText(Html.fromHtml(getString(R.string.P1_6_S1_9)));
        // The default of -1 matches neither REQUESTCODE_SCAN nor REQUESTCODE_BLUETOOTH.
        requestCode=getIntent().getIntExtra(REQUESTCODE,-1);
        bikeCode = getIntent().getStringExtra(BIKECODE);

        // A missing or empty bike code hides the whole parent row, not just the text.
        if (!TextUtils.isEmpty(bikeCode)){
            tvBikeCode.setText(bikeCode);
        }else {
            ((View)tvBikeCode.getParent()).setVisibility(View.GONE);
        }
        createOrderBillinCode = getIntent().getStringExtra(CREATEORDER);
        long fid = FranchiseeManager.getInstance().getOnGoingFranchiseeId();
        // Both rule lookups use the same list and franchisee id; only the last argument differs,
        // and this one supplies the displayed name.
        tvPackageTimeType.setText(RentalBillingRules.getRentalBillingRule(
                MainActivity.getInstance().getRentaBillingRules().items,
                fid,
                1,
                false).name);

        // The unlock flag replaces the title set earlier and picks the button label.
        if (getIntent().getBooleanExtra(SHOULDUNLOCK, false)) {
            btn_confirm.setText(R.string.P1_6_S1_14);
            navigationBar.setTitleText(R.string.P1_6_S4_1);
        } else {
            btn_confirm.setText(R.string.P1_6_S1_10);
            navigationBar.setTitleText(R.string.package_subscribe_confirm);
        }

        // The second lookup supplies unitLength, which TimeUtil.getHour converts before it goes
        // into the unlock-after format string.
        tvUnlockTime.setText(String.format(
                getString(R.string.unlock_after_hours),
                TimeUtil.getHour(RentalBillingRules.getRentalBillingRule(
                        MainActivity.getInstance().getRentaBillingRules().items,
                        fid,
                        1,
                        true).unitLength)));
        // Each forwarding branch calls finish() after startActivity, so this screen leaves the
        // back stack and the next screen receives the billing code itself.
        RxView.clicks(btn_confirm).subscribe(aVoid -> {
            if (requestCode==REQUESTCODE_BLUETOOTH){
                Intent intent=new Intent(this,BluetoothShakeActivity.class);
                intent.putExtra(CREATEORDER, createOrderBillinCode);
                startActivity(intent);
                finish();
            }else  if (requestCode==REQUESTCODE_SCAN){
                Intent intent=new Intent(getContext(),GetBikeCodeActivity.class);
                intent.putExtra("bike_code_purpose", 1);
                intent.putExtra(CREATEORDER, createOrderBillinCode);
                startActivity(intent);
                finish();
            }else {
                subscribe();
            }

        });
        SpanableUtil.addHrefClick(hasReadRules, getResources().getColor(R.color.purple_4),
                new MyURLSpan("1111"));
    }

    /**
     * Builds a Pending order from the bike code and billing code and posts it; the loading dialog
     * is dismissed on both success and error.
     */
    private void subscribe() {
        Order order = new Order();
        order.bikeCode = bikeCode;
        order.status = OrderStatus.Pending;
        order.billingCode = createOrderBillinCode;
        showLoadingDialog(getContext());
        ApiClient.requestPostOrder(this, order)
                .subscribe(new Action1<PutAndPostOrderResponse>() {
                    @Override
                    public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                        dismisLoading();
                        Intent data = new Intent();
                        // The caller that started this activity for a result reads the bike code
                        // from the server response under "bike_code".
                        data.putExtra("bike_code",putAndPostOrderResponse.data.bikeCode);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, new ErrorCodeAction(getContext()) {
                    @Override public void call(Throwable throwable, boolean codeAction) {
                        // The base ErrorCodeAction handles the error first; a toast is shown only
                        // when it did not act on a code and the error is a ServiceThrowable.
                        super.call(throwable, codeAction);
                        dismisLoading();
                        if (!codeAction && throwable instanceof ServiceThrowable) {
                            ToastUtil.showToast(throwable.getMessage());
                        }

                    }
                });
    }

    @Override protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        double price = 0;
        // Season ticket holders pay 0, so the season ticket icon is shown and confirm needs only
        // the rules box.
        if(BikeManager.getInstance().isSeasonTickUser()){
            price = 0.0;
        }else{
            price = BikeManager.getInstance().getCurRentalBillingRules().unitPrice;
        }
        if (price<=0){
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_season_ticks_icon,0,0,0);
        }
        tvPrice.setText(
                GoBikeHtml.fromHtml(getContext(), R.string.daily_confirm_need_price, NumericUtil.doubleRemovedTrailZero(price)));

        // Unparseable strings count as 0.0; for example creditAmount "12.5" and overdraft "2" give
        // a balance of 10.5.
        balance = NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().creditAmount, 0.0)
                - NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().overdraft, 0.0);
        tvBalance.setText(getResources().getString(R.string.daily_confirm_liandou, NumericUtil.doubleRemovedTrailZero(balance)));
        // A local copy is needed because the listener below can only capture an effectively final
        // variable.
        double finalPrice = price;
        RxCompoundButton.checkedChanges(hasReadRules).subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean aBoolean) {
                // For example, a price of 2 and a balance of 1.5 keep the button disabled even
                // when the box is checked.
                btn_confirm.setEnabled(balance >= finalPrice && aBoolean);
            }
        });
        // Checking the box makes the listener emit, so the enabled state is worked out right away.
        RxCompoundButton.checked(hasReadRules).call(true);
        // When the balance falls short, a recharge link is appended to the wallet text; clicking
        // it opens the recharge screen.
        if (price > balance) {
            SpannableStringBuilder spb = new SpannableStringBuilder(getString(R.string.P1_6_S1_4));
            spb.append(Html.fromHtml(getString(R.string.P1_6_S2_1)));
            tvWalletBalance.setText(spb);
            SpanableUtil.addHrefClick(tvWalletBalance, getResources().getColor(R.color.text_red), new ClickableSpan() {
                @Override public void onClick(View widget) {
                    LiandouRechargeActivity.launchFrom(getContext());
                }
            });
        } else {
            tvWalletBalance.setText(getString(R.string.P1_6_S1_4));
        }
    }

    /**
     * A user-info update can change the credit or overdraft, so the price and balance are worked
     * out again.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refresh();
    }

    /**
     * Removes the underline from the rules link; a click opens the day-rent-rules article whatever
     * string was passed in.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds); ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            SDKArticleActivity.launchFrom(widget.getContext(),widget.getContext().getString(R.string.gongbai_package_time_day_rentrules), SDKArticleFragment.ArticleCode.DayRentRules);
        }
    }

}
