/*
 * Shows the result of a completed withdrawal: the amount and, for known payment methods, a label
 * and icon for where the money went. The caller passes both values as intent extras through
 * launchFrom, which first requires a signed-in user. Leaving the screen, by the finish button or
 * by back, closes it and posts RefreshMyRedPacketEvent on the default EventBus so subscribers can
 * reload red packet data.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.event.RefreshMyRedPacketEvent;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.LoginLibrary;

import de.greenrobot.event.EventBus;

public class WithdrawSucceedActivity extends BaseUiActivity {
    private static final String EXTRA_WITHDRAW_SUCCEED_AMOUNT = "extra_withdraw_succeed_amount";
    private static final String EXTRA_WITHDRAW_SUCCEED_PAYMENT_METHOD = "extra_withdraw_succeed_payment_method";

    public static void launchFrom(Context context, double amount, String paymentMethod) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(context, WithdrawSucceedActivity.class);
        intent.putExtra(EXTRA_WITHDRAW_SUCCEED_AMOUNT, amount);
        intent.putExtra(EXTRA_WITHDRAW_SUCCEED_PAYMENT_METHOD, paymentMethod);
        context.startActivity(intent);
    }

    @BindView(R.id.tvAmount)
    TextView mTVAmount;
    @BindView(R.id.tvPaymentMethod)
    TextView mTVPaymentMethod;
    @BindView(R.id.tvFinish)
    TextView mTVFinish;

    private double mWithdrawAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_succeed);
        ButterKnife.bind(this);

        initView();

    }

    private void initView() {
        navigationBar.setTitleText(R.string.withdraw_succeed_title);
        // A missing amount extra reads as 0.
        mWithdrawAmount = getIntent().getDoubleExtra(EXTRA_WITHDRAW_SUCCEED_AMOUNT, 0);
        mTVAmount.setText(getString(R.string.withdraw_succeed_amount,
                NumericUtil.doubleRemovedTrailZero(mWithdrawAmount)));

        final String paymentMethod = getIntent().getStringExtra(EXTRA_WITHDRAW_SUCCEED_PAYMENT_METHOD);
       // Matching is case-insensitive against the enum's string form, so "alipay" and "ALIPAY"
       // both hit this branch. A null or unknown method matches no branch, and the view keeps
       // whatever visibility the layout gives it. Both WeChat variants share one label and icon.
       if (Deposit.PaymentMehod.Alipay.toString().equalsIgnoreCase(paymentMethod)) {
            mTVPaymentMethod.setVisibility(View.VISIBLE);
            mTVPaymentMethod.setText(getString(R.string.withdraw_succeed_to_alipay));
           Drawable drawable = getResources().getDrawable(R.drawable.ic_small_alipay);
           // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
           // minimum size first; unset bounds are empty and the icon would not show.
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
           mTVPaymentMethod.setCompoundDrawables(drawable, null, null, null);
        } else if (Deposit.PaymentMehod.WeChatApp.toString().equalsIgnoreCase(paymentMethod)
                || Deposit.PaymentMehod.WeChatOA.toString().equalsIgnoreCase(paymentMethod)) {
            mTVPaymentMethod.setVisibility(View.VISIBLE);
            mTVPaymentMethod.setText(getString(R.string.withdraw_succeed_to_wechat));
           Drawable drawable = getResources().getDrawable(R.drawable.ic_small_wechat);
           drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
           mTVPaymentMethod.setCompoundDrawables(drawable, null, null, null);
        }

        // The finish button and back both close the screen and post the same event, so the refresh
        // happens however the user leaves.
        mTVFinish.setOnClickListener(v -> {
            WithdrawSucceedActivity.this.finish();
            // The event is posted once this screen is finishing, so any subscriber reloads red
            // packet data after the withdrawal.
            EventBus.getDefault().post(new RefreshMyRedPacketEvent());
        });
    }

    @Override
    public void onBackPressed() {
        WithdrawSucceedActivity.this.finish();
        EventBus.getDefault().post(new RefreshMyRedPacketEvent());
        super.onBackPressed();
    }
}
