/*
 * Confirmation screen after a Liandou recharge, showing the credited amount and the amount paid,
 * both taken from the launching intent. launchFrom packs two doubles and a deposit-free flag as
 * extras, and initView reads them back, picks one of two success messages and formats the payment
 * with the app's custom money prefix.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LiandouRechargeSuccessActivity extends BaseUiActivity {
    private static final String EXTRA_LIANDOU_AMOUNT = "extra_liandou_amount";
    private static final String EXTRA_MONEY_AMOUNT = "extra_money_amount";
    private static final String EXTRA_DEPOSIT_FREE = "extra_deposit_free";

    @BindView(R.id.tvLiandou)
    TextView mTVLiandou;
    @BindView(R.id.tvPay)
    TextView mTVPay;
    @BindView(R.id.btnFinish)
    Button mBtnFinish;
    @BindView(R.id.tvSuccess)
    TextView tvSuccess;
    @BindView(R.id.tvSuccessWithDepositFree)
    TextView tvSuccessWithDepositFree;


    /**
     * toAppAotunt becomes the large Liandou figure and tokenAmount the paid figure; depoistFree
     * chooses which success text is visible.
     */
    public static void launchFrom(Context context, double toAppAotunt, double tokenAmount,boolean depoistFree) {
        Intent intent = new Intent(context, LiandouRechargeSuccessActivity.class);
        intent.putExtra(EXTRA_LIANDOU_AMOUNT, toAppAotunt);
        intent.putExtra(EXTRA_MONEY_AMOUNT, tokenAmount);
        intent.putExtra(EXTRA_DEPOSIT_FREE, depoistFree);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liandou_recharge_success);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        this.navigationBar.setTitleText(R.string.liandou_recharge_success_title);
        navigationBar.useWhiteBgTheme();
        // Exactly one of the two success texts is visible; a missing flag counts as false and
        // shows the plain one.
        boolean depoistFree=getIntent().getBooleanExtra(EXTRA_DEPOSIT_FREE,false);
        if(depoistFree){
            tvSuccessWithDepositFree.setVisibility(View.VISIBLE);
            tvSuccess.setVisibility(View.GONE);
        }else{
            tvSuccessWithDepositFree.setVisibility(View.GONE);
            tvSuccess.setVisibility(View.VISIBLE);
        }
        // Missing amounts default to 0, which then display through doubleRemovedTrailZero like any
        // other value.
        double toAppAonut = this.getIntent().getDoubleExtra(EXTRA_LIANDOU_AMOUNT,0);
        double paymentToken = this.getIntent().getDoubleExtra(EXTRA_MONEY_AMOUNT,0);

            String moneyFormat= AppSettings.getInstance().getCustomFormatting();

        mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(toAppAonut));
        // The money prefix from AppSettings is joined directly to the trimmed number before it
        // fills the pay string resource.
        String strMoney = String.format(Locale.getDefault(), getString(R.string.liandou_recharge_success_pay), moneyFormat + NumericUtil.doubleRemovedTrailZero(paymentToken));
        mTVPay.setText(strMoney);

        // Clicks within 800 ms of the last accepted one are dropped, so a quick double tap calls
        // finish only once.
        RxView.clicks(mBtnFinish).throttleFirst(800, TimeUnit.MILLISECONDS)
                .subscribe(aVoid -> finish());
    }
}
