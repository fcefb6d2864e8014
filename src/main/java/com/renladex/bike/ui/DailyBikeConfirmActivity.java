/*
 * Lets the user confirm a rental package for a bike code and then posts the order. onCreate reads
 * the bike code, billing code and unlock flag from the launching intent. It looks up the matching
 * billing rule in MainActivity's rule list to show the package name and the unlock hours. refresh
 * runs on every resume and every UserInfoUpdatedEvent: it recomputes the price and spendable
 * balance, and it enables the confirm button only when the balance covers the price and the rules
 * box is checked. Confirming posts a Pending order; on success the caller gets RESULT_OK with the
 * server's bike code, and on failure a service error is shown as a toast.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

public class DailyBikeConfirmActivity extends UserInfoBaseActivity {

    /**
     * Intent extra keys written by the launch helpers and read back in onCreate, so both sides
     * must use the same constants.
     */
    private static final String BIKECODE = "BIKECODE";
    private static final String CREATEORDER = "CREATEORDER";
    private static final String SHOULDUNLOCK = "SHOULDUNLOCK";
    @BindView(R.id.tv_rent_explain)
    TextView tvDailyRentIntro;
    @BindView(R.id.laindou_balance)
    TextView tvBalance;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.cb_has_read_rule)
    CheckBox hasReadRules;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    @BindView(R.id.tv_wallet_balance)
    TextView tvWalletBalance;
    @BindView(R.id.tv_package_time_type)
    TextView tvPackageTimeType;
    @BindView(R.id.tv_unloked_time)
    TextView tvUnlockTime;
    /**
     * Filled from the intent in onCreate and copied into the order built on each confirm click.
     */
    String bikeCode;
    String createOrderBillinCode;
    /**
     * Spendable balance, written by refresh and read later by the checkbox listener when it
     * decides whether the button is enabled.
     */
    private double balance;

    /**
     * Uses startActivity and sets only the bike code extra, so onCreate reads null for the billing
     * code and false for the unlock flag.
     */
    public static void launchForm(Context context, String bikeCode) {
        Intent launch = new Intent(context, DailyBikeConfirmActivity.class);
        launch.putExtra(BIKECODE, bikeCode);
        context.startActivity(launch);
    }

    /**
     * Passes false for the unlock flag, so the screen shows the subscribe-confirm title and button
     * text.
     */
    public static void launchFormForResult(Activity activity, String bikeCode, String createOrderBillinCode, int requestCode) {
        launchFormForResult(activity, bikeCode, createOrderBillinCode, false, requestCode);
    }

    /**
     * The caller receives RESULT_OK with a "bike_code" extra under requestCode once the order post
     * succeeds; other outcomes set no result here.
     */
    public static void launchFormForResult(Activity activity, String bikeCode, String createOrderBillinCode,
                                           boolean shouldShowUnlock, int requestCode) {
        Intent launch = new Intent(activity, DailyBikeConfirmActivity.class);
        launch.putExtra(BIKECODE, bikeCode);
        launch.putExtra(CREATEORDER, createOrderBillinCode);
        launch.putExtra(SHOULDUNLOCK, shouldShowUnlock);
        activity.startActivityForResult(launch, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_confirm);
        // Binding has to happen before any of the annotated view fields are used below.
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P1_6_S1_1);
        // The right-hand bar action opens the recharge screen so the user can top up before
        // confirming.
        navigationBar.addRightView(getString(R.string.P1_6_S1_2), new View.OnClickListener() {
            @Override public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        }).setTextColor(getResources().getColor(R.color.yellow_2));
        tvDailyRentIntro.setText(Html.fromHtml(getString(R.string.P1_6_S1_8)));
        hasReadRules.setText(Html.fromHtml(getString(R.string.P1_6_S1_9)));
        bikeCode = getIntent().getStringExtra(BIKECODE);
        tvBikeCode.setText(bikeCode);
        createOrderBillinCode = getIntent().getStringExtra(CREATEORDER);
        // Finds the billing rule matching the intent's code among the rules held by MainActivity's
        // instance; the unlock-time text below repeats the same lookup for the rule's unit length.
        tvPackageTimeType.setText(RentalBillingRules.getRentalBillingRule(
                MainActivity.getInstance().getRentaBillingRules().items, createOrderBillinCode).name);
        // The flag chooses the wording: true gives the unlock title and button text, false gives
        // the subscribe ones, and either overrides the title set earlier.
        if (getIntent().getBooleanExtra(SHOULDUNLOCK, false)) {
            btn_confirm.setText(R.string.P1_6_S1_14);
            navigationBar.setTitleText(R.string.P1_6_S4_1);
        } else {
            btn_confirm.setText(R.string.P1_6_S1_10);
            navigationBar.setTitleText(R.string.package_subscribe_confirm);
        }
        // The selected rule's unitLength is converted by TimeUtil.getHour and inserted into the
        // unlock-after-hours format string.
        tvUnlockTime.setText(
                String.format(getString(R.string.unlock_after_hours),
                        TimeUtil.getHour(RentalBillingRules.getRentalBillingRule(
                                MainActivity.getInstance().getRentaBillingRules().items, createOrderBillinCode).unitLength)));
        RxView.clicks(btn_confirm).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Every click builds a new order in Pending status, using the bike and billing
                // codes taken from the intent.
                Order order = new Order();
                order.bikeCode = bikeCode;
                order.status = OrderStatus.Pending;
                order.billingCode = createOrderBillinCode;

                // The loading dialog is dismissed in both the success callback and the error
                // callback.
                DialogUtil.showLoadingDialog(getContext());
                ApiClient.requestPostOrder(this, order)
                        .subscribe(new Action1<PutAndPostOrderResponse>() {
                            @Override
                            public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                                DialogUtil.dismisLoading();
                                Intent i = new Intent();
                                // The bike code returned to the caller comes from the server
                                // response, not from the local field.
                                i.putExtra("bike_code", putAndPostOrderResponse.data.bikeCode);
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        }, new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable, boolean disposed) {
                                // The base error-code handling runs first, then the dialog closes;
                                // a toast with the message appears only when the error was not
                                // disposed and is a ServiceThrowable.
                                super.call(throwable, disposed);
                                DialogUtil.dismisLoading();
                                if (!disposed) {
                                    if (throwable instanceof ServiceThrowable) {
                                        ToastUtil.showToast(DailyBikeConfirmActivity.this.getContext(), throwable.getMessage());
                                    }
                                }
                            }
                        });
            }
        });
        // Makes the link in the rules checkbox text clickable in purple; tapping it opens the
        // day-rent rules article.
        SpanableUtil.addHrefClick(hasReadRules, getResources().getColor(R.color.purple_4), new MyURLSpan("1111"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running refresh on every resume picks up balance changes, for example after the user
        // comes back from the recharge screen opened here.
        refresh();
    }

    private void refresh() {
        // Season-ticket users pay 0; everyone else pays the unitPrice of BikeManager's current
        // billing rule.
        final double price = BikeManager.getInstance().isSeasonTickUser() ? 0
                : BikeManager.getInstance().getCurRentalBillingRules().unitPrice;
        if (price <= 0) {
            // A zero price shows the season-ticket icon next to the price text.
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.confirm_season_ticks_icon, 0, 0, 0);
        }
        tvPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.daily_confirm_need_price, NumericUtil.doubleRemovedTrailZero(price)));
        // Available balance is the credit amount minus the overdraft.
        balance =
                NumericUtil.parseDoubleFromString(MainApplication.getApplication().getUserInfo().creditAmount, 0) -
                        NumericUtil
                                .parseDoubleFromString(MainApplication.getApplication().getUserInfo().overdraft, 0);
        tvBalance.setText(getResources().getString(R.string.daily_confirm_liandou, NumericUtil.doubleRemovedTrailZero(balance)));

        // The button is enabled only when the balance is at least the price and the box is
        // checked; for example, a price of 5 with a balance of 4 keeps it disabled even when the
        // box is checked.
        RxCompoundButton.checkedChanges(hasReadRules).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                btn_confirm.setEnabled(balance >= price && aBoolean);
            }
        });
        // Forcing the box to checked fires the listener above, so the enabled state is set at
        // once; each refresh checks the box again.
        RxCompoundButton.checked(hasReadRules).call(true);

        // The comparison is strict, so a balance equal to the price counts as enough, which
        // matches the >= in the enable rule.
        if (price > balance) {
            SpannableStringBuilder spBalance = new SpannableStringBuilder(getString(R.string.P1_6_S1_4));
            spBalance.append(Html.fromHtml(getString(R.string.P1_6_S2_1)));
            tvWalletBalance.setText(spBalance);
            // The appended red link opens the recharge screen when the balance falls short.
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
     * Re-runs refresh when user info changes, so the balance text and button state follow the new
     * credit and overdraft values.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refresh();
    }

    /**
     * Link span for the rules checkbox text: it keeps the link colour, drops the underline, and
     * opens the fixed day-rent rules article when clicked.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        @Override public void onClick(View widget) {

            SDKArticleActivity.launchFrom(widget.getContext(),
                    widget.getContext().getString(R.string.gongbai_package_time_day_rentrules),
                    SDKArticleFragment.ArticleCode.DayRentRules);
        }
    }

}
