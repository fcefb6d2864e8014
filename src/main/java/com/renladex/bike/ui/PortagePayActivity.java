/*
 * Shows the parking fine payment screen and submits the payment. onCreate reads whether the fine
 * is for parking outside the ride area, binds throttled click handlers, and calls refresh, which
 * fetches app settings to fill in the amount, tips and phone number. showResearch may then switch
 * the screen to a discounted amount that is gated by a three-way checkbox choice. onClickPay
 * builds a Deposit from the cached settings, the PayView method and that choice, then requests a
 * bill; the outcome leads to the main screen, a dialog, or ErrorCodeAction's default handling. The
 * isOutOfArea and showResearch fields are shared state that enablePayButton reads.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.OnPayItemSelectChanged;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class PortagePayActivity extends BaseUiActivity implements OnPayItemSelectChanged {
    @BindView(R.id.payview) PayView payview;
    @BindView(R.id.tv_amount) TextView tvAmount;
    @BindView(R.id.tv_recharge_tips) TextView tvRechargeTips;
    @BindView(R.id.tvPhoneNumber) TextView tvPhoneNumber;
    @BindView(R.id.btn_bottom) TextView btnBottom;
    @BindView(R.id.cbResearch1) CheckBox mCBResearch1;
    @BindView(R.id.cbResearch2) CheckBox mCBResearch2;
    @BindView(R.id.cbResearch3) CheckBox mCBResearch3;
    @BindView(R.id.tvResearchTitle) TextView mTVResearchTitle;
    @BindView(R.id.ivJoinResearch) ImageView mIVJoinResearch;
    @BindView(R.id.tvWarmTips) TextView mTVWarmTips;
    @BindView(R.id.llResearch) LinearLayout mLLResearch;
    @BindView(R.id.tv_origin_amount) TextView mTVOriginAmount;
    /**
     * Intent extra for the out-of-area flag; when it is absent, onCreate reads it as false.
     */
    private static final String EXTRA_IS_OUT_OF_RIDE_AREA = "extra_is_out_of_ride_area";

    /**
     * Selects the out-of-scope or the in-scope fine amount, and while true it keeps the research
     * offer hidden.
     */
    private boolean isOutOfArea = false;
    /**
     * Set only by showResearch, and only when user info exists; true when the user's
     * parkingFineCount is below 1.
     */
    private boolean showResearch = false;

    /**
     * Starts without the extra, so the screen treats the fine as in-area.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, PortagePayActivity.class);
        context.startActivity(intent);
    }
    
    public static void launchFrom(Context context, boolean isOutOfArea) {
        Intent intent = new Intent(context, PortagePayActivity.class);
        intent.putExtra(EXTRA_IS_OUT_OF_RIDE_AREA, isOutOfArea);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.portage_pay_title);
        setContentView(R.layout.activity_portage_pay);
        ButterKnife.bind(this);

        // Read before refresh runs, because refresh's callback picks amounts and tip text based on
        // this flag.
        isOutOfArea = getIntent().getBooleanExtra(EXTRA_IS_OUT_OF_RIDE_AREA, false);
        initPayWay();
        // Underlines the number so it reads as tappable; tapping it dials through
        // Util.callServiceTel.
        tvPhoneNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Initial value from the cached settings; refresh later overwrites it with the freshly
        // fetched tel.
        tvPhoneNumber.setText(AppSettings.getInstance().getAppSettings().tel);
        // throttleFirst passes the first tap and drops further taps for 400 ms, so a quick double
        // tap sends one bill request.
        RxView.clicks(btnBottom).throttleFirst(400,TimeUnit.MILLISECONDS).subscribe(Void -> onClickPay())/*no error dispose*/;
        RxView.clicks(tvPhoneNumber).throttleFirst(400, TimeUnit.MILLISECONDS).subscribe(Void -> Util.callServiceTel(PortagePayActivity.this));
        mTVWarmTips.setText(getString(R.string.portage_pay_warm_tips));
        // Runs after ButterKnife.bind, because its callback writes into the bound views.
        refresh();
    }

    /**
     * Submits the fine payment and turns the server's answer into navigation or a dialog.
     */
    private void onClickPay() {
        DebugLog.i("onClickPay");
        // Both callbacks below call dismisLoading first, so the dialog closes on every outcome.
        DialogUtil.showLoadingDialog(getContext());
        double amount = 0;
        // The amount stays 0 when the cached settings or their parkingFine are missing, and it is
        // sent as String.valueOf, e.g. "0.0".
        if(AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().parkingFine != null) {
            amount = isOutOfArea ? AppSettings.getInstance().getAppSettings().parkingFine.originalOutScope
                    : AppSettings.getInstance().getAppSettings().parkingFine.originalInScope;
        }
        Deposit deposit = null;
        // A choice of 0 means no checkbox is ticked, so the overload without a choice is used.
        if (getResearchChoice() == 0) {
            deposit = Deposit.newInstance(Deposit.Kind.ParkingFine, String.valueOf(amount), payview.getMethod());
        } else {
            deposit = Deposit.newInstance(Deposit.Kind.ParkingFine, String.valueOf(amount), payview.getMethod(), getResearchChoice());
        }
        ApiClient.requestBills(this, deposit).subscribe(new Action1<ResponseModel>() {
            @Override public void call(ResponseModel model) {
                dismisLoading();
                if (model.success) {
                    // Refreshes user info after any successful response, which can change
                    // parkingFineCount for the next visit.
                    UserInfoRequester.refreshUserInfo();
                    if (model instanceof BillsInfoResponse) {
                        BillsInfoResponse resp = (BillsInfoResponse) model;
                        // Only status "Paid" ends the flow and returns to the main screen; any
                        // other status shows a non-cancelable dialog offering a service call.
                        if(resp.data.status.equals("Paid")){
                            MainActivity.launchFrom(PortagePayActivity.this);
                            PortagePayActivity.this.finish();
                        }else{
                            CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                    .setCancelable(false)
                                    .setMessage(R.string.portage_pay_order_unfinished)
                                    .setOkButton(R.string.P2_1_D4_2, (l)-> Util.callServiceTel(getContext()))
                                    .setCancelButton(R.string.i_konw,null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        }
                    }else {
                        // A success with an unexpected response type is only logged; the user just
                        // sees the loading dialog close.
                        DebugLog.w("检查支付单状态：wrong response type");
                    }
                } else {
                    // success false shows a centered failure dialog whose OK button only closes
                    // it.
                    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.recharge_failure)
                            .setMessageGravityCenter(true)
                            .setOkButton(R.string.P1_1_D1_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override public void call(Throwable throwable) {
                dismisLoading();
                // A ServiceThrowable with code 472 gets a dialog whose OK returns to the main
                // screen; every other error falls through to ErrorCodeAction's own handling.
                if(throwable instanceof ServiceThrowable && 472 == ((ServiceThrowable)throwable).getCode()) {
                    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.portage_pay_order_was_finished)
                            .setOkButton(R.string.i_konw, v -> {
                                MainActivity.launchFrom(getContext());
                                PortagePayActivity.this.finish();
                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    super.call(throwable);
                }
            }
        });
    }

    /**
     * Registers this activity so that onSelectChanged fires when the user picks a payment method.
     */
    private void initPayWay() {
        payview.setOnPayItemSelectChanged(this);
    }

    /**
     * Loads app settings and fills in the screen; the retry button of the network error dialog
     * calls it again.
     */
    private void refresh() {
        DialogUtil.showLoadingDialog(this);
        AppSettings.getInstance().requestAppSettings().subscribe(
                new Action1<com.renladex.bike.model.response.AppSettings>() {
                    @Override public void call(
                            com.renladex.bike.model.response.AppSettings appSettings) {
                        // Defaults used when settings data is missing: amount 0, and an empty
                        // currency mark and phone number.
                        double amountTemp = 0;
                        String mark = "";
                        String tel = "";
                        if (appSettings != null && appSettings.data != null) {
                            if (appSettings.data.parkingFine != null) {
                                if (isOutOfArea) {
                                    amountTemp = appSettings.data.parkingFine.originalOutScope;
                                } else {
                                    amountTemp = appSettings.data.parkingFine.originalInScope;
                                }
                            }
                            if(appSettings.data.currency != null) {
                                mark = appSettings.data.currency.customFormatting;
                            }
                            tel = appSettings.data.tel;
                        }
                        String amount = NumericUtil.doubleRemovedTrailZero(amountTemp);
                        // Draws the currency mark at normal size and the amount enlarged.
                        tvAmount.setText(getFormattedText(mark, amount));

                        // The tip template is chosen by area, and the mark is glued to the amount,
                        // e.g. mark "¥" and amount "2" give "¥2".
                        int i = isOutOfArea ? R.string.portage_pay_out_of_area_tips : R.string.portage_pay_tips;
                        String tips = String.format(getString(i), mark +amount);
                        tvRechargeTips.setText(tips);

                        tvPhoneNumber.setText(tel);

                        // May overwrite the amount and tip text just set, with the discounted
                        // research values.
                        showResearch(appSettings);
                        dismisLoading();
                    }
                }, new ErrorCodeAction(this) {
            // A ClientThrowable shows a network error dialog whose buttons close the screen or
            // retry refresh; other errors go to the default handling.
            @Override public void call(Throwable throwable, boolean consumed) {
                dismisLoading();
                if (throwable instanceof ClientThrowable) {
                    NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PortagePayActivity.this.finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }else {
                    super.call(throwable,consumed);
                }
            }
        });
    }

    /**
     * A newly picked payment method re-checks whether the pay button may be enabled.
     */
    @Override public void onSelectChanged() {
        enablePayButton(true);
    }

    /**
     * false always disables the button. true leaves it unchanged while an in-area research offer
     * is shown and no checkbox is ticked; otherwise the button is enabled only when PayView has a
     * method.
     */
    private void enablePayButton(boolean isPaySelect){
        if(!isPaySelect){
            btnBottom.setEnabled(isPaySelect);
            return;
        }
        if (showResearch && !isOutOfArea && getResearchChoice() == 0) {
        } else {
            btnBottom.setEnabled(payview.getMethod() != null);
        }
    }

    /**
     * Joins mark and amount and enlarges only the amount, e.g. "¥" + "2" gives "¥2" with a 160 px
     * span on "2".
     */
    private SpannableStringBuilder getFormattedText(CharSequence format, CharSequence portage){
        String strFormat = String.valueOf(format);
        String strPortage = String.valueOf(portage);
        String strContent = strFormat + strPortage;
        SpannableStringBuilder builder = new SpannableStringBuilder(strContent);
        builder.setSpan(new AbsoluteSizeSpan(160), strFormat.length(), strFormat.length()+strPortage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Offers a discount to users with no earlier parking fine, provided they tick one of three
     * research answers, and only for in-area fines.
     */
    private void showResearch(com.renladex.bike.model.response.AppSettings appSettings) {
        if (appSettings == null || appSettings.data == null) {
            return;
        }
        // Without user info, showResearch keeps its false default and the screen stays unchanged.
        UserInfo info = MainApplication.getApplication().getUserInfo();
        if (info != null) {
            showResearch = info.parkingFineCount < 1;
            if (showResearch && !isOutOfArea) {
                // Disables paying until a research answer is ticked; each checkbox listener
                // re-enables it through enablePayButton(true).
                enablePayButton(false);
                mLLResearch.setVisibility(View.VISIBLE);
                mIVJoinResearch.setVisibility(View.VISIBLE);
                mTVOriginAmount.setVisibility(View.VISIBLE);
                mTVOriginAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
                mTVOriginAmount.getPaint().setAntiAlias(true);//设置抗锯齿
                // The three checkboxes act as a radio group: a click checks the clicked box and
                // clears the other two.
                mCBResearch1.setOnClickListener((l) -> {
                    mCBResearch1.setChecked(true);
                    mCBResearch2.setChecked(false);
                    mCBResearch3.setChecked(false);
                    enablePayButton(true);
                });

                mCBResearch2.setOnClickListener((l) -> {
                    mCBResearch1.setChecked(false);
                    mCBResearch2.setChecked(true);
                    mCBResearch3.setChecked(false);
                    enablePayButton(true);
                });
                mCBResearch3.setOnClickListener((l) -> {
                    mCBResearch1.setChecked(false);
                    mCBResearch2.setChecked(false);
                    mCBResearch3.setChecked(true);
                    enablePayButton(true);
                });

                // Origin and discount both come from the in-scope fine, since this block only runs
                // for in-area fines.
                double origin = 0.0;
                if (appSettings.data.parkingFine != null) {
                    origin = appSettings.data.parkingFine.originalInScope;
                }
                double discount = 0.0;
                if (appSettings.data.parkingFine != null) {
                    discount = appSettings.data.parkingFine.discountInScope;
                }
                double percent;
                // Guards against dividing by a zero origin; it then shows 100%. Example: origin 10
                // and discount 2 give (10 - 2) / 10 = 0.8, shown as 80%.
                if (origin < 0.0000001) {
                    percent = 1.0;
                } else {
                    percent = (origin - discount) / origin;
                }
                // %% in the format is a literal percent sign appended to the number.
                String strPercent = String.format("%s%%", NumericUtil.doubleRemovedTrailZero(percent * 100));
                String strTitle = String.format(getString(R.string.portage_pay_research_title), strPercent);
                // Finds the percent text inside the title so that only it is colored; when the
                // template does not contain it, index is -1 and plain text is shown.
                int index = strTitle.indexOf(strPercent);
                if (index >= 0) {
                    SpannableStringBuilder percentBuilder = new SpannableStringBuilder(strTitle);
                    percentBuilder.setSpan(
                            new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), index,
                            index + strPercent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mTVResearchTitle.setText(percentBuilder);
                } else {
                    mTVResearchTitle.setText(strTitle);
                }
                // Without currency data, the amount and tips keep the values refresh set.
                if (appSettings.data.currency != null) {
                    String amount = NumericUtil.doubleRemovedTrailZero(discount);
                    String mark = appSettings.data.currency.customFormatting;
                    tvAmount.setText(getFormattedText(mark, amount));

                    // The struck-through original price, e.g. "¥10", shown next to the discounted
                    // amount.
                    String strOrigin = mark + NumericUtil.doubleRemovedTrailZero(origin);
                    mTVOriginAmount.setText(strOrigin);
                    String tips = String.format(getString(R.string.portage_pay_tips_with_research), strOrigin);
                    // The discounted price is appended after the formatted template that holds the
                    // original price.
                    tips += mark + amount;
                    tvRechargeTips.setText(tips);
                }
            }
        }
    }

    /**
     * Returns 1, 2 or 3 for the first ticked box in that order, or 0 when none is ticked.
     */
    private int getResearchChoice() {
        return mCBResearch1.isChecked() ? 1 : (mCBResearch2.isChecked() ? 2 : (mCBResearch3.isChecked() ? 3 : 0));
    }

}
